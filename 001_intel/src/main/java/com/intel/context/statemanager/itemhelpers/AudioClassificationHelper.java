/*
 * Serializes an AudioClassification item as {"audio": [{"name", "probability"}, ...]} and parses
 * it back. The private probability lookup lets toJson emit one entry per known AudioType, in the
 * fixed order speech, music, mechanical, motion, crowd Chatter, and skip types the item lacks.
 * fromJson maps each JSON name string back to its AudioType and calls addAudio on the item. The
 * name strings must match exactly in both directions, including the space and capital C in "crowd
 * Chatter".
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.AudioClassification;
import com.intel.context.item.Item;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioClassificationHelper extends BaseHelper {

  private AudioClassificationHelper() {
  }

  /**
   * Probability of the given type in the item, or -1 when the item has no entry for it.
   */
  private static int probability(AudioClassification ac, AudioType type) {
    // Returns the first match, so if the item holds the same type twice, only the earlier
    // probability is written. Types are compared by identity with ==.
    for (Audio audio : ac.getAudio()) {
      if (audio.getName() == type) {
        return audio.getProbability();
      }
    }
    return -1;
  }

  public static boolean isStateItem() {
    return true;
  }

  public static boolean isHistoricalItem() {
    return false;
  }

  public static String toJson(Item item) {
    if (item instanceof AudioClassification) {
      try {
        AudioClassification ac = (AudioClassification) item;
        JSONArray audioClassifications = new JSONArray();

        // A probability of 0 still counts as present; only the -1 sentinel skips a type. For
        // example, an item with SPEECH 70 and MUSIC 20 gives an audio array of two entries, speech
        // with 70 and then music with 20.
        if (probability(ac, AudioType.SPEECH) >= 0) {
          JSONObject speech = new JSONObject();
          speech.put("probability",probability(ac, AudioType.SPEECH));
          speech.put("name","speech");
          audioClassifications.put(speech);
        }
        if (probability(ac, AudioType.MUSIC) >= 0) {
          JSONObject music = new JSONObject();
          music.put("probability",probability(ac, AudioType.MUSIC));
          music.put("name","music");
          audioClassifications.put(music);
        }
        if (probability(ac, AudioType.MECHANICAL) >= 0) {
          JSONObject mechanical = new JSONObject();
          mechanical.put("probability",probability(ac, AudioType.MECHANICAL));
          mechanical.put("name","mechanical");
          audioClassifications.put(mechanical);
        }
        if (probability(ac, AudioType.MOTION) >= 0) {
          JSONObject motion = new JSONObject();
          motion.put("probability",probability(ac, AudioType.MOTION));
          motion.put("name","motion");
          audioClassifications.put(motion);
        }
        if (probability(ac, AudioType.CROWD_CHATTER) >= 0) {
          JSONObject crowdChatter = new JSONObject();
          crowdChatter.put("probability",probability(ac, AudioType.CROWD_CHATTER));
          crowdChatter.put("name","crowd Chatter");
          audioClassifications.put(crowdChatter);
        }

        JSONObject jObject = new JSONObject();
        jObject.put("audio",audioClassifications);
        return jObject.toString();
      }
      catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }

  public static void fromJson(Item item, String json) {
    if (item instanceof AudioClassification) {
      AudioClassification ac;
      try {
        ac = (AudioClassification) item;
        JSONObject jRoot = new JSONObject(json);
        JSONArray audioClassifications = jRoot.getJSONArray("audio");
        String name;
        int prob;

        for (int i = 0; i < audioClassifications.length(); i++) {
          JSONObject jObject = audioClassifications.getJSONObject(i);
          name = jObject.getString("name");
          prob = jObject.getInt("probability");

          // Negative values are refused, which keeps parsed data clear of the -1 that probability
          // uses for an absent type. No upper bound is checked.
          if (prob < 0) {
            throw new IllegalArgumentException("Wrong probability number");
          }

          // fReady records whether any of the five names matched. The names are distinct, so at
          // most one branch runs per entry.
          boolean fReady = false;

          if (name.equals("speech")) {
            ac.addAudio(AudioType.SPEECH, prob);
            fReady = true;
          }
          if (name.equals("music")) {
            ac.addAudio(AudioType.MUSIC, prob);
            fReady = true;
          }
          if (name.equals("mechanical")) {
            ac.addAudio(AudioType.MECHANICAL, prob);
            fReady = true;
          }
          if (name.equals("motion")) {
            ac.addAudio(AudioType.MOTION, prob);
            fReady = true;
          }
          if (name.equals("crowd Chatter")) {
            ac.addAudio(AudioType.CROWD_CHATTER, prob);
            fReady = true;
          }

          // An unknown name, such as "Speech" with a different case, aborts parsing; entries
          // before it have already been added to the item.
          if (!fReady) {
            throw new IllegalArgumentException("Unrecognized value for sound name: "
                + name);
          }
        }
      }
      catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }
}
