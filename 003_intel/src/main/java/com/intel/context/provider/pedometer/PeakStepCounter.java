package com.intel.context.provider.pedometer;

/**
 * This class presents the implementation of a step counter that recognizes the filtered
 * acceleration magnitude falling below one of three thresholds.
 * <p/>
 * The class contains the following stages:
 * 1. Buffering of the acceleration magnitude (in g).
 * 2. Filtering the buffered data with a 7-tap filter and averaging the last 5 filter outputs.
 * 3. Buffering the averaged output.
 * 4. Detection of falling crossings of three thresholds, which are recalculated periodically
 * from the statistics of the buffered output and from a classification of the recent
 * magnitude variation.
 * 5. A validation step where a run of a minimum length is needed before counting consecutive
 * steps.
 * <p/>
 * Samples are ignored while the accelerometer values stay nearly unchanged.
 */
public final class PeakStepCounter implements StepCounter
{
    /**
     * Divides the raw magnitude so that a device at rest reads about 1.0.
     */
    private final static double GRAVITY_MS2 = 9.81;

    /**
     * Number of crossings a run must collect before its steps are reported; see the validation
     * branches in countStep.
     */
    private final int minRunLength;

    // Coefficients of the 7-tap smoothing filter
    private final static double[] FILTER_COEFFS = {-0.133808195302547, 0.278453551534057,
                                                   0.237299655056270, 0.236109977424439,
                                                   0.237299655056270, 0.278453551534057,
                                                   -0.133808195302547,
                                                   };

    // Values of the three thresholds
    private double high_mode_threshold = 1.08;

    private double middle_mode_threshold = 1.08;

    private double low_mode_threshold = 1.8;

    // Variables controlling the filtering stage
    private double[] energyBuffer = new double[7];
    /**
     * energyIdx, windowSumsIdx and peakBufferIdx grow without wrapping and pick slots with %, so
     * right after a write, index % length is the oldest slot.
     */
    private int energyIdx = 0;

    private double[] windowSums = new double[5];
    private int windowSumsIdx = 0;

    private int peakBufferLength = 33;
    private double[] peakBuffer = new double[peakBufferLength];
    /**
     * reset() leaves peakBufferIdx as it is, so crossing indices keep increasing across resets.
     */
    private int peakBufferIdx = 0;

    // Array to hold magnitude values for the classification of the activity
    private int magBufferLength = 33;
    private double[] magBuffer = new double[magBufferLength];
    private int magBufferIdx = 0;

    // Peak and step management relative variables
    private int samplesCount = 0;
    private double stepPeriod;
    /**
     * Buffer index of the last accepted crossing. Starting at -66.0 makes the first crossing
     * always start a new run.
     */
    private double prevStepIdx;
    private int steps;
    /**
     * Range of filtered values since the last crossing. The sentinels 8.0 and -8.0 let the first
     * value set both.
     */
    private double minPeak;
    private double maxPeak;
    private double[] stats = new double[3];
    /**
     * Result of the decision tree, -1, 0 or 1. It picks the thresholds and stepPeriod at the next
     * recalculation.
     */
    private int modeCount = 0;

    // Prev accelerometer values
    private double prevAccX = 0;
    private double prevAccY = 0;
    private double prevAccZ = 0;

    private int lowPerspectiveCount = 0;

    /**
     * Create a step counter.
     */
    public PeakStepCounter()
    {
        this(1);
    }

    /**
     * Create a step counter.
     */
    public PeakStepCounter(final int minRunLength)
    {
        this.stepPeriod = 10.64516129032258;
        this.prevStepIdx = -66.0;
        this.steps = 0;
        this.minPeak = 8.0;
        this.maxPeak = -8.0;
        this.minRunLength = minRunLength;
    }

    @Override
    public void reset()
    {
        // Thresholds
        this.high_mode_threshold = 1.08;
        this.middle_mode_threshold = 1.08;
        this.low_mode_threshold = 1.8;

        // Buffers indeces
        this.energyIdx = 0;
        this.windowSumsIdx = 0;
        this.magBufferIdx = 0;
        this.samplesCount = 0;

        // Step and peak management variable
        this.prevStepIdx = -66.0;
        this.steps = 0;
        this.minPeak = 8.0;
        this.maxPeak = -8.0;
        this.modeCount = 0;

        this.stepPeriod = 10.64516129032258;
    }

    /**
     * Writes the mean, then the minimum and maximum that held just before the last new minimum and
     * maximum were found. These are not always the second smallest and largest: for {3, 1, 2},
     * result[1] is 3.
     */
    private static void computeStats(final double[] arr, final double[] result)
    {
        double sum = 0;
        double max = Double.MIN_VALUE;
        double nextMax = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        double nextMin = Double.MAX_VALUE;

        for (int i = 0; i < arr.length; ++i) {
            sum += arr[i];
            if (arr[i] < min) {
                nextMin = min;
                min = arr[i];
            }
            if (arr[i] > max) {
                nextMax = max;
                max = arr[i];
            }
        }

        result[0] = sum / arr.length; // mean
        result[1] = nextMin; // previous minimum
        result[2] = nextMax; // previous maximum
    }

    @Override
    public int countStep(final float x, final float y, final float z)
    {
        // Sum of absolute per-axis changes in m/s². prevAcc starts at zero, so the first sample is
        // measured against (0, 0, 0).
        final double accelerometerDistance =
            Math.abs(prevAccX - x) + Math.abs(prevAccY - y) + Math.abs(prevAccZ - z);

        --lowPerspectiveCount;
        prevAccX = x;
        prevAccY = y;
        prevAccZ = z;

        // Check low perspective change
        final boolean nothing_changed;
        // 0.4905 equals 0.05 × GRAVITY_MS2. A larger change rearms the count at 165, so up to 164
        // further quiet samples are still processed.
        if (accelerometerDistance > 0.4905) {
            // Significant movement, keep processing for the next samples
            lowPerspectiveCount = 165;

            nothing_changed = false;

        }
        else if (lowPerspectiveCount <= 0) {
            // No significant change for a while
            nothing_changed = true;
        }
        else {
            nothing_changed = false;
        }

        // Return if nothing changed
        if (nothing_changed) {
            // Reset the state once when the device comes to rest
            if (samplesCount > 0) {
                // Runs only on the first quiet sample; samplesCount stays 0 afterwards until
                // processing resumes.
                this.reset();
                samplesCount = 0;
            }
            return 0;
        }

        int stepCount = 0;
        ++samplesCount;

        final double sample_magnitude =
            Math.sqrt(x * x + y * y + z * z) / PeakStepCounter.GRAVITY_MS2;

        // After this write, energyIdx % 7 is the oldest slot, so the filter reads oldest to
        // newest. Example: the 9th sample goes to slot 1, and the filter reads slots 2..6, 0, 1.
        energyBuffer[(energyIdx++) % 7] = sample_magnitude;

        // Apply the filter
        if (energyIdx >= 7) {
            // Runs from the 7th sample on. The coefficients are symmetric and sum to 1, so a
            // steady 1.0 g passes through as 1.0.
            windowSums[(windowSumsIdx++) % 5] = PeakStepCounter.dotProductCircFilt(FILTER_COEFFS,
                                                                                   energyBuffer,
                                                                                   energyIdx);
        }

        // Once 5 filter outputs are available, check for steps
        if (windowSumsIdx >= 5) {
            // windowSums is full here, so the mean covers exactly the last 5 filter outputs. The
            // first value appears on the 11th processed sample after a reset.
            final double filteredMagnitude = PeakStepCounter.averageCircFilt(windowSums);

            peakBuffer[(peakBufferIdx++) % peakBufferLength] = filteredMagnitude;

            // magBuffer keeps the unfiltered magnitude, so the classification sees the raw
            // variation.
            magBuffer[((magBufferIdx++) % magBufferLength)] = sample_magnitude;

            // Classify the activity from the variation of the magnitude, more often while
            // a run of steps is in progress
            if ((steps > 0 && magBufferIdx % 3 == 1) ||
                (magBufferIdx >= magBufferLength && magBufferIdx % magBufferLength == 1)) {
                // steps is nonzero only while a run awaits validation, so the every-3rd-sample
                // check applies only to unvalidated runs.
                PeakStepCounter.computeStats(magBuffer, stats);
                final double averageMag = stats[0];
                final double nextMinMag = stats[1];
                final double nextMaxMag = stats[2];
                // A sum, not a mean, over 33 samples. For example, 14.958098 is a mean absolute
                // deviation of about 0.453 g.
                final double absoluteMagnitudeChange =
                    computeDistanceToMean(magBuffer, averageMag);

                // Decision tree: -1 slow, 0 normal, 1 fast
                if (absoluteMagnitudeChange <= 14.958098) {
                    if (nextMinMag <= 0.54591) {
                        modeCount = 0;
                    }
                    else if (nextMinMag <= 0.7958) {
                        if (absoluteMagnitudeChange <= 10.534659) {
                            if (absoluteMagnitudeChange <= 4.16647) {
                                modeCount = -1;
                            }
                            else {
                                modeCount = 0;
                            }
                        }
                        else {
                            modeCount = -1;
                        }
                    }
                    else {
                        modeCount = -1;
                    }
                }
                else if (absoluteMagnitudeChange <= 17.578842) {
                    if (nextMaxMag <= 2.326554) {
                        modeCount = 0;
                    }
                    else {
                        modeCount = 1;
                    }
                }
                else {
                    modeCount = 1;
                }

                // Too little variation: drop the current run
                if (absoluteMagnitudeChange < peakBufferLength * 0.049) {
                    // 33 × 0.049 = 1.617, a mean absolute deviation under 0.049 g. Returning here
                    // also skips the threshold update and crossing detection for this sample.
                    prevStepIdx = -66.0;
                    minPeak = 8.0;
                    maxPeak = -8.0;
                    steps = 0;

                    // If no relevant change, return
                    return 0;
                }
            }

            if (filteredMagnitude < minPeak) {
                minPeak = filteredMagnitude;
            }

            if (filteredMagnitude > maxPeak) {
                maxPeak = filteredMagnitude;
            }

            // Once the peak buffer gets full, recalculate the thresholds periodically
            // according to the detected mode
            if (peakBufferIdx >= peakBufferLength && peakBufferIdx % peakBufferLength == 1) {
                // Fires at peakBufferIdx 34, 67, 100 and so on: once per 33 outputs after the
                // buffer has filled.
                PeakStepCounter.computeStats(peakBuffer, stats);
                if (this.modeCount == 1) {
                    // stepPeriod is the minimum spacing, in buffered outputs, between accepted
                    // crossings.
                    this.stepPeriod = 8.91891891891892;
                    this.high_mode_threshold = stats[0] * 1.08;
                    this.middle_mode_threshold = stats[1] * 0.95;
                    this.low_mode_threshold = stats[2];
                }
                else if (this.modeCount == -1) {
                    this.stepPeriod = 12.222222222222221;
                    this.high_mode_threshold = stats[0] * 1.06;
                    this.middle_mode_threshold = stats[0] * 0.88;
                    this.low_mode_threshold = stats[2] * 1.06;
                }
                else {
                    this.stepPeriod = 10.3125;
                    this.high_mode_threshold = stats[0] * 1.06;
                    // All three thresholds are equal, so normal mode has a single crossing level.
                    this.middle_mode_threshold = this.low_mode_threshold = this.high_mode_threshold;
                }
            }

            // Count a peak when the signal falls below one of the thresholds
            if (peakBufferIdx > 2 &&
                ((peakBuffer[(peakBufferIdx - 2) % peakBufferLength] > high_mode_threshold &&
                  peakBuffer[(peakBufferIdx - 1) % peakBufferLength] < high_mode_threshold) ||
                 (peakBuffer[(peakBufferIdx - 2) % peakBufferLength] > middle_mode_threshold &&
                  peakBuffer[(peakBufferIdx - 1) % peakBufferLength] < middle_mode_threshold) ||
                 (peakBuffer[(peakBufferIdx - 2) % peakBufferLength] > low_mode_threshold &&
                  peakBuffer[(peakBufferIdx - 1) % peakBufferLength] < low_mode_threshold)) &&
                peakBufferIdx - prevStepIdx > stepPeriod) {
                // Index peakBufferIdx - 1 is the newest value. A crossing means the value before
                // it was above a threshold and the newest is below. A gap of over 66 outputs since
                // the last step starts a new run.
                if (((peakBufferIdx - 1) - prevStepIdx) > 66.0) {
                    // Long pause: start a new run
                    steps = 1;
                    this.prevStepIdx = (peakBufferIdx - 1);
                }
                else {
                    // Example with minRunLength 10: the first crossing sets steps to 1, and
                    // crossings 2 to 10 raise it to 10. The 11th crossing returns 11 at once and
                    // clears steps.
                    if ((steps > 0) && (steps < minRunLength)) {
                        // Run not yet validated
                        ++steps;
                        this.prevStepIdx = (peakBufferIdx - 1);
                    }
                    else if (steps >= minRunLength && (maxPeak - minPeak) > 0.03 && maxPeak > 0.9) {
                        // Run validated: count its steps in bulk
                        steps = 0;
                        stepCount = 0 + (minRunLength + 1);
                        this.prevStepIdx = (peakBufferIdx - 1);
                    }
                    else if ((maxPeak - minPeak) > 0.0 && maxPeak > 0.9) {
                        // With steps at 0 after validation, each later crossing counts one step.
                        ++stepCount;
                        this.prevStepIdx = (peakBufferIdx - 1);
                    }
                    // Crossings that start a new run keep minPeak and maxPeak. Every other
                    // crossing clears them, whether or not it was counted.
                    minPeak = 8.0;
                    maxPeak = -8.0;
                }
            }
        }

        // This is 0, 1 or minRunLength + 1 for this sample.
        return stepCount;
    }

    // Other methods

    private static double computeDistanceToMean(final double[] arr, final double mean)
    {
        double distance = 0;
        for (int i = 0; i < arr.length; ++i) {
            distance += Math.abs(arr[i] - mean);
        }

        return distance;
    }

    private static double dotProductCircFilt(final double[] arr1, final double[] arr2,
                                             final int startIdx)
    {
        double result = 0;
        for (int i = 0; i < arr1.length; ++i) {
            // arr2 is read circularly from startIdx, so callers pass the next write index to begin
            // at the oldest entry.
            result += arr1[i] * arr2[(startIdx + i) % arr2.length];
        }
        return result;
    }

    private static double averageCircFilt(final double[] arr)
    {
        double avg = 0;
        for (int i = 0; i < arr.length; ++i) {
            avg += arr[i];
        }
        avg = avg / arr.length;

        return avg;
    }
}
