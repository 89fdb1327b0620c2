package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;

import java.util.List;

/**
 * This class defines the context item for Activity Recognition.
 */
public final class ActivityRecognition extends Item {

    /**
     * The caller's list is kept as is, not copied, so addActivity changes that list and later
     * changes made by the caller show up here.
     */
    @SerializedName("activities")
    private List<PhysicalActivity> mActivities;

    /**
     * Constructor
     *
     * @param activities
     *            List of {@link com.intel.context.item.activityrecognition.PhysicalActivity}
     *            activity (Mandatory)
     */
    public ActivityRecognition(List<PhysicalActivity> activities) {
        setActivities(activities);
    }

    /**
     * Set the {@link com.intel.context.item.activityrecognition.PhysicalActivity}
     * 
     * @param activities
     *            The list of {@link com.intel.context.item.activityrecognition.PhysicalActivity}
     *            <ul>
     *            <li>if activities is null then throws {@link IllegalArgumentException}
     *            </ul>
     */
    public void setActivities(List<PhysicalActivity> activities) {
        // Null is rejected so the loops in addActivity, getProbability and getMostProbableActivity
        // can run without a check. An empty list is accepted.
        if (activities == null) {
            throw new IllegalArgumentException(
                    "ActivityRecognition 'activities' parameter can not be null");
        }
        mActivities = activities;
    }

    /**
     * Add a {@link com.intel.context.item.activityrecognition.PhysicalActivity} with the given
     * probability.
     * <ul>
     * <li>if the list already contains the given
     * {@link com.intel.context.item.activityrecognition.ActivityName} then only the probability is
     * updated</li>
     * </ul>
     * 
     * @param activity
     *            the {@link com.intel.context.item.activityrecognition.ActivityName}
     * @param probability
     *            the probability of this activity
     */
    public void addActivity(ActivityName activity, int probability) {
        // Only the first entry whose name equals the argument is updated, and the loop stops
        // there. Later duplicates are left unchanged, and the probability is stored without any
        // range check.
        PhysicalActivity act = null;
        for (PhysicalActivity activ : mActivities) {
            act = activ;
            if (act.getActivity().equals(activity)) {
                act.setProbability(probability);
                return;
            }
        }
        act = new PhysicalActivity(activity, probability);
        // Throws UnsupportedOperationException if the stored list is fixed-size or unmodifiable,
        // such as one from Arrays.asList.
        mActivities.add(act);
    }

    /**
     * Get the list of {@link com.intel.context.item.activityrecognition.PhysicalActivity}
     * 
     * @return The list of {@link com.intel.context.item.activityrecognition.PhysicalActivity}
     */
    public List<PhysicalActivity> getActivities() {
        return mActivities;
    }

    /**
     * Get the probability for a specific
     * {@link com.intel.context.item.activityrecognition.ActivityName}
     * 
     * @param activity
     *            the {@link com.intel.context.item.activityrecognition.ActivityName}
     * @return probability for a specific activity, returns 0 if the activity does not exist
     */
    public int getProbability(ActivityName activity) {
        PhysicalActivity act = null;
        for (PhysicalActivity activ : mActivities) {
            act = activ;
            if (act.getActivity().equals(activity)) {
                return act.getProbability();
            }
        }
        // A missing activity and one stored with probability 0 both give 0, so the two cannot be
        // told apart here.
        return 0;
    }

    /**
     * Get the {@link com.intel.context.item.activityrecognition.PhysicalActivity} with the highest
     * probability value.
     * 
     * @return The {@link com.intel.context.item.activityrecognition.PhysicalActivity} object with
     *         the highest probability value or
     *         {@link com.intel.context.item.activityrecognition.ActivityName#NONE} if there are no
     *         physical activities
     */
    public PhysicalActivity getMostProbableActivity() {
        // The search starts from NONE at 0 and uses a strict greater-than, so entries at 0 or
        // below never win and ties keep the earliest. [A 40, B 40] gives A 40, and an all-zero
        // list gives NONE 0. The result is a new object, so changing it leaves the list untouched.
        PhysicalActivity act = new PhysicalActivity(ActivityName.NONE, 0);

        for (PhysicalActivity ac : mActivities) {
            if (ac.getProbability() > act.getProbability()) {
                act.setProbability(ac.getProbability());
                act.setActivity(ac.getActivity());
            }
        }

        return act;
    }

    @Override
    public String getContextType() {
        return ContextType.ACTIVITY_RECOGNITION.getIdentifier();
    }
}
