package com.intel.context.statemanager;

import android.os.Looper;

/**
 * Class to key to store listeners in a List.
 * 
 * It helps to avoid complex comparisons.
 */
public final class StateKey {
    private StateChangeListener state = null;
    private Looper looper = null;

    /**
     * Parametrized constructor.
     * 
     * @param state
     *            to store and use as Key
     * @param looper
     *            to store and use as key.
     */
    public StateKey(final StateChangeListener state, final Looper looper) {
        super();
        this.state = state;
        this.looper = looper;
    }

    /**
     * Query the value.
     * 
     * @return the state stored as key.
     */
    public StateChangeListener getState() {
        return state;
    }

    /**
     * Query the value.
     * 
     * @return the looper stored.
     */
    public Looper getLooper() {
        return looper;
    }

    /**
     * Return the hashcode of the information.
     * 
     * @return the calculated hashcode.
     */
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal keys hash alike. Example:
        // state hash h and looper hash l give (961 + h) * 31 + l. A null state with looper hash l
        // gives 961 + l, and both null give 31.
        int hashCode = 31;
        if (state != null) {
            hashCode = 31 * 31 + state.hashCode();
        }
        if (looper != null) {
            hashCode = hashCode * 31 + looper.hashCode();
        }

        return hashCode;

    }

    /**
     * Compare two objects.
     * 
     * @param object
     *            to compare with.
     * 
     * @return true if the object is the same type and have the same parameters.
     */
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        } else if (this == object) {
            return true;
        } else if (getClass() != object.getClass()) {
            return false;
        }

        if (!(object instanceof StateKey)) {
            return false;
        }

        final StateKey other = (StateKey) object;

        // A null field matches only a null field. The equals calls below then run only on non-null
        // values.
        if ((state == null && other.state != null)
                || (other.state == null && state != null)) {
            return false;
        }

        if ((looper == null && other.looper != null)
                || (other.looper == null && looper != null)) {
            return false;
        }

        if (state != null && !state.equals(other.state)) {
            return false;
        }

        if (looper != null && !looper.equals(other.looper)) {
            return false;
        }

        return true;
    }
}
