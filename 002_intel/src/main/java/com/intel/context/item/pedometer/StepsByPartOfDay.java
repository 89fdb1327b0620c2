/*
 * Holds six step counts, one per part of the day, mapped to JSON keys of the same names through
 * Gson annotations; each count may be absent, and its getter throws NoSuchElementException rather
 * than return a value that was never set.
 */
package com.intel.context.item.pedometer;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * Step counts split by part of the day.
 *
 */
public class StepsByPartOfDay {
    /**
     * Boxed Integer fields let null mark a count that was never set or was missing from the
     * deserialized JSON; the primitive setters can fill a field but can never clear it back to
     * null.
     */
    @SerializedName("midnight")
    private Integer midnight;
    @SerializedName("night")
    private Integer night;
    @SerializedName("morning")
    private Integer morning;
    @SerializedName("noon")
    private Integer noon;
    @SerializedName("afternoon")
    private Integer afternoon;
    @SerializedName("evening")
    private Integer evening;

    public final void setMidnight(int mid) {
        midnight = mid;
    }

    public final void setMorning(int morn) {
        morning = morn;
    }

    public final void setNight(int n) {
        night = n;
    }

    public final void setNoon(int noon) {
        this.noon = noon;
    }

    public final void setAfternoon(int af) {
        afternoon = af;
    }

    public final void setEveninig(int even) {
        evening = even;
    }

    /**
     * @return midnight
     */
    public final int getMidnight() {
        // Null means the count was never supplied, so callers must either catch
        // NoSuchElementException or know the field was set; without this check, unboxing the null
        // for the int return would throw NullPointerException.
        if (null == midnight) {
            throw new NoSuchElementException("midnight Unavailable");
        }
        return midnight;
    }

    /**
     * @return morning
     */
    public final int getMorning() {
        if (null == morning) {
            throw new NoSuchElementException("morning Unavailable");
        }
        return morning;
    }

    /**
     * @return night
     */
    public final int getNight() {
        if (null == night) {
            throw new NoSuchElementException("night Unavailable");
        }
        return night;
    }

    /**
     * @return noon
     */
    public final int getNoon() {
        if (null == noon) {
            throw new NoSuchElementException("noon Unavailable");
        }
        return noon;
    }

    /**
     * @return afternoon
     */
    public final int getAfternoon() {
        if (null == afternoon) {
            throw new NoSuchElementException("afternoon Unavailable");
        }
        return afternoon;
    }

    /**
     * @return evening
     */
    public final int getEveninig() {
        if (null == evening) {
            throw new NoSuchElementException("evening Unavailable");
        }
        return evening;
    }
}
