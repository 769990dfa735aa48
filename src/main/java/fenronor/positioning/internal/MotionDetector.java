/*
 * Detects device motion from accelerometer samples. Each call to onAccelerometer subtracts gravity
 * from the sample magnitude and follows the result against a slow moving average to find
 * peak-to-valley swings. Those swings are filed into rolling windows of large-swing energy, small
 * steps and any peaks, and the totals drive an activity flag, a step-based alert level, wakes of
 * the mobility service, and tone or event notifications. A 16-sample history per axis also feeds a
 * sudden-tilt alert and an orientation-stability count, both held in static fields shared by every
 * instance. reset must run before the first sample, and the caller ages the counters through the
 * decrement methods.
 */
package fenronor.positioning.internal;

import fenronor.pd.internal.SharedState;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;

import android.content.Context;
import android.media.ToneGenerator;

import java.util.Arrays;

public final class MotionDetector {

    private static long stringKey = -2650752957526612985L;
    private static char[] encodedChars = new char[]{};

    /**
     * Exponential moving average of the detrended magnitude; the peak and valley tracker flips
     * direction when a sample crosses it.
     */
    private double average;
    /**
     * Samples per second assumed when sizing windows; reset sets it to 5, giving a 15-second
     * energy window of 75 slots and 20-second step and peak windows of 100 slots.
     */
    private int sampleRate;
    /**
     * Set to 10 when the detrended magnitude jumps by more than 1.5 between consecutive samples;
     * only decrementCooldown lowers it.
     */
    private int cooldown;
    private double[] energyRing;
    private int energyIndex;
    private int energyCount;
    private double energySum;
    /**
     * Set to 5 whenever a sample's detrended magnitude exceeds 3; only decrementHoldCount lowers
     * it.
     */
    private int holdCount;
    /**
     * Becomes 1 once the energy window sums to 60 or more; only decrementActivity lowers it, so
     * the caller decides how long it lasts.
     */
    public int activity;
    private int previousActivity;
    private double lastPeak;
    private double lastValley;
    /**
     * 1 while climbing toward a peak, -1 while falling toward a valley.
     */
    private int direction;
    private int[] stepRing;
    private int stepIndex;
    private int peakCount;
    private double lastMagnitude;
    private int[] peakRing;
    private int peakIndex;
    public int recentPeaks;
    public int alertLevel;
    /**
     * Static, so a single tilt alert is shared by all instances; reset and clearAlert clear it.
     */
    private static boolean alerted;
    private double[] xHistory;
    private double[] yHistory;
    private double[] zHistory;
    private static int stableCount;
    /**
     * -1 until the first sample decides it; 1 means a forced-wake start is armed, 0 means
     * disarmed.
     */
    private int mobilityState = -1;
    /**
     * Start of the current run of samples with energySum above 60, or 0 when no run is in
     * progress.
     */
    private long startTime = 0L;
    private boolean pending = false;
    public long lastTriggerTime = 0L;
    public FenronorServiceAnalyticsParams analyticsMode;

    /**
     * Processes one sample in m/s². reset must come first: it allocates the rings and sets
     * sampleRate, and without it the arrays are null.
     */
    public void onAccelerometer(Context context, float x, float y, float z) {
        // With sampleRate 5, alpha is 1/25 = 0.04, so the average follows the signal with a time
        // constant of about 25 samples.
        double alpha = 1.0 / (double)(this.sampleRate * 5);
        double beta = 1.0 - alpha;
        double gMag = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        double detrended = gMag - 9.8;
        if(this.mobilityState < 0) {
            this.mobilityState = MobilityService.isServiceActive() && !SharedState.getInstance().started && MobilityService.getMode().equalsIgnoreCase(ServiceConstants.FORCE_WAKE_MODE)?1:0;
        }
        if(detrended - this.lastMagnitude > 1.5D) {
            this.cooldown = 10;
        }

        this.lastMagnitude = detrended;
        this.average = this.average * beta + alpha * detrended;
        if(detrended > 3.0D) {
            this.holdCount = 5;
        }

        // Before slot i is reused, the value it held one window ago is removed from the running
        // totals, so each total covers only the latest window; the clamps keep the integer counts
        // from going below zero.
        this.energySum -= this.energyRing[this.energyIndex];
        if(this.energyRing[this.energyIndex] > 0.0D) {
            --this.energyCount;
        }

        this.energyRing[this.energyIndex] = 0.0D;
        this.peakCount -= this.stepRing[this.stepIndex];
        this.stepRing[this.stepIndex] = 0;
        if(this.peakCount < 0) {
            this.peakCount = 0;
        }

        this.recentPeaks -= this.peakRing[this.peakIndex];
        this.peakRing[this.peakIndex] = 0;
        if(this.recentPeaks < 0) {
            this.recentPeaks = 0;
        }

        if(this.direction == 1) {
            if(detrended > this.lastPeak) {
                this.lastPeak = detrended;
            }

            // A sample below the average ends the rise and the swing is classified. Example: peak
            // 2.5 after valley -1.0 gives 3.5, stored as energy; a swing of 0.5 counts as a step
            // and a peak; 0.3 counts only as a peak.
            if(detrended < this.average) {
                if(Math.abs(this.lastPeak - this.lastValley) > 3.0D) {
                    // The swing already exceeds 3 here, so the stored energy falls in (3, 6].
                    double energy = Math.min(Math.max(Math.abs(this.lastPeak - this.lastValley), 1.0D), 6.0D);
                    this.energyRing[this.energyIndex] = energy;
                    this.energySum += energy;
                    ++this.energyCount;
                } else if(Math.abs(this.lastPeak - this.lastValley) > 0.4D) {
                    this.stepRing[this.stepIndex] = 1;
                    ++this.peakCount;
                }

                if(Math.abs(this.lastPeak - this.lastValley) > 0.2D) {
                    this.peakRing[this.peakIndex] = 1;
                    ++this.recentPeaks;
                }

                this.direction = -1;
                this.lastValley = detrended;
            }
        } else if(this.direction == -1) {
            if(detrended < this.lastValley) {
                this.lastValley = detrended;
            }

            if(detrended > this.average) {
                this.direction = 1;
                this.lastPeak = detrended;
            }
        }

        // Each index advances on every sample and wraps at its window length, which must not
        // exceed the array sizes set in reset.
        ++this.energyIndex;
        ++this.stepIndex;
        ++this.peakIndex;
        if(this.energyIndex >= this.sampleRate * 15) {
            this.energyIndex = 0;
        }

        if(this.stepIndex >= this.sampleRate * 20) {
            this.stepIndex = 0;
        }

        if(this.peakIndex >= this.sampleRate * 20) {
            this.peakIndex = 0;
        }

        // Reaching 60 takes at least ten swings at the capped energy of 6 inside the 75-slot
        // window.
        if(this.energySum >= 60.0D) {
            this.activity = 1;
        }

        // Armed forced wake: energySum must stay above 60 on every sample for more than 20
        // seconds, and any sample at or below 60 restarts the timer. Firing sets mobilityState to
        // 0 and nothing sets it back, so this path wakes at most once per instance.
        if(this.mobilityState == 1) {
            if(this.energySum > 60.0D) {
                if(this.startTime == 0L) {
                    this.startTime = System.currentTimeMillis();
                } else if(System.currentTimeMillis() - this.startTime > 20000L) {
                    SharedState lt = SharedState.getInstance();
                    lt.wakeMillis = System.currentTimeMillis();
                    lt.started = true;
                    MobilityService.notifyWake();
                    this.mobilityState = 0;
                    LogTypeFileLogger.getInstance().log(ServiceLoggingSettings.LogType.EVENTS, decode(29, 0, '\0').intern(), decode(49, 29, '\ubae6').intern());
                }
            } else {
                this.startTime = 0L;
            }
        }

        // previousActivity is copied at the end of each call, so this block runs only on the
        // sample where activity changes, in either direction.
        if(this.activity != this.previousActivity) {
            if(this.activity == 1 && MobilityService.getNotificationMode() == 1 && !MobilityService.isMuted()) {
                if(MobilityService.isSoundEnabled()) {
                    (new ToneGenerator(4, 100)).startTone(93, 200);
                }

                MobilityService.notifyEvent(context, 15);
            }

            SharedState.getInstance().setListening(this.activity == 1);
            // Unlike the armed path, this wakes at once on every rising edge while forced-wake
            // mode is active, without checking started.
            if(this.activity == 1 && MobilityService.isServiceActive() && MobilityService.getMode().equalsIgnoreCase(ServiceConstants.FORCE_WAKE_MODE)) {
                SharedState lt = SharedState.getInstance();
                lt.wakeMillis = System.currentTimeMillis();
                lt.started = true;
                MobilityService.notifyWake();
                LogTypeFileLogger.getInstance().log(ServiceLoggingSettings.LogType.EVENTS, decode(29, 0, '\0').intern(), decode(16, 78, '\0').intern());
            }
        }

        boolean mobDetE = MobilityService.isMobilityDetectionEnabled();
        // This increments on every sample while peakCount stays at 15 or more, not once per
        // episode.
        if((double)this.peakCount >= 15.0D) {
            AnalyticsParamsCodec.increment(FenronorServiceAnalyticsParams.MANY_STEPS);
        }

        // With detection disabled, 30 steps in the window raise the alert. With it enabled, 15
        // steps raise it at once unless step reports are suppressed, in which case 30 are needed.
        // alertLevel is only raised here.
        if(!mobDetE) {
            if(this.peakCount >= 30) {
                this.alertLevel = 1;
                this.analyticsMode = FenronorServiceAnalyticsParams.STEPS_DETECTION_DISABLED;
            }
        } else if((double)this.peakCount < 15.0D || MobilityService.isStepReportSuppressed()) {
            if(this.peakCount >= 30) {
                this.alertLevel = 1;
                this.analyticsMode = FenronorServiceAnalyticsParams.STEPS_OVERRIDE;
            }
        } else {
            this.alertLevel = 1;
            this.analyticsMode = FenronorServiceAnalyticsParams.STEPS_DETECTION_ENABLED;
        }

        // Votes come from the 16 previous samples, before the current one is shifted in. Each axis
        // gives at most 8, so more than 15 needs change on at least two axes. Example: x and y
        // each jumping by more than 2 eight samples ago give 8 + 8 = 16.
        if(countDirectionalVotes(this.xHistory) + countDirectionalVotes(this.yHistory) + countDirectionalVotes(this.zHistory) > 15) {
            // The event fires only on the first trigger until alerted is cleared, while
            // lastTriggerTime refreshes on every qualifying sample.
            if(!alerted && MobilityService.getNotificationMode() == 1 && !MobilityService.isMuted()) {
                MobilityService.notifyEvent(context, 16);
            }

            alerted = true;
            this.lastTriggerTime = System.currentTimeMillis();
        }

        // xMinUpper and yMinUpper end as minima, and xMinLower and yMinLower as maxima, over the
        // current sample plus the 15 history entries kept after the shift.
        double xMinUpper = x;
        double xMinLower = x;
        double yMinLower = y;
        double yMinUpper = y;

        // Moves each history one slot older, dropping the entry at index 15, before the new sample
        // is stored at index 0.
        for(int i = 15; i > 0; --i) {
            this.xHistory[i] = this.xHistory[i - 1];
            this.yHistory[i] = this.yHistory[i - 1];
            this.zHistory[i] = this.zHistory[i - 1];
            yMinUpper = Math.min(yMinUpper, this.yHistory[i]);
            xMinUpper = Math.min(xMinUpper, this.xHistory[i]);
            yMinLower = Math.max(yMinLower, this.yHistory[i]);
            xMinLower = Math.max(xMinLower, this.xHistory[i]);
        }

        this.xHistory[0] = (double)x;
        this.yHistory[0] = (double)y;
        this.zHistory[0] = (double)z;
        // A sample counts toward stability when all 16 values on x or on y stay above 7, or all
        // stay below -7, as when gravity lies mostly along that axis; any other sample resets the
        // count.
        if(yMinUpper > 7.0D || xMinUpper > 7.0D) {
            ++stableCount;
        } else if(yMinLower < -7.0D || xMinLower < -7.0D) {
            ++stableCount;
        } else {
            stableCount = 0;
        }

        // Capped at 10 so isOrientationStable, which tests equality with 10, stays true while the
        // condition holds.
        stableCount = stableCount > 10?10:stableCount;
        this.previousActivity = this.activity;
        // In verbose mode the raw axes and the internal state are logged for every sample.
        if(MobilityService.isVerboseLogging()) {
            LogTypeFileLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSOR_DATA, decode(18, 94, '\uedbf').intern(), decode(1, 112, '\0').intern(), Float.valueOf(x), decode(1, 113, '\0').intern(), Float.valueOf(y), decode(1, 114, '\0').intern(), Float.valueOf(z), decode(9, 115, '\0').intern(), Double.valueOf(detrended), decode(10, 124, '\u8f54').intern(), Integer.valueOf(this.cooldown), decode(7, 134, '\0').intern(), Integer.valueOf(this.direction), decode(8, 141, '\ue659').intern(), Double.valueOf(this.energySum), decode(13, 149, '\0').intern(), Integer.valueOf(this.energyCount), decode(9, 162, '\0').intern(), Integer.valueOf(this.holdCount), decode(5, 171, '\uc14d').intern(), Double.valueOf(this.lastPeak), decode(7, 176, '\0').intern(), Double.valueOf(this.lastValley));
        }

    }

    /**
     * Restores the starting state, but leaves mobilityState, startTime, cooldown, lastTriggerTime,
     * analyticsMode and stableCount as they are. sampleRate must match the array sizes: 5 × 15 =
     * 75 and 5 × 20 = 100.
     */
    public void reset() {
        this.sampleRate = 5;
        this.average = 0.0D;
        this.holdCount = 0;
        this.alertLevel = 0;
        this.direction = 1;
        this.lastPeak = 0.0D;
        this.lastValley = 0.0D;
        this.activity = 0;
        this.energyIndex = 0;
        this.stepIndex = 0;
        this.peakIndex = 0;
        this.energySum = 0.0D;
        this.previousActivity = 0;
        this.peakCount = 0;
        this.recentPeaks = 0;
        this.lastMagnitude = 0.0D;
        this.energyCount = 0;
        this.energyRing = new double[75];
        this.stepRing = new int[100];
        this.peakRing = new int[100];
        Arrays.fill(this.energyRing, 0.0D);
        Arrays.fill(this.stepRing, 0);
        Arrays.fill(this.peakRing, 0);
        this.xHistory = new double[16];
        this.yHistory = new double[16];
        this.zHistory = new double[16];
        Arrays.fill(this.xHistory, 0.0D);
        Arrays.fill(this.yHistory, 0.0D);
        Arrays.fill(this.zHistory, 0.0D);
        alerted = false;
    }

    // Compares the newer half of the history with the older half and returns the larger vote count.
    private static int countDirectionalVotes(double[] history) {
        // Pairs each index 0..7 with the entry eight slots older, so the array needs at least 16
        // entries; a change of exactly 2 casts no vote.
        byte tot = 8;
        int upCount = 0;
        int downCount = 0;

        for(int index = 0; index <= 7; ++index) {
            double diff = history[index] - history[index + tot];
            if(diff > 2.0D) {
                ++upCount;
            }

            if(diff < -2.0D) {
                ++downCount;
            }
        }

        return upCount > downCount?upCount:downCount;
    }

    public static boolean isOrientationStable() {
        return stableCount == 10;
    }

    public static boolean isAlerted() {
        return alerted;
    }

    public static void clearAlert() {
        alerted = false;
    }

    public int getPeakCount() {
        return this.peakCount;
    }

    public int getActivityFlag() {
        // Reports activity as 0 or 1.
        return this.activity > 0?1:0;
    }

    /**
     * Each call while alertLevel is above 0 records one analytics increment for the mode set by
     * the latest alert; only decrementAlertLevel lowers alertLevel.
     */
    public int reportAlert() {
        if(this.alertLevel > 0) {
            AnalyticsParamsCodec.increment(this.analyticsMode);
            return 1;
        } else {
            return 0;
        }
    }

    public int getEnergyCount() {
        return this.energyCount;
    }

    public long getLastTriggerTime() {
        return this.lastTriggerTime;
    }

    /**
     * Clears only the running sum; the ring entries remain and are still subtracted as their slots
     * are reused.
     */
    public void resetEnergySum() {
        this.energySum = 0.0D;
    }

    /**
     * The decrement methods let the caller age counters that this class only sets; each one stops
     * at zero.
     */
    public void decrementHoldCount() {
        if(this.holdCount > 0) {
            --this.holdCount;
        }

    }

    public void decrementCooldown() {
        if(this.cooldown > 0) {
            --this.cooldown;
        }

    }

    public void decrementAlertLevel() {
        if(this.alertLevel > 0) {
            --this.alertLevel;
        }

    }

    public void decrementActivity() {
        if(this.activity > 0) {
            --this.activity;
        }

    }

    // Decodes an obfuscated string from the encoded character table.
    private static String decode(int length, int offset, char key) {
        char[] chars = new char[length];
        int index = 0;
        while(index < length) {
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * stringKey ^ key);
            index++;
        }
        return new String(chars);
    }
}
