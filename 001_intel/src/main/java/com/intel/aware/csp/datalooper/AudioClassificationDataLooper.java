/*
 * Reports the audio class and decibel level from sensor 7 as JSON through the DataLooper callback.
 * Each poll reads two little-endian shorts: a class index, which is mapped through audioNames, and
 * then a level. startPolling opens the session with the "continuous" flag from the JSON parameter,
 * sends the parameter again as a property, and then registers the node with the poller.
 * stopPolling reverses the registration and closes the session.
 */
package com.intel.aware.csp.datalooper;

import org.json.JSONObject;

public class AudioClassificationDataLooper extends DataLooper {
    /**
     * Index 7, "unknown", is used for any negative class index read from the stream.
     */
    static String[] audioNames = {
            "Crowd",
            "Music",
            "Mechanical",
            "Motion",
            "Male",
            "Female",
            "Silence",
            "unknown"
    };

    /**
     * Each poll produces one AudioData holding a single value, where the activity looper sends a
     * list.
     */
    public static class AudioData {
        public static class AudioDataValue {
            public AudioDataValue(String audio, int db) {
                this.audio = audio;
                this.db = db;
            }
            public String audio;
            public int db;
        }
        public AudioDataValue value;
        public String error = "none";
    }

    private DataNode node;

    @Override
    protected final void initNode() {
        node = new DataNode("ac", getToken(), 7, new DataNode.Callback() {
            @Override
            public void onNodeAdded() {}

            @Override
            public void onNodeRemoved() {}

            @Override
            public void onNodePolled() throws Exception {
                try {
                    byte[] buf = new byte[2];
                    node.stream().read(buf);
                    short[] sCls = toShortArray(buf);
                    int audioIdx = sCls[0];
                    AudioData audioData = new AudioData();
                    String audio;
                    // Example: a stored pair FF FF decodes to -1, which selects "unknown".
                    if (audioIdx>=0)
                        audio = AudioClassificationDataLooper.audioNames[audioIdx];
                    else
                        audio = AudioClassificationDataLooper.audioNames[7];
                    // buf is reused for the level only after the class index has already been
                    // mapped to a name.
                    node.stream().read(buf);
                    short decibel = toShortArray(buf)[0];
                    audioData.value = new AudioData.AudioDataValue(audio, decibel);
                    String data = getGson().toJson(audioData);
                    getCallback().onData(data);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(String e) {
                try {
                    AudioData audioData = new AudioData();
                    audioData.error = "Error in Reading Thread of Audio: " + e;
                    String data = getGson().toJson(audioData);
                    getCallback().onError(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final void startPolling(DataPoller poller, String param) throws Exception {
        // A parameter that isn't valid JSON is only logged here and leaves continuous at 0; the
        // raw string is still passed on to start and setProperty.
        int conti = 0;
        try {
            JSONObject json = new JSONObject(param);
            conti = json.optInt("continuous", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.node.start(1, 0, param, conti);
        // Sends the property a second time, after DataNode.start has already sent it; setProperty
        // needs the open session that start leaves behind.
        this.node.setProperty(param);
        poller.addNode(this.node);
    }

    @Override
    protected final void stopPolling(DataPoller poller) throws Exception {
        poller.removeNode(this.node);
        this.node.stop();
    }
}
