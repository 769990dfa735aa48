/*
 * Runs a per-device visit state machine fed by repeated calls to update, which take motion flags,
 * a fix and its speed and accuracy. The states are 0 idle, 1 moving, 2 settling (averaging up to
 * five slow fixes), 3 settled, 5 near the visit point and 4 away from it. Each call first
 * maintains two fix histories split by accuracy and measures how far apart their fixes are, to
 * decide whether to start moving or pull the next update forward. It then runs the location
 * session checks, the state transition for the current state, and the approach score that flags
 * arrival. The results stay in public fields and getters, plus the static stateEvent that every
 * instance shares. update dereferences visitPoint, arrivalPoint, lastTrackedPoint and both
 * location vectors without creating them, so the caller must assign them before the first call.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;
import fenronor.pd.service.api.common.Point;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Tracks the visit state machine (moving, settling, settled, away, near) from location
 * fixes and motion signals, and keeps the visit point, its accuracy and diagnostic text.
 */
public final class LocationVisitTracker {
    // Read by LocationReports.
    public long timeoutAt;
    // 0 after a switch to state 1, 1 after a switch to state 2, -1 when cleared
    private static int stateEvent = -1;
    // XOR key of the encoded string table
    private static final long STRING_KEY = 4764195728372436329L;
    /**
     * Sphere radius in metres used by greatCircleDistance; it is set only in the static block.
     */
    private static double earthRadius;
    /**
     * Metres a new coarse fix must lie from lastTrackedPoint before distance tracking in state 1
     * brings the next update to 15 s; setThresholds replaces it for every instance.
     */
    private static int distanceThreshold;
    /**
     * Seconds without a fix in state 1 after which distance tracking schedules an update 15 s
     * ahead; a value of zero or less turns that check off.
     */
    private static int idleSeconds;
    /**
     * Age in milliseconds after which a running visit session in the matching mode is stopped as
     * timed out.
     */
    private static int sessionTimeoutMs;
    /**
     * Character table that decode reads slices from; every log tag, label and format pattern in
     * this class is rebuilt from it on use.
     */
    private static char[] encodedStrings;
    // Last great-circle distance (index 0) and flat approximation (index 1)
    private static double[] lastDistances;

    /**
     * inMotion from the previous call, kept to spot the 0 to 1 edge that starts a motion run.
     */
    public int lastInMotion;
    public double auxDistance;
    /**
     * Elapsed-realtime deadline in states 4 and 5; until it passes, no proximity-triggered update
     * is scheduled.
     */
    public long proximityCheckTime;
    /**
     * Distance from the visit point when arrival was first seen, or -1 while unset; arrival
     * tracking replaces it after jumps of more than 10 m.
     */
    public double arrivalDistance;
    /**
     * Elapsed realtime when settling began, read by getSecondsSinceStart; resetVisit sets it to 0.
     */
    public long startElapsed;
    /**
     * distanceFromVisit from the previous call that had a fix; the approach score uses the
     * difference from it.
     */
    public double previousDistance;
    /**
     * Spread in metres between stored fixes beyond their accuracy circles; during the decision it
     * covers only histories that gained a fix this call, and afterwards it holds the larger full
     * spread.
     */
    public double displacement;
    /**
     * Distance in metres from the visit point, or from the first settling sample in state 2; it is
     * refreshed only in states 2 to 5 when a fix is present.
     */
    public double currentDistance;
    /**
     * Metres from the newest coarse fix to the visit point minus that fix's accuracy, floored at
     * 0; resetVisit sets it to -1.
     */
    public int distanceToVisit;
    public int roundedDistance;
    public int sampleAdded;
    /**
     * Set to 1 when arrivalPoint moves; consumeArrivalPointUpdate reports it once and clears it.
     */
    public int arrivalPointUpdated;
    /**
     * Why arrival was last flagged: 0 approach score, 1 close inside the arrival window, 2 left
     * hint with no window open; -1 after resetVisit.
     */
    public int arrivalReason;
    /**
     * Elapsed realtime until which an arrival window is open, set 10 minutes ahead on each
     * detection; 0 means closed.
     */
    public long arrivalWindowEnd;
    /**
     * Set when a stationary signal arrives; it lets state 2 settle and, once set, arms the visit
     * point correction.
     */
    public boolean stationaryConfirmed;
    /**
     * Wall-clock milliseconds; only fixes with a later timestamp are added to either history.
     */
    public long clearTime;
    /**
     * Fixes whose accuracy is worse than 200 m, oldest first, at most 60 and none kept past 15
     * minutes unless it is the only one.
     */
    public Vector<Location> lowAccuracyLocations;
    /**
     * Visit accuracy in metres, with -1 for no visit point and -2 when the first fix came late;
     * during settling it holds the running sum of sample accuracies and is divided by sampleWeight
     * when the visit settles.
     */
    public int accuracy;
    /**
     * Fixes with accuracy of 200 m or better, kept under the same limits as lowAccuracyLocations.
     */
    public Vector<Location> highAccuracyLocations;
    /**
     * Current state: 0 idle, 1 moving, 2 settling, 3 settled, 4 away, 5 near.
     */
    public int state;
    /**
     * State at the end of the previous call, used to spot the 4 to 5 return.
     */
    public int previousState;
    /**
     * Set to 1 when state returns from 4 to 5 more than 180 s into the visit; cleared on leaving 5
     * or on resetVisit.
     */
    public int settled;
    /**
     * Number of slow fixes averaged into the visit point, from 0 to 5.
     */
    public int sampleCount;
    /**
     * Counts calls made while nextUpdateTime was still in the future; getPendingUpdateRate turns
     * it into a rate.
     */
    public long pendingUpdateCount;
    /**
     * Elapsed-realtime time of the next wanted update; a value in the past means an update is
     * already due.
     */
    public long nextUpdateTime;
    /**
     * 1 while arrival is flagged on this call, else 0.
     */
    public int arrivalDetected;
    /**
     * Running measure of steady approach toward the visit point, between -15 and the current
     * distance.
     */
    public double approachScore;
    /**
     * Elapsed-realtime base that getPendingUpdateRate measures from.
     */
    public long counterStartTime;
    /**
     * Wall-clock time when settling began; visitDurationSec counts from it through states 2 to 5.
     */
    public long visitStartTime;
    public long visitDurationSec;
    /**
     * -1 while moving, 0 when settling started with a slow fix, otherwise the seconds into
     * settling when the first slow fix came.
     */
    public long fixDelaySec;
    /**
     * Visit location; a latitude of -1000 marks it unset.
     */
    public Point visitPoint;
    public Point arrivalPoint;
    /**
     * First slow fix of the current settling; state 2 measures currentDistance from it.
     */
    public Point firstFixPoint;
    /**
     * Counts fast fixes at new positions and is worn down by slow ones; more than 5 is one way to
     * leave a visit.
     */
    public int movingCount;
    /**
     * Last point added to trackedDistance; after settling it is the same object as visitPoint, so
     * changes to visitPoint's fields move it too.
     */
    public Point lastTrackedPoint;
    public Point candidatePoint;
    public Point anchorPoint;
    /**
     * Elapsed realtime when the current continuous motion run began; several events reset it to
     * now.
     */
    public long motionStartTime;
    /**
     * Rises with strong motion or stationary signals and falls otherwise, from 0 to 15; reaching
     * the top forces stationary.
     */
    public int stabilityCount;
    /**
     * Distance from the visit point on this call, or -1 when there was no fix or the accuracy is
     * negative.
     */
    public double distanceFromVisit;
    /**
     * Text naming which conditions settled the visit and how many samples it used.
     */
    private String settleReason = "";
    /**
     * Text naming which signals started settling.
     */
    private String startReason = "";
    private int averageAccuracy = 0;
    /**
     * Set when settling has gone more than 20 s with no fix; at settle it makes accuracy -2.
     */
    private boolean lateFix = false;
    public double altitude = 0.0;
    /**
     * Level reading captured when settling starts; 0 means none is set and turns the level checks
     * off.
     */
    public double referenceLevel = 0.0;
    public double levelDelta = 0.0;
    /**
     * levelDelta copied when a visit session ends with a result.
     */
    private double savedLevelDelta = 0.0;
    /**
     * Set in states 4 and 5 when the level has moved more than 7 from the reference.
     */
    private boolean levelChanged = false;
    /**
     * Set after levelChanged once the level is back within 3 of the reference; it stays set until
     * cleared.
     */
    private boolean levelReturned = false;
    /**
     * Latched from the trigger argument in states 3 to 5 until clearExternalTrigger or a move to
     * another state.
     */
    private boolean externalTrigger = false;
    /**
     * Latched when an active, confirmed event is under 10 minutes old in states 3 to 5.
     */
    private boolean recentEvent = false;
    private boolean proximityCheckPending = false;
    /**
     * Coordinates of the previous call's fix, with -1000 as unset; movingCount counts a fast fix
     * only when they change.
     */
    private double previousLat = -1000.0;
    private double previousLong = -1000.0;
    /**
     * Marks a spread over 250 m that has not yet been confirmed by motion or activity; a later
     * call with motion then requests an update.
     */
    private boolean largeDisplacement = false;
    /**
     * Sums of sample latitudes and longitudes and their count; the visit point is their mean
     * during settling.
     */
    public double latSum = -1000.0;
    public double longSum = -1000.0;
    public double sampleWeight = 0.0;
    private double altitudeSum = 0.0;
    /**
     * When false, every update-scheduling path fires regardless of its other conditions.
     */
    private boolean updatesEnabled = true;
    public boolean reservedFlag = false;
    public boolean enabled = false;
    public boolean locked = false;
    /**
     * Radius in metres inside which a fix counts as at the visit.
     */
    public int visitRadius = 100;
    /**
     * Reported in summary and debug text; the stability clamp itself uses the literal 15.
     */
    private int stabilityMax = 15;
    /**
     * Set during the displacement decision when an update should be scheduled on this call.
     */
    private boolean updateRequested = false;
    /**
     * When set, state 1 adds the great-circle length of each leg to trackedDistance.
     */
    public boolean trackDistance = false;
    public long trackedDistance = 0L;
    /**
     * Elapsed realtime of the last fix seen while tracking distance.
     */
    private long lastFixTime = 0L;
    /**
     * Copy of the session result published when a visit session ends; it keeps its own extras.
     */
    private Location refinedLocation = null;
    public long firstFixTime = 0L;
    /**
     * Set once stationary is confirmed in state 2; when five samples exist, the visit point
     * correction runs once and clears it.
     */
    public boolean correctionPending = false;
    /**
     * Both text fields are rebuilt from scratch on every update call.
     */
    private String summary = "";
    private String debugInfo = "";
    /**
     * Label of the rule that last asked for an update, appended to summary.
     */
    private String updateCause = "";
    /**
     * externalSignal from the previous call; it can release state 1 into settling on the next
     * call.
     */
    private boolean lastExternalSignal = false;
    /**
     * One-shot request to enter state 1, cleared at the end of the leave checks whether or not it
     * acted.
     */
    public boolean forceMoving = false;

    static {
        // Fixed settings; the two thresholds stay until setThresholds changes them.
        earthRadius = 6.371E06;
        distanceThreshold = 250;
        idleSeconds = 120;
        sessionTimeoutMs = 120000;
        // Table size of 3356 chars; every decode call must stay inside it.
        char[] cs = new char[3356];
        try {
            // ISO-8859-1 maps each char to one byte, and ByteBuffer's default big-endian order
            // joins byte pairs into chars.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 3356);
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support, so this only satisfies the
            // checked exception.
            throw new ExceptionInInitializerError(e);
        }
        encodedStrings = cs;
        // Static scratch array shared by all instances; each distance computation overwrites both
        // entries.
        lastDistances = new double[2];
    }

    public final String getSummary() {
        return summary;
    }

    /**
     * Builds a text of one of two prefixes chosen by lateFix, a label and fixDelaySec.
     */
    public final String getStartDescription() {
        String prefix;
        if (!lateFix) {
            prefix = decode(23, 19, '\ue447').intern();
        } else {
            prefix = decode(19, 0, '\0').intern();
        }
        return new StringBuilder().append(prefix).append(decode(14, 42, '\0').intern()).append(fixDelaySec).toString();
    }

    public final String getDebugInfo() {
        return debugInfo;
    }

    /**
     * False when neither the enabled flag nor the arrival feature bit is set, when locked, or when
     * accuracy is negative. For example, accuracy -2 after a late fix makes it false even when
     * enabled.
     */
    public final boolean isActive() {
        if (!enabled && (MobilityService.enabledFeatures & MobilityService.arrivalFeatureMask) <= 0 || locked
                || accuracy < 0) {
            return false;
        }
        return true;
    }

    /**
     * Performs one step in a fixed order: motion counters, proximity delay, fix histories and
     * spread, update scheduling, leave detection, session checks, distance tracking, level and
     * event flags, the per-state transition, and finally distance, approach score and arrival.
     * Later steps read state as changed by earlier ones, so moving a block changes behaviour.
     */
    public final void update(Context context, boolean externalSignal, boolean quietMode, boolean leftHint,
            boolean trigger, int inMotion, int stationary, int motionLevel, double lat, double lon,
            double altitude, double speed, int hasFix, float fixAccuracy, boolean confirmedMotion,
            Location location, boolean forceStart, int activityScore, boolean activityValid,
            long displacementMode, double level, int eventActive, int eventConfirmed, String eventTime,
            int diagnosticCode, int diagnosticCount, String sessionMode, int diagnosticFlags,
            int diagnosticLevel) {
        // Tags shared by several log calls below are rebuilt once per call.
        String separator = decode(1, 79, '\0').intern();
        String sessionTag = decode(17, 943, '\u7a09').intern();
        String sessionStopTag = decode(14, 960, '\u5421').intern();
        String stateTag = decode(2, 661, '\0').intern();
        String fromStateTag = decode(4, 663, '\uea68').intern();
        String durationTag = decode(14, 1772, '\0').intern();
        // summary and debugInfo start over on each call and collect text as the steps run.
        summary = new StringBuilder().append(stabilityMax).append(decode(1, 56, '\u70d1').intern()).append(visitRadius)
                .append(decode(1, 56, '\u70d1').intern()).append(enabled).append(decode(3, 57, '\0').intern())
                .toString();
        debugInfo = new StringBuilder().append(decode(19, 60, '\0').intern()).append(enabled).append(separator)
                .toString();
        debugInfo = new StringBuilder().append(debugInfo).append(decode(31, 80, '\0').intern()).append(visitRadius)
                .append(separator).toString();
        debugInfo = new StringBuilder().append(debugInfo).append(decode(28, 111, '\uea68').intern())
                .append(stabilityMax).append(separator).toString();
        debugInfo = new StringBuilder().append(debugInfo).append(decode(26, 139, '\u6482').intern()).append(locked)
                .append(separator).toString();
        debugInfo = new StringBuilder().append(debugInfo).append(decode(28, 165, '\0').intern()).append(accuracy)
                .append(separator).toString();
        // Point for this call's fix; it is stored by reference into firstFixPoint and
        // lastTrackedPoint, so a new object is needed every call.
        Point point = new Point(-1000.0, -1000.0);
        point.Lat = lat;
        point.Long = lon;

        // Count fast fixes at a new position, let slow fixes wear the count down
        if (speed > 6.0 && hasFix == 1) {
            // Repeated identical coordinates at speed do not add to the count.
            if (previousLat != lat || previousLong != lon) {
                movingCount++;
            }
        } else if (speed < 3.0 && hasFix == 1) {
            movingCount--;
            if (movingCount < 0) {
                movingCount = 0;
            }
        }
        // Stored on every call, with or without a fix, so the next comparison uses the latest
        // coordinates.
        previousLong = lon;
        previousLat = lat;

        // Quiet, non-stationary calls lower the count; others raise it. From 0, fifteen raising
        // calls reach 15 and the sixteenth clamps it and forces stationary for this call.
        if (motionLevel <= 12 && stationary != 1) {
            if (stabilityCount > 0) {
                stabilityCount--;
            }
        } else {
            stabilityCount++;
            if (stabilityCount > 15) {
                stabilityCount = 15;
                stationary = 1;
            }
        }
        // An external signal cancels stationary, including one forced by the stability count.
        if (externalSignal) {
            stationary = 0;
        }
        // Seconds of continuous motion after which an update is requested; the limit is shorter
        // while an external signal is present.
        int motionTimeoutSec = externalSignal ? 90 : 120;
        // With the reset on every still call below, motionStartTime marks the start of the current
        // motion run.
        if (inMotion == 1 && lastInMotion == 0) {
            motionStartTime = SystemClock.elapsedRealtime();
        }
        lastInMotion = inMotion;
        if (lastInMotion == 0) {
            motionStartTime = SystemClock.elapsedRealtime();
        }
        // Counts calls made while an update was still pending.
        if (nextUpdateTime > SystemClock.elapsedRealtime()) {
            pendingUpdateCount += 1L;
        }
        // While moving with a fix, the next update is made due at once.
        if (state == 1 && hasFix == 1) {
            nextUpdateTime = SystemClock.elapsedRealtime() - 1000L;
        }
        // Delay before the next proximity check: half a second per metre beyond the radius. At 300
        // m with a radius of 100, the excess of 200 gives 100 s; inside an open arrival window the
        // delay is at least 60 s.
        if (hasFix == 1 && fixAccuracy < 50.0F && (state == 4 || state == 5)) {
            int excess = (int) greatCircleDistance(point, visitPoint) - visitRadius;
            long delay = (excess < 0 ? 0 : excess) / 2 * 1000L;
            if (arrivalWindowEnd > SystemClock.elapsedRealtime()) {
                if (delay < 60000L) {
                    delay = 60000L;
                }
            }
            proximityCheckTime = SystemClock.elapsedRealtime() + delay;
        }
        debugInfo = new StringBuilder().append(debugInfo).append(decode(22, 193, '\0').intern())
                .append((proximityCheckTime - SystemClock.elapsedRealtime()) / 1000L).append(separator).toString();

        // Keep separate histories for coarse and precise fixes
        int newLowAccuracy;
        int newHighAccuracy;
        // A fix is added to an empty history only if newer than clearTime. Otherwise it is added
        // only if it is newer than the last entry and more than 50 m from it. The new-fix flags
        // become 1 only for that second kind of addition.
        if (location != null && location.getAccuracy() > 200.0F) {
            if (lowAccuracyLocations.size() == 0) {
                if (location.getTime() > clearTime) {
                    lowAccuracyLocations.add(location);
                }
                newHighAccuracy = 0;
                newLowAccuracy = 0;
            } else if (location.getTime() > clearTime) {
                Location last = lowAccuracyLocations.lastElement();
                if (location.getTime() > last.getTime() && distanceBetween(location, last) > 50.0) {
                    lowAccuracyLocations.add(location);
                    ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decode(25, 215, '\0').intern(), decode(14, 240, '\ud9e7').intern(),
                            Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()),
                            Long.valueOf(location.getTime()), Float.valueOf(location.getAccuracy()));
                    newLowAccuracy = 1;
                } else {
                    newLowAccuracy = 0;
                }
                newHighAccuracy = 0;
            } else {
                newHighAccuracy = 0;
                newLowAccuracy = 0;
            }
        } else {
            if (location != null && location.getAccuracy() <= 200.0F) {
                if (highAccuracyLocations.size() == 0) {
                    if (location.getTime() > clearTime) {
                        highAccuracyLocations.add(location);
                    }
                    newHighAccuracy = 0;
                } else if (location.getTime() > clearTime) {
                    Location last = highAccuracyLocations.lastElement();
                    if (location.getTime() > last.getTime() && distanceBetween(location, last) > 50.0) {
                        highAccuracyLocations.add(location);
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decode(26, 254, '\0').intern(), decode(14, 240, '\ud9e7').intern(),
                                Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()),
                                Long.valueOf(location.getTime()), Float.valueOf(location.getAccuracy()));
                        newHighAccuracy = 1;
                    } else {
                        newHighAccuracy = 0;
                    }
                } else {
                    newHighAccuracy = 0;
                }
            } else {
                newHighAccuracy = 0;
            }
            // A precise or missing fix never adds to the coarse history on this call.
            newLowAccuracy = 0;
        }

        // Drop entries older than 15 minutes or beyond 60, always keeping one
        if (lowAccuracyLocations.size() > 1) {
            Location first = lowAccuracyLocations.firstElement();
            int size = lowAccuracyLocations.size();
            // Removes from the front while the oldest entry is over 15 minutes old or there are
            // more than 60 entries. It stops at one, so three stale entries shrink to the newest
            // alone.
            for (; first.getTime() + 900000L < System.currentTimeMillis()
                    || lowAccuracyLocations.size() > 60; first = lowAccuracyLocations.firstElement()) {
                lowAccuracyLocations.remove(0);
                if (lowAccuracyLocations.size() == 1) {
                    break;
                }
            }
            // Logs old and new sizes only when something was removed.
            if (size != lowAccuracyLocations.size()) {
                ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(28, 280, '\0').intern(),
                        decode(8, 308, '\u851a').intern(), Integer.valueOf(size), decode(8, 316, '\0').intern(),
                        Integer.valueOf(lowAccuracyLocations.size()));
            }
        }
        if (highAccuracyLocations.size() > 1) {
            int size = highAccuracyLocations.size();
            Location first = highAccuracyLocations.firstElement();
            for (; first.getTime() + 900000L < System.currentTimeMillis()
                    || highAccuracyLocations.size() > 60; first = highAccuracyLocations.firstElement()) {
                highAccuracyLocations.remove(0);
                if (highAccuracyLocations.size() == 1) {
                    break;
                }
            }
            if (size != highAccuracyLocations.size()) {
                ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(29, 324, '\u42fe').intern(),
                        decode(8, 308, '\u851a').intern(), Integer.valueOf(size), decode(8, 316, '\0').intern(),
                        Integer.valueOf(highAccuracyLocations.size()));
            }
        }

        // Only the combined left-hint, confirmed-motion and external-signal case sets startMoving.
        boolean startMoving;
        // While moving, the spread check is skipped and any pending large displacement is dropped.
        if (state == 1) {
            largeDisplacement = false;
            startMoving = false;
        } else {
            // Largest spread between stored fixes beyond their accuracy circles
            double lowSpread = -9999.0;
            if (lowAccuracyLocations.size() > 1) {
                // Coarse spread takes the largest value over all ordered pairs; a fix paired with
                // itself gives minus twice its accuracy, so the result can be negative. -9999
                // means fewer than two fixes.
                for (int first = 0; first < lowAccuracyLocations.size(); first++) {
                    for (int second = 0; second < lowAccuracyLocations.size(); second++) {
                        double spread = distanceBetween(lowAccuracyLocations.get(first), lowAccuracyLocations.get(second))
                                - lowAccuracyLocations.get(first).getAccuracy()
                                - lowAccuracyLocations.get(second).getAccuracy();
                        if (!(lowSpread > spread)) {
                            lowSpread = spread;
                        }
                    }
                }
            }
            double highSpread;
            if (highAccuracyLocations.size() > 1) {
                highSpread = -9999.0;
                // Precise spread compares only the newest fix with each older one. For fixes 400 m
                // apart with accuracies 50 and 60, the spread is 290.
                for (int index = 0; index < highAccuracyLocations.size() - 1; index++) {
                    double spread = distanceBetween(highAccuracyLocations.lastElement(), highAccuracyLocations.get(index))
                            - highAccuracyLocations.lastElement().getAccuracy()
                            - highAccuracyLocations.get(index).getAccuracy();
                    if (!(highSpread > spread)) {
                        highSpread = spread;
                    }
                }
            } else {
                highSpread = -9999.0;
            }
            // Only a history that gained a fix this call feeds the decision, and the coarse value
            // wins when larger; with no new fix the value is 0.
            displacement = 0.0;
            if (newHighAccuracy != 0) {
                displacement = highSpread;
            }
            if (newLowAccuracy != 0) {
                displacement = displacement > lowSpread ? displacement : lowSpread;
            }
            updateRequested = false;
            boolean activityDetected = activityScore > 50 && activityValid;
            if (leftHint && confirmedMotion && externalSignal) {
                updateCause = decode(29, 353, '\0').intern();
                startMoving = true;
            } else {
                // Over 250 m: mode 1 asks for an update at once. Otherwise the large displacement
                // is marked, and motion or activity on this or a later call confirms it.
                if (displacement > 250.0) {
                    updateCause = decode(26, 382, '\uc72f').intern();
                    if (displacementMode == 1L) {
                        updateRequested = true;
                    } else {
                        largeDisplacement = true;
                    }
                    if (inMotion == 1 || activityDetected) {
                        updateRequested = true;
                        AnalyticsReporter.report(FenronorServiceAnalyticsParams.LARGE_DISPLACEMENT);
                    }
                } else if (inMotion != 1 && !activityDetected || !largeDisplacement) {
                    // Any positive new spread is enough when an external signal or left hint backs
                    // it.
                    if (displacement > 0.0 && (externalSignal || leftHint)) {
                        updateCause = decode(24, 442, '\0').intern();
                        updateRequested = true;
                        AnalyticsReporter.report(FenronorServiceAnalyticsParams.DISPLACEMENT_WITH_HINT);
                    } else if (inMotion != 1 && !activityDetected || state != 2) {
                        if (inMotion == 1 && SystemClock.elapsedRealtime() - motionStartTime > motionTimeoutSec * 1000) {
                            updateCause = decode(25, 500, '\u21f1').intern();
                            // In quiet mode the cause is still recorded, but no update is
                            // requested.
                            if (!quietMode) {
                                updateRequested = true;
                                AnalyticsReporter.report(FenronorServiceAnalyticsParams.MOTION_TIMEOUT);
                            }
                        } else if (inMotion == 1 && leftHint) {
                            updateCause = decode(31, 525, '\ud3ee').intern();
                            updateRequested = true;
                            AnalyticsReporter.report(FenronorServiceAnalyticsParams.MOTION_WITH_HINT);
                        }
                    } else {
                        updateCause = decode(34, 466, '\ua66a').intern();
                        updateRequested = true;
                        AnalyticsReporter.report(FenronorServiceAnalyticsParams.MOTION_WHILE_SETTLING);
                    }
                } else {
                    updateCause = decode(34, 408, '\ue1f6').intern();
                    updateRequested = true;
                    AnalyticsReporter.report(FenronorServiceAnalyticsParams.LARGE_DISPLACEMENT);
                }
                startMoving = false;
            }
            // False only when locked with neither an unlock request nor a forced unlock.
            boolean unlocked = !(locked && !MobilityService.isUnlockRequested() && !MobilityService.isUnlockForced());
            // scheduleUpdate only moves nextUpdateTime when it is more than 5 s overdue, so a
            // nearer pending update is kept.
            if (updateRequested && unlocked || !updatesEnabled) {
                largeDisplacement = false;
                scheduleUpdate(45);
                AnalyticsReporter.report(FenronorServiceAnalyticsParams.UPDATE_REQUESTED);
            }
            // Afterwards the field reports the larger full spread even without new fixes; -9999
            // when both histories hold fewer than two fixes. A non-positive value drops any
            // pending large displacement.
            displacement = !(lowSpread > highSpread) ? highSpread : lowSpread;
            if (displacement <= 0.0) {
                largeDisplacement = false;
            }
        }

        // Only the coarse history sets distanceToVisit; with only precise fixes it keeps its old
        // value. The clamp then turns -1 into 0. For a coarse fix 500 m away with accuracy 300 the
        // value is 200; at 150 m it is 0.
        if (visitPoint.Lat != -1000.0 && (highAccuracyLocations.size() > 0 || lowAccuracyLocations.size() > 0)) {
            if (lowAccuracyLocations.size() > 0) {
                distanceToVisit = (int) distanceTo(lowAccuracyLocations.lastElement(), visitPoint);
                distanceToVisit = (int) (distanceToVisit - lowAccuracyLocations.lastElement().getAccuracy());
            }
            distanceToVisit = Math.max(0, distanceToVisit);
            if (isActive()) {
                summary = new StringBuilder().append(summary).append(decode(22, 556, '\udc2a').intern()).toString();
            } else {
                summary = new StringBuilder().append(summary).append(decode(23, 578, '\u8f53').intern()).toString();
            }
        }
        debugInfo = new StringBuilder().append(debugInfo).append(decode(18, 601, '\u6a16').intern())
                .append(stabilityCount).append(decode(5, 619, '\0').intern()).toString();
        debugInfo = new StringBuilder().append(debugInfo).append(decode(9, 624, '\ua209').intern())
                .append((nextUpdateTime - SystemClock.elapsedRealtime()) / 1000L).append(separator).toString();
        // Near or away with some stability: once the proximity deadline has passed and the device
        // is inside the radius, an update is scheduled 30 s out.
        if (stabilityCount > 0 && (state == 4 || state == 5) && isActive()) {
            summary = new StringBuilder().append(summary).append(decode(14, 633, '\ued49').intern()).toString();
            if (proximityCheckTime > SystemClock.elapsedRealtime()) {
                if (!proximityCheckPending) {
                    proximityCheckPending = true;
                }
            } else {
                proximityCheckPending = false;
                if (distanceToVisit < visitRadius && distanceToVisit != -1 || !updatesEnabled) {
                    scheduleUpdate(30);
                    updateCause = decode(14, 647, '\u5392').intern();
                }
            }
        }
        // A stationary signal restarts the motion timer and clears movingCount. Outside moving and
        // settling it also trims the histories so old spreads stop counting.
        if (stationary == 1) {
            stationaryConfirmed = true;
            motionStartTime = SystemClock.elapsedRealtime();
            movingCount = 0;
            if (state != 1 && state != 2) {
                trimHistory();
            }
        }
        if (forceStart) {
            motionStartTime = SystemClock.elapsedRealtime();
        }
        // Three triggers move any non-moving state to 1: six or more counted fast, precise fixes;
        // startMoving; or forceMoving. Visit fields are reset only when leaving 0, 4 or 5, so a
        // move from 2 or 3 keeps them.
        if (state != 1) {
            if (speed > 6.0 && hasFix == 1 && fixAccuracy < 50.0F && movingCount > 5) {
                if (state == 5 || state == 4 || state == 0) {
                    resetVisit();
                }
                ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag, Integer.valueOf(1),
                        fromStateTag, Integer.valueOf(state), decode(117, 667, '\udfea').intern(),
                        decode(5, 784, '\u0dcc').intern(), Double.valueOf(speed), decode(6, 789, '\0').intern(),
                        Integer.valueOf(hasFix), decode(8, 795, '\ue3a8').intern(), Float.valueOf(fixAccuracy),
                        decode(15, 803, '\0').intern(), Integer.valueOf(movingCount));
                state = 1;
                stateEvent = 0;
            }
            if (startMoving) {
                if (state == 5 || state == 4 || state == 0) {
                    resetVisit();
                }
                ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag, Integer.valueOf(1),
                        fromStateTag, Integer.valueOf(state), decode(18, 818, '\0').intern(),
                        decode(20, 836, '\u8be1').intern(), Boolean.valueOf(startMoving));
                state = 1;
                stateEvent = 0;
            }
            if (forceMoving && state != 1) {
                if (state == 5 || state == 4 || state == 0) {
                    resetVisit();
                }
                ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag, Integer.valueOf(1),
                        fromStateTag, Integer.valueOf(state), decode(70, 856, '\0').intern(),
                        decode(17, 926, '\0').intern(), Boolean.valueOf(forceMoving));
                state = 1;
                stateEvent = 0;
            }
            forceMoving = false;
            // This runs inside the non-moving branch, but state may have just become 1 above; the
            // session is then stopped with the moving reason.
            if (LocationSession.getInstance().isRunning()) {
                if (LocationSession.getInstance().getType().equalsIgnoreCase(SessionConstants.SESSION_VISIT_LOCATION)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    Location startLocation = LocationSession.getInstance().getStartLocation();
                    Location latestLocation = LocationSession.getInstance().getLatestLocation();
                    // Labeled block: the first stop condition met stops the session and breaks
                    // out, so the order sets which reason is recorded. The moving and expiry
                    // checks also run when the session has no locations.
                    sessionCheck: {
                        if (LocationSession.getInstance().hasLocations()) {
                            if (LocationSession.getInstance().status != null
                                    && LocationSession.getInstance().status.aborted) {
                                ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.SESSION, sessionTag,
                                        sessionStopTag, decode(51, 974, '\0').intern());
                                LocationSession.getInstance().setStopReason(SessionConstants.STOP_ABORTED);
                                LocationSession.getInstance().stop();
                                break sessionCheck;
                            }
                            // Stops when start and latest are at least 1000 m apart beyond both
                            // accuracies; at 1300 m with accuracies 100 and 150 the margin is
                            // 1050, so it stops.
                            if (startLocation != null && latestLocation != null && startLocation.distanceTo(latestLocation)
                                    - (startLocation.getAccuracy() + latestLocation.getAccuracy()) >= 1000.0F) {
                                ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.SESSION, sessionTag,
                                        sessionStopTag, decode(24, 1025, '\0').intern());
                                LocationSession.getInstance().setStopReason(SessionConstants.STOP_TOO_FAR);
                                LocationSession.getInstance().stop();
                                break sessionCheck;
                            }
                            // Every 180 s the checkpoint moves to the latest fix. Without detected
                            // movement, a stay within 50 m beyond both accuracies ends the
                            // session.
                            Location checkpoint = LocationSession.getInstance().getCheckpointLocation();
                            if (checkpoint != null && latestLocation != null
                                    && (latestLocation.getTime() - checkpoint.getTime()) / 1000L >= 180L) {
                                LocationSession.getInstance().setCheckpointLocation(latestLocation);
                                if (!LocationSession.getInstance().isMovementDetected()
                                        && checkpoint.distanceTo(latestLocation)
                                                - (checkpoint.getAccuracy() + latestLocation.getAccuracy()) <= 50.0F) {
                                    ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.SESSION, sessionTag,
                                            sessionStopTag, decode(50, 1049, '\u42ca').intern());
                                    LocationSession.getInstance().setStopReason(SessionConstants.STOP_NOT_MOVED);
                                    LocationSession.getInstance().stop();
                                    break sessionCheck;
                                }
                            }
                            // The timeout applies only in one named session mode and only when the
                            // session allows it.
                            if (sessionMode.equalsIgnoreCase(decode(10, 1099, '\0').intern())
                                    && System.currentTimeMillis() - LocationSession.getInstance().getStartTime() >= sessionTimeoutMs
                                    && LocationSession.getInstance().isTimeoutEnabled()) {
                                ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.SESSION, sessionTag,
                                        sessionStopTag, decode(29, 1109, '\uf2a5').intern());
                                LocationSession.getInstance().setStopReason(SessionConstants.STOP_TIMEOUT);
                                LocationSession.getInstance().stop();
                                break sessionCheck;
                            }
                        }
                        if (state == 1) {
                            ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.SESSION, sessionTag,
                                    sessionStopTag, decode(16, 1138, '\0').intern());
                            LocationSession.getInstance().setStopReason(SessionConstants.STOP_MOVING);
                            LocationSession.getInstance().stop();
                        } else if ((currentTimeMillis - visitStartTime) / 1000L > 900L) {
                            ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.SESSION, sessionTag,
                                    sessionStopTag, decode(50, 1154, '\u917e').intern());
                            LocationSession.getInstance().setStopReason(SessionConstants.STOP_EXPIRED);
                            LocationSession.getInstance().stop();
                        }
                    }
                    // Once the visit session has ended and the device is not moving, its result is
                    // copied, tagged in its extras and published. Then the visit point is
                    // published with it, with accuracy 10 m when its own is not positive.
                    if (!LocationSession.getInstance().isRunning() && state != 1) {
                        String result = decode(4, 1204, '\0').intern();
                        refinedLocation = LocationSession.getInstance().getResultLocation();
                        savedLevelDelta = levelDelta;
                        if (refinedLocation != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(decode(4, 1208, '\0').intern(), decode(12, 1212, '\u2aa5').intern());
                            // Copying first keeps the extras off the session's own Location
                            // object.
                            refinedLocation = new Location(refinedLocation);
                            refinedLocation.setExtras(bundle);
                            MobilityService.publishVisitLocation(refinedLocation);
                            Location visitLocation = new Location(decode(4, 1224, '\u3c14').intern());
                            visitLocation.setLatitude(visitPoint.Lat);
                            visitLocation.setLongitude(visitPoint.Long);
                            visitLocation.setAccuracy(accuracy > 0 ? accuracy : 10.0F);
                            visitLocation.setTime(visitStartTime);
                            String provider = refinedLocation.getProvider();
                            String providerName = provider == null ? decode(4, 1228, '\ue08f').intern() : provider;
                            ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decode(11, 1232, '\ue50a').intern(), decode(3, 1243, '\0').intern(),
                                    Double.valueOf(refinedLocation.getLatitude()), decode(4, 1246, '\u6284').intern(),
                                    Double.valueOf(refinedLocation.getLongitude()), decode(8, 1250, '\udbf8').intern(),
                                    Float.valueOf(refinedLocation.getAccuracy()), decode(4, 1258, '\u36e3').intern(),
                                    Long.valueOf(refinedLocation.getTime()), decode(9, 1262, '\ub56b').intern(),
                                    Integer.valueOf(state), decode(16, 1271, '\0').intern(), providerName,
                                    decode(7, 1287, '\u24e5').intern(), decode(4, 1294, '\0').intern(),
                                    decode(15, 1298, '\0').intern(), Integer.valueOf(0),
                                    decode(13, 1313, '\u57b0').intern(), Integer.valueOf(1));
                            MobilityService.publishRefinedVisit(context, visitLocation, refinedLocation);
                            result = decode(8, 1326, '\0').intern();
                        }
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.SESSION, sessionTag,
                                decode(32, 1334, '\0').intern(), result);
                    }
                } else if (LocationSession.getInstance().getType().equalsIgnoreCase(SessionConstants.SESSION_EXIT_CHECK)) {
                    // Exit-check session: ends on abort or loss of activity, which also closes the
                    // arrival window.
                    if (LocationSession.getInstance().status.aborted || !LocationSession.getInstance().status.active) {
                        arrivalWindowEnd = 0L;
                        LocationSession.getInstance().stop();
                    }
                    Location referenceLocation = LocationSession.getInstance().getReferenceLocation();
                    Location latestLocation = LocationSession.getInstance().getLatestLocation();
                    // At least every 300 s of fixes, the session stops unless the device came at
                    // least 50 m closer to the visit point over that span. The reference then
                    // moves to the latest fix.
                    if (referenceLocation != null && latestLocation != null
                            && latestLocation.getTime() - referenceLocation.getTime() >= 300000L) {
                        Location visitLocation = new Location(decode(11, 1366, '\0').intern());
                        visitLocation.setLatitude(visitPoint.Lat);
                        visitLocation.setLongitude(visitPoint.Long);
                        visitLocation.setAccuracy(accuracy);
                        if ((double) referenceLocation.distanceTo(visitLocation)
                                - latestLocation.distanceTo(visitLocation) < 50.0) {
                            arrivalWindowEnd = 0L;
                            LocationSession.getInstance().stop();
                        }
                        LocationSession.getInstance().setReferenceLocation(latestLocation);
                    }
                }
            }
        }
        // Distance tracking while moving: a new coarse fix farther than the threshold from the
        // last tracked point, or no tracked point yet, brings the next update to 15 s. A point
        // with latitude or longitude not above zero is treated as no point.
        if (trackDistance && state == 1) {
            if (newLowAccuracy != 0) {
                if (lastTrackedPoint.Lat > 0.0 && lastTrackedPoint.Long > 0.0 && lowAccuracyLocations.size() > 0) {
                    if (distanceTo(lowAccuracyLocations.get(lowAccuracyLocations.size() - 1), lastTrackedPoint)
                            > distanceThreshold) {
                        nextUpdateTime = SystemClock.elapsedRealtime() + 15000L;
                    }
                } else {
                    nextUpdateTime = SystemClock.elapsedRealtime() + 15000L;
                }
            }
            // No fix for idleSeconds also brings the next update to 15 s.
            if (lastFixTime < SystemClock.elapsedRealtime() - 1000 * idleSeconds && idleSeconds > 0) {
                nextUpdateTime = SystemClock.elapsedRealtime() + 15000L;
            }
            if (hasFix == 1) {
                lastFixTime = SystemClock.elapsedRealtime();
                if (lastTrackedPoint.Lat > 0.0 && lastTrackedPoint.Long > 0.0) {
                    // Each leg is truncated to whole metres before adding, so legs of 12.9 and 7.6
                    // m add 19.
                    trackedDistance += (long) greatCircleDistance(lastTrackedPoint, point);
                }
                lastTrackedPoint = point;
            }
        }
        // Set to 1 only when a first settling sample is taken on this call.
        sampleAdded = 0;
        // With reference 100, a level of 108 gives a delta of 8 and sets levelChanged in states 4
        // or 5. A later 101.5 gives 1.5 and sets levelReturned. Both stay set until cleared or
        // until the state leaves 3 to 5.
        if (this.referenceLevel != 0.0) {
            levelDelta = level - this.referenceLevel;
            if (state == 4 || state == 5) {
                if (levelDelta > 7.0 || levelDelta < -7.0) {
                    levelChanged = true;
                }
                if (levelChanged && levelDelta < 3.0 && levelDelta > -3.0) {
                    levelReturned = true;
                }
            }
        } else {
            levelDelta = 0.0;
            levelChanged = false;
            levelReturned = false;
        }
        // Trigger, level and event flags exist only for settled, away and near, and are dropped
        // elsewhere.
        if (state != 3 && state != 4 && state != 5) {
            externalTrigger = false;
            levelReturned = false;
            levelChanged = false;
            recentEvent = false;
        } else {
            if (trigger) {
                externalTrigger = true;
            }
            // If eventTime cannot be parsed, the date stays at now and the offset makes the event
            // about 60 s old. An active, confirmed event then counts as recent.
            DateFormat format = new SimpleDateFormat(decode(20, 1377, '\ua242').intern());
            Date date = new Date();
            long offset = 0L;
            try {
                date = format.parse(eventTime);
            } catch (ParseException e) {
                offset = -60000L;
            }
            long eventMillis = offset + date.getTime();
            if (eventActive == 1 && eventConfirmed == 1 && (System.currentTimeMillis() - eventMillis) / 1000L < 600L) {
                recentEvent = true;
            }
        }
        switch (state) {
            case 1:
                {
                    // Every moving call clears duration, samples and movingCount, and sets
                    // fixDelaySec to -1.
                    visitDurationSec = 0L;
                    this.fixDelaySec = -1L;
                    ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decode(13, 1397, '\u21ed').intern(), decode(9, 1410, '\u28d7').intern(),
                            Long.valueOf(this.fixDelaySec));
                    this.sampleCount = 0;
                    this.movingCount = 0;
                    // Settling starts only with forceStart, stationary, or an external signal on
                    // the previous call, and only when no external signal is present now.
                    if (!forceStart && stationary != 1 && !this.lastExternalSignal || externalSignal) {
                        break;
                    }
                    StringBuilder builder = new StringBuilder();
                    String prefix;
                    if (forceStart) {
                        prefix = decode(19, 1419, '\u122d').intern();
                    } else {
                        prefix = "";
                    }
                    startReason = builder.append(prefix).append(stationary == 1 ? decode(21, 1438, '\0').intern() : "")
                            .append(this.lastExternalSignal ? decode(22, 1459, '\u355a').intern() : "")
                            .append(decode(20, 1481, '\0').intern()).toString();
                    ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag, Integer.valueOf(2),
                            fromStateTag, Integer.valueOf(state), decode(136, 1501, '\0').intern(),
                            decode(18, 1637, '\0').intern(), Boolean.valueOf(forceStart),
                            decode(12, 1655, '\0').intern(), Integer.valueOf(stationary),
                            decode(10, 1667, '\uec35').intern(), Boolean.valueOf(this.lastExternalSignal),
                            decode(10, 1677, '\0').intern(), Boolean.valueOf(externalSignal));
                    state = 2;
                    // The visit session starts with settling; its third argument says whether
                    // stationary caused the start.
                    LocationSession.getInstance().start(decode(19, 1687, '\ubf37').intern(), quietMode, stationary == 1);
                    stateEvent = 1;
                    stationaryConfirmed = false;
                    visitDurationSec = 0L;
                    // A slow fix at this moment becomes the first sample and shortens the next
                    // update to 10 s; otherwise settling waits up to 60 s.
                    nextUpdateTime = SystemClock.elapsedRealtime() + 60000L;
                    updateCause = decode(19, 1706, '\0').intern();
                    startElapsed = SystemClock.elapsedRealtime();
                    visitStartTime = System.currentTimeMillis();
                    levelDelta = 0.0;
                    savedLevelDelta = 0.0;
                    this.referenceLevel = level;
                    levelReturned = false;
                    levelChanged = false;
                    if (hasFix == 1 && speed < 2.0) {
                        this.fixDelaySec = 0L;
                        firstFixPoint = point;
                        this.sampleCount = 1;
                        latSum = point.Lat;
                        longSum = point.Long;
                        sampleWeight = 1.0;
                        sampleAdded = 1;
                        firstFixTime = System.currentTimeMillis();
                        visitPoint.Lat = point.Lat;
                        visitPoint.Long = point.Long;
                        // accuracy starts as the first fix's accuracy, the first term of the
                        // running sum.
                        int fixAccuracyMeters = accuracy = (int) fixAccuracy;
                        this.altitude = altitude;
                        altitudeSum = altitude;
                        averageAccuracy = fixAccuracyMeters;
                        nextUpdateTime = SystemClock.elapsedRealtime() + 10000L;
                        currentDistance = 0.0;
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decode(11, 1232, '\ue50a').intern(), decode(3, 1243, '\0').intern(),
                                Double.valueOf(visitPoint.Lat), decode(4, 1246, '\u6284').intern(),
                                Double.valueOf(visitPoint.Long), decode(8, 1250, '\udbf8').intern(),
                                Integer.valueOf(accuracy), decode(4, 1258, '\u36e3').intern(), Integer.valueOf(-1),
                                decode(9, 1262, '\ub56b').intern(), Integer.valueOf(2),
                                decode(16, 1271, '\0').intern(), decode(4, 1228, '\ue08f').intern(),
                                decode(7, 1287, '\u24e5').intern(), decode(12, 1725, '\u741a').intern(),
                                decode(14, 1737, '\0').intern(), Integer.valueOf(1));
                    }
                    break;
                }
            case 2:
                {
                    visitDurationSec = (System.currentTimeMillis() - visitStartTime) / 1000L;
                    ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decode(21, 1751, '\0').intern(), durationTag, Long.valueOf(visitDurationSec),
                            decode(14, 1786, '\u9f65').intern(), Integer.valueOf(hasFix),
                            decode(5, 784, '\u0dcc').intern(), Double.valueOf(speed),
                            decode(14, 1800, '\u96cd').intern(), Integer.valueOf(this.sampleCount),
                            decode(6, 1814, '\ubbcb').intern(), Long.valueOf(nextUpdateTime));
                    // Arms the one-time correction once stationary is confirmed.
                    if (!correctionPending && stationaryConfirmed) {
                        correctionPending = true;
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decode(41, 1820, '\u8fa8').intern());
                    }
                    // Average up to five slow fixes into the visit point
                    if (hasFix == 1 && speed < 2.0) {
                        // The first slow fix records how many seconds into settling it came and
                        // starts the sums.
                        if (this.sampleCount == 0) {
                            this.fixDelaySec = visitDurationSec;
                            firstFixTime = System.currentTimeMillis();
                            ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decode(15, 1861, '\0').intern(), Long.valueOf(visitDurationSec));
                            this.sampleCount = 1;
                            firstFixPoint = point;
                            latSum = point.Lat;
                            longSum = point.Long;
                            sampleWeight = 1.0;
                            sampleAdded = 1;
                            visitPoint.Lat = point.Lat;
                            visitPoint.Long = point.Long;
                            int fixAccuracyMeters = accuracy = (int) fixAccuracy;
                            this.altitude = altitude;
                            altitudeSum = altitude;
                            averageAccuracy = fixAccuracyMeters;
                            nextUpdateTime = SystemClock.elapsedRealtime() + 10000L;
                        } else if (this.sampleCount < 5) {
                            latSum += point.Lat;
                            longSum += point.Long;
                            altitudeSum += altitude;
                            sampleWeight += 1.0;
                            this.sampleCount++;
                            int previousAccuracy = accuracy;
                            int fixAccuracyMeters = (int) fixAccuracy;
                            accuracy = previousAccuracy + fixAccuracyMeters;
                            averageAccuracy += fixAccuracyMeters;
                            visitPoint.Lat = latSum / sampleWeight;
                            visitPoint.Long = longSum / sampleWeight;
                            this.altitude = altitudeSum / sampleWeight;
                            averageAccuracy = (int) (averageAccuracy / sampleWeight);
                            // Only an update more than 2 s overdue is moved to 10 s ahead.
                            if (nextUpdateTime < SystemClock.elapsedRealtime() - 2000L) {
                                nextUpdateTime = SystemClock.elapsedRealtime() + 10000L;
                            }
                        }
                        currentDistance = greatCircleDistance(point, firstFixPoint);
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decode(11, 1232, '\ue50a').intern(), decode(3, 1243, '\0').intern(),
                                Double.valueOf(point.Lat), decode(4, 1246, '\u6284').intern(),
                                Double.valueOf(point.Long), decode(8, 1250, '\udbf8').intern(),
                                Float.valueOf(fixAccuracy), decode(4, 1258, '\u36e3').intern(), Integer.valueOf(-1),
                                decode(9, 1262, '\ub56b').intern(), Integer.valueOf(2),
                                decode(16, 1271, '\0').intern(), decode(4, 1228, '\ue08f').intern(),
                                decode(7, 1287, '\u24e5').intern(), decode(12, 1725, '\u741a').intern(),
                                decode(14, 1737, '\0').intern(), Integer.valueOf(this.sampleCount));
                    }
                    int correctionIndex = -1;
                    // Move the visit point to an older precise fix far from the averaged one
                    if (correctionPending && this.sampleCount >= 5) {
                        Location visitLocation = new Location("");
                        visitLocation.setLatitude(visitPoint.Lat);
                        visitLocation.setLongitude(visitPoint.Long);
                        visitLocation.setAccuracy(accuracy);
                        ArrayList<Location> list = MobilityService.getRecentLocations();
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decode(11, 1876, '\u9f11').intern(), Integer.valueOf(list.size()),
                                decode(27, 1887, '\0').intern(), Long.valueOf(firstFixTime));
                        // Walks recent fixes from newest to oldest, stopping at index 0 or at the
                        // first fix not newer than the first sample. A fix more than 100 m from
                        // the mean with accuracy of 50 m or better is taken at once if over 20 s
                        // old. Otherwise its index is remembered.
                        for (int index = list.size() - 1; index > 0 && list.get(index).getTime() > firstFixTime; index--) {
                            Location candidate = list.get(index);
                            ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decode(28, 1914, '\u0d7b').intern(), Double.valueOf(candidate.getLatitude()),
                                    Double.valueOf(candidate.getLongitude()), Float.valueOf(candidate.getAccuracy()),
                                    Long.valueOf(candidate.getTime()));
                            double distance = visitLocation.distanceTo(candidate);
                            ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decode(22, 1942, '\0').intern(), Double.valueOf(distance));
                            if (distance > 100.0 && candidate.getAccuracy() <= 50.0F) {
                                if ((System.currentTimeMillis() - candidate.getTime()) / 1000L > 20L) {
                                    ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                            decode(49, 1964, '\u469c').intern());
                                    visitPoint.Lat = candidate.getLatitude();
                                    visitPoint.Long = candidate.getLongitude();
                                    accuracy = (int) candidate.getAccuracy();
                                    correctionPending = false;
                                    correctionIndex = index;
                                    break;
                                }
                                correctionIndex = index;
                            }
                        }
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decode(37, 2013, '\u3b8f').intern());
                        // Without an older match, the last remembered index is used, which is the
                        // oldest qualifying fix examined.
                        if (correctionPending && correctionIndex != -1) {
                            visitPoint.Lat = list.get(correctionIndex).getLatitude();
                            visitPoint.Long = list.get(correctionIndex).getLongitude();
                            accuracy = (int) list.get(correctionIndex).getAccuracy();
                            ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decode(22, 2050, '\0').intern(), decode(15, 2072, '\0').intern(),
                                    Double.valueOf(visitPoint.Lat), Double.valueOf(visitPoint.Long),
                                    Integer.valueOf(accuracy));
                        }
                        // Cleared in every case, so the correction runs at most once per arming.
                        correctionPending = false;
                    }
                    // More than 20 s of settling with no fix, no samples and an update still
                    // pending marks the fix as late.
                    if (hasFix != 1 && visitDurationSec > 20L && this.sampleCount == 0 && !lateFix
                            && nextUpdateTime > SystemClock.elapsedRealtime()) {
                        lateFix = true;
                    }
                    // Five samples plus stationary or more than 900 s settles the visit. A
                    // corrected point already carries its own accuracy, so only an uncorrected sum
                    // is divided.
                    if ((stationaryConfirmed || visitDurationSec > 900L) && this.sampleCount >= 5) {
                        if (correctionIndex == -1) {
                            accuracy = (int) (accuracy / sampleWeight);
                        }
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag,
                                Integer.valueOf(3), fromStateTag, Integer.valueOf(state),
                                decode(165, 2087, '\0').intern(), decode(19, 2252, '\0').intern(),
                                Boolean.valueOf(stationaryConfirmed), durationTag, Long.valueOf(visitDurationSec),
                                decode(14, 1800, '\u96cd').intern(), Integer.valueOf(this.sampleCount));
                        settleReason = new StringBuilder()
                                .append(stationaryConfirmed ? decode(7, 2271, '\u9f40').intern() : "")
                                .append(visitDurationSec > 900L ? decode(18, 2278, '\u68df').intern() : "")
                                .append(decode(22, 2296, '\ub534').intern()).append(this.sampleCount).toString();
                        state = 3;
                        nextUpdateTime = SystemClock.elapsedRealtime() + 10000L;
                        if (lastTrackedPoint.Lat > 0.0 && lastTrackedPoint.Long > 0.0) {
                            trackedDistance += (long) greatCircleDistance(lastTrackedPoint, visitPoint);
                        }
                        lastTrackedPoint = visitPoint;
                        if (lateFix) {
                            accuracy = -2;
                        }
                    }
                    // Fewer than five samples settle after more than 60 s once stationary is
                    // confirmed or 900 s have passed. The next update is made due at once.
                    if ((stationaryConfirmed || visitDurationSec > 900L) && visitDurationSec > 60L
                            && this.sampleCount < 5) {
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag,
                                Integer.valueOf(3), fromStateTag, Integer.valueOf(state),
                                decode(199, 2318, '\u01d6').intern(), decode(19, 2252, '\0').intern(),
                                Boolean.valueOf(stationaryConfirmed), durationTag, Long.valueOf(visitDurationSec),
                                decode(14, 1800, '\u96cd').intern(), Integer.valueOf(this.sampleCount));
                        settleReason = new StringBuilder()
                                .append(stationaryConfirmed ? decode(7, 2271, '\u9f40').intern() : "")
                                .append(visitDurationSec > 900L ? decode(18, 2278, '\u68df').intern() : "")
                                .append(decode(22, 2296, '\ub534').intern()).append(this.sampleCount).toString();
                        state = 3;
                        if (this.sampleCount > 0) {
                            nextUpdateTime = SystemClock.elapsedRealtime() - 1000L;
                            accuracy = (int) (accuracy / sampleWeight);
                            if (lastTrackedPoint.Lat > 0.0 && lastTrackedPoint.Long > 0.0) {
                                trackedDistance += (long) greatCircleDistance(lastTrackedPoint, visitPoint);
                            }
                            lastTrackedPoint = visitPoint;
                            if (lateFix) {
                                accuracy = -2;
                            }
                        } else {
                            // With no samples and no accuracy the visit point is cleared. A stored
                            // fix, precise first, then supplies point and accuracy, which replaces
                            // -1 or -2.
                            if (accuracy == 0) {
                                accuracy = -1;
                                visitPoint.Lat = -1000.0;
                                visitPoint.Long = -1000.0;
                            }
                            if (lateFix) {
                                accuracy = -2;
                            }
                            // Without slow fixes fall back to the latest stored fix
                            if (highAccuracyLocations.size() > 0 || lowAccuracyLocations.size() > 0) {
                                if (highAccuracyLocations.size() > 0) {
                                    visitPoint.Lat = highAccuracyLocations.lastElement().getLatitude();
                                    visitPoint.Long = highAccuracyLocations.lastElement().getLongitude();
                                    accuracy = (int) highAccuracyLocations.lastElement().getAccuracy();
                                    highAccuracyLocations.lastElement().getTime();
                                } else if (lowAccuracyLocations.size() > 0
                                        && lowAccuracyLocations.lastElement().getTime() > 0L) {
                                    visitPoint.Lat = lowAccuracyLocations.lastElement().getLatitude();
                                    visitPoint.Long = lowAccuracyLocations.lastElement().getLongitude();
                                    accuracy = (int) lowAccuracyLocations.lastElement().getAccuracy();
                                }
                            }
                        }
                        // With no correction, logs the recent fixes newer than the first sample,
                        // newest first, leaving out indexes 0 and 1.
                        if (state == 3 && correctionIndex == -1) {
                            ArrayList<Location> list = MobilityService.getRecentLocations();
                            String trace = "";
                            for (int index = list.size() - 1; index > 1 && list.get(index).getTime() > firstFixTime; index--) {
                                String withLatitude = new StringBuilder().append(trace)
                                        .append(list.get(index).getLatitude()).append(decode(1, 2517, '\0').intern())
                                        .toString();
                                String withLongitude = new StringBuilder().append(withLatitude)
                                        .append(list.get(index).getLongitude()).append(decode(1, 2517, '\0').intern())
                                        .toString();
                                String withAccuracy = new StringBuilder().append(withLongitude)
                                        .append(list.get(index).getAccuracy()).append(decode(1, 2517, '\0').intern())
                                        .toString();
                                trace = new StringBuilder().append(withAccuracy).append(list.get(index).getTime())
                                        .append(decode(1, 2518, '\0').intern()).toString();
                            }
                            ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decode(22, 2050, '\0').intern(), decode(31, 2519, '\u0394').intern(), trace);
                        }
                        if (lastTrackedPoint.Lat > 0.0 && lastTrackedPoint.Long > 0.0) {
                            trackedDistance += (long) greatCircleDistance(lastTrackedPoint, visitPoint);
                        }
                        lastTrackedPoint = visitPoint;
                        nextUpdateTime = SystemClock.elapsedRealtime() - 1000L;
                    }
                    // Settling that goes more than 1800 s without stationary confirmation gives up
                    // to state 0, resetting the visit and trimming the histories.
                    if (!stationaryConfirmed && visitDurationSec > 1800L) {
                        motionStartTime = SystemClock.elapsedRealtime();
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag,
                                Integer.valueOf(0), fromStateTag, Integer.valueOf(state),
                                decode(121, 2550, '\ua241').intern(), decode(19, 2252, '\0').intern(),
                                Boolean.valueOf(stationaryConfirmed), durationTag, Long.valueOf(visitDurationSec));
                        state = 0;
                        nextUpdateTime = SystemClock.elapsedRealtime() - 1000L;
                        resetVisit();
                        trimHistory();
                    }
                    // Publishes the settled visit point with its start time, using 10 m when the
                    // accuracy is not positive.
                    if (state == 3) {
                        Location visitLocation = new Location(decode(4, 1224, '\u3c14').intern());
                        visitLocation.setLatitude(visitPoint.Lat);
                        visitLocation.setLongitude(visitPoint.Long);
                        visitLocation.setAccuracy(accuracy > 0 ? accuracy : 10.0F);
                        visitLocation.setTime(visitStartTime);
                        Bundle bundle = new Bundle();
                        bundle.putString(decode(4, 1208, '\0').intern(), decode(7, 2671, '\0').intern());
                        visitLocation.setExtras(bundle);
                        MobilityService.publishVisitLocation(visitLocation);
                    }
                    break;
                }
            case 3:
                // Duration counts from settling start, so time spent in state 2 counts toward the
                // 180 s here.
                visitDurationSec = (System.currentTimeMillis() - visitStartTime) / 1000L;
                if (hasFix == 1) {
                    currentDistance = greatCircleDistance(point, visitPoint);
                }
                if (visitDurationSec > 180L) {
                    ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag, Integer.valueOf(5),
                            fromStateTag, Integer.valueOf(state), decode(76, 2678, '\u083a').intern(), durationTag,
                            Long.valueOf(visitDurationSec));
                    state = 5;
                    motionStartTime = SystemClock.elapsedRealtime();
                    trimHistory();
                }
                break;
            case 4:
                visitDurationSec = (System.currentTimeMillis() - visitStartTime) / 1000L;
                if (hasFix == 1) {
                    currentDistance = greatCircleDistance(point, visitPoint);
                    // Returning within 30 m makes the state near; with the 50 m exit in state 5,
                    // fixes between 30 and 50 m do not flip the state back and forth.
                    if (currentDistance < 30.0) {
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag,
                                Integer.valueOf(5), fromStateTag, Integer.valueOf(state),
                                decode(107, 2754, '\0').intern(), decode(14, 1786, '\u9f65').intern(),
                                Integer.valueOf(hasFix), decode(12, 2861, '\0').intern(),
                                Double.valueOf(currentDistance));
                        state = 5;
                    }
                }
                break;
            case 5:
                visitDurationSec = (System.currentTimeMillis() - visitStartTime) / 1000L;
                if (hasFix == 1) {
                    currentDistance = greatCircleDistance(point, visitPoint);
                    // More than 50 m from the visit point makes the state away and clears settled.
                    if (currentDistance > 50.0) {
                        this.settled = 0;
                        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.STATE, stateTag,
                                Integer.valueOf(4), fromStateTag, Integer.valueOf(state),
                                decode(102, 2873, '\ubdcb').intern(), decode(14, 1786, '\u9f65').intern(),
                                Integer.valueOf(hasFix), decode(12, 2861, '\0').intern(),
                                Double.valueOf(currentDistance));
                        state = 4;
                    }
                }
                break;
            default:
                break;
        }
        // Kept for the next call's check in state 1.
        this.lastExternalSignal = externalSignal;
        summary = new StringBuilder().append(summary).append(updateCause).toString();
        summary = new StringBuilder().append(summary).append(decode(3, 57, '\0').intern()).toString();
        // The first valid distance after -1 also becomes previousDistance, so the first approach
        // step is 0.
        if (hasFix == 1 && accuracy >= 0) {
            if (this.distanceFromVisit == -1.0) {
                previousDistance = currentDistance;
                this.distanceFromVisit = currentDistance;
            } else {
                previousDistance = this.distanceFromVisit;
                this.distanceFromVisit = currentDistance;
            }
            roundedDistance = (int) currentDistance;
        } else {
            this.distanceFromVisit = -1.0;
        }
        debugInfo = new StringBuilder().append(debugInfo).append(decode(18, 2975, '\0').intern())
                .append(visitDurationSec).append(separator).toString();
        debugInfo = new StringBuilder().append(debugInfo).append(decode(15, 2993, '\0').intern())
                .append(this.distanceFromVisit).append(separator).toString();
        // Score how steadily the fixes approach the visit point
        if (state != 4 && state != 5 || accuracy < 0) {
            approachScore = 0.0;
        } else {
            // Within 1.5 radii, each precise, stable fix adds its approach step clamped to ±3 m;
            // farther out or without a fix the score decays by 5%. From a previous distance of 30
            // m, fixes at 27, 24, 21 and 18 m give 3, 6, 9 and 12.
            if (this.distanceFromVisit < 3 * visitRadius / 2 && hasFix == 1) {
                if (hasFix == 1 && fixAccuracy < 100.0F && stabilityCount > 0) {
                    double step = previousDistance - this.distanceFromVisit;
                    if (step > 3.0) {
                        step = 3.0;
                    } else if (step < -3.0) {
                        step = -3.0;
                    }
                    approachScore += step;
                }
            } else {
                approachScore = 0.95 * approachScore;
            }
            if (approachScore < -15.0) {
                approachScore = -15.0;
            }
            debugInfo = new StringBuilder().append(debugInfo).append(decode(19, 3008, '\0').intern())
                    .append(approachScore).append(separator).toString();
            // Arrival needs a fix inside the radius and a score above both 7.5 and half the
            // distance. At 21 m a score of 9 is under 10.5; at 18 m, 12 beats 9 and arrival is
            // flagged.
            if (hasFix == 1 && this.distanceFromVisit < visitRadius && approachScore > this.distanceFromVisit / 2.0
                    && approachScore > 7.5) {
                arrivalDetected = 1;
                arrivalReason = 0;
                debugInfo = new StringBuilder().append(debugInfo).append(decode(28, 3027, '\0').intern()).toString();
            } else {
                arrivalDetected = 0;
            }
            // The score is capped at the current distance, so a long approach cannot build a large
            // surplus.
            if (approachScore > this.distanceFromVisit && this.distanceFromVisit != -1.0) {
                approachScore = this.distanceFromVisit;
            }
            if (approachScore == 0.0) {
                arrivalDetected = 0;
            }
        }
        // Marks settled when state came back from away to near more than 180 s into the visit.
        if (this.previousState == 4 && state == 5 && visitDurationSec > 180L) {
            this.settled = 1;
        }
        if ((state == 4 || state == 5) && accuracy >= 0) {
            if (visitDurationSec > 180L) {
                // Reason 1: inside an open arrival window, stable, with a fix within 15 m.
                if (arrivalWindowEnd > SystemClock.elapsedRealtime() && stabilityCount > 0 && hasFix == 1
                        && this.distanceFromVisit < 15.0) {
                    arrivalDetected = 1;
                    arrivalReason = 1;
                    debugInfo = new StringBuilder().append(debugInfo).append(decode(33, 3055, '\0').intern())
                            .toString();
                }
            }
            // Reason 2: a left hint while no arrival window is open.
            if (visitDurationSec > 180L && arrivalWindowEnd == 0L && leftHint) {
                arrivalDetected = 1;
                arrivalReason = 2;
                debugInfo = new StringBuilder().append(debugInfo).append(decode(27, 3088, '\ue820').intern())
                        .toString();
            }
        }
        debugInfo = new StringBuilder().append(debugInfo).append(decode(28, 3115, '\u4c6c').intern())
                .append((arrivalWindowEnd - SystemClock.elapsedRealtime()) / 1000L).append(separator).toString();
        // arrivalReason persists until resetVisit, so the summary repeats the last reason on later
        // calls.
        if (arrivalReason == 2) {
            summary = new StringBuilder().append(summary).append(decode(26, 3143, '\0').intern()).toString();
        } else if (arrivalReason == 1) {
            summary = new StringBuilder().append(summary).append(decode(30, 3169, '\u016a').intern()).toString();
        } else if (arrivalReason == 0) {
            summary = new StringBuilder().append(summary).append(decode(34, 3199, '\0').intern()).toString();
        }
        // Each detection reopens the 10-minute window. The arrival distance and point are captured
        // only if unset and a fix exists.
        if (arrivalDetected == 1) {
            arrivalWindowEnd = SystemClock.elapsedRealtime() + 600000L;
            if (arrivalDistance == -1.0 && hasFix == 1) {
                arrivalDistance = this.distanceFromVisit;
                arrivalPointUpdated = 1;
                arrivalPoint.Lat = point.Lat;
                arrivalPoint.Long = point.Long;
            }
        }
        // A change of more than 10 m moves the arrival point, so 12 m then 25 m updates it, while
        // 20 m would not. A non-positive distance on either side clears the arrival distance.
        if (arrivalDistance > 0.0 && this.distanceFromVisit > 0.0) {
            if (Math.abs(arrivalDistance - this.distanceFromVisit) > 10.0 && hasFix == 1) {
                arrivalDistance = this.distanceFromVisit;
                arrivalPointUpdated = 1;
                arrivalPoint.Lat = point.Lat;
                arrivalPoint.Long = point.Long;
            }
        } else {
            arrivalDistance = -1.0;
        }
        this.previousState = state;
        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(20, 3233, '\u4343').intern(),
                decode(6, 3253, '\0').intern(), updateCause, decode(10, 3259, '\0').intern(),
                Double.valueOf(displacement), decode(10, 3269, '\0').intern(), Boolean.valueOf(locked),
                decode(3, 3279, '\u47b1').intern(), Integer.valueOf(diagnosticCode),
                decode(4, 3282, '\u133e').intern(), Integer.valueOf(diagnosticCount),
                decode(26, 3286, '\u337c').intern(), Integer.valueOf(lowAccuracyLocations.size()),
                decode(27, 3312, '\0').intern(), Integer.valueOf(highAccuracyLocations.size()),
                decode(3, 3339, '\u08b7').intern(), Integer.valueOf(diagnosticFlags),
                decode(3, 3342, '\0').intern(), Integer.valueOf(diagnosticLevel));
    }

    /** Keeps only the newest entry of each history and ignores fixes older than now. */
    public final void trimHistory() {
        if (lowAccuracyLocations.size() > 0) {
            Location location = lowAccuracyLocations.lastElement();
            lowAccuracyLocations.removeAllElements();
            lowAccuracyLocations.add(location);
        }
        if (highAccuracyLocations.size() > 0) {
            Location location = highAccuracyLocations.lastElement();
            highAccuracyLocations.removeAllElements();
            highAccuracyLocations.add(location);
        }
        // The kept entries may predate clearTime, but they still serve as the last entry that new
        // fixes are compared with.
        clearTime = System.currentTimeMillis();
        ServiceLog.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(11, 3345, '\u08f5').intern());
    }

    /**
     * Clears the arrival, distance, level and reason fields of the finished visit. visitPoint,
     * state, accuracy, the sums, the histories and nextUpdateTime stay as they are.
     * lastTrackedPoint now shares the visitPoint object, so distance tracking starts from the old
     * visit.
     */
    private void resetVisit() {
        settled = 0;
        arrivalDetected = 0;
        approachScore = 0.0;
        previousDistance = 0.0;
        currentDistance = 10000.0;
        sampleCount = 0;
        visitDurationSec = 0L;
        startElapsed = 0L;
        auxDistance = -1.0;
        roundedDistance = -1;
        distanceToVisit = -1;
        arrivalWindowEnd = 0L;
        arrivalReason = -1;
        arrivalPointUpdated = 0;
        lateFix = false;
        anchorPoint.Lat = -1000.0;
        anchorPoint.Long = -1000.0;
        candidatePoint.Lat = -1000.0;
        candidatePoint.Long = -1000.0;
        previousLat = -1000.0;
        previousLong = -1000.0;
        largeDisplacement = false;
        lastTrackedPoint = visitPoint;
        trackedDistance = 0L;
        referenceLevel = 0.0;
        levelDelta = 0.0;
        altitude = 0.0;
        savedLevelDelta = 0.0;
        levelChanged = false;
        levelReturned = false;
        startReason = "";
        averageAccuracy = 0;
    }

    /**
     * Goes through greatCircleDistance, so it also overwrites the shared lastDistances.
     */
    public static double distanceBetween(Location location, Location location1) {
        return greatCircleDistance(new Point(location.getLatitude(), location.getLongitude()),
                new Point(location1.getLatitude(), location1.getLongitude()));
    }

    public static double distanceTo(Location location, Point point) {
        return greatCircleDistance(new Point(location.getLatitude(), location.getLongitude()), point);
    }

    // Great-circle distance in meters on a spherical earth
    private static double greatCircleDistance(Point point, Point point1) {
        // Spherical law of cosines. Clamping the cosine to [-1, 1] keeps acos defined when
        // rounding pushes it just outside. Two equator points 1° apart give about 111195 m.
        double lat1 = point.Lat / 180.0 * 3.141592653589793;
        double lat2 = point1.Lat / 180.0 * 3.141592653589793;
        double lon1 = point.Long / 180.0 * 3.141592653589793;
        double lon2 = point1.Long / 180.0 * 3.141592653589793;
        double cosine = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        if (cosine > 1.0) {
            cosine = 1.0;
        }
        double clamped;
        if (cosine < -1.0) {
            clamped = -1.0;
        } else {
            clamped = cosine;
        }
        double arc = Math.acos(clamped) * earthRadius;
        double latDelta = point.Lat - point1.Lat;
        double longDelta = point.Long - point1.Long;
        // Flat estimate at 111120 m per degree, without scaling longitude by latitude. It is
        // stored but not returned.
        double flat = Math.sqrt(latDelta * latDelta + longDelta * longDelta) * 111120.0;
        lastDistances[1] = flat;
        lastDistances[0] = Math.abs(arc);
        // acos returns 0 to π, so the absolute value equals the arc.
        return StrictMath.abs(arc);
    }

    public final int getState() {
        return this.state;
    }

    public final int getArrivalDetected() {
        return arrivalDetected;
    }

    /**
     * Truncates to whole metres; -1 when the last call had no valid distance.
     */
    public final int getDistanceFromVisit() {
        return (int) distanceFromVisit;
    }

    /** Returns 1 once after the arrival point changed, else 0. */
    public final int consumeArrivalPointUpdate() {
        if (arrivalPointUpdated == 1) {
            arrivalPointUpdated = 0;
            return 1;
        }
        return 0;
    }

    /**
     * Negative when the update is already overdue.
     */
    public final long getSecondsToNextUpdate() {
        return (nextUpdateTime - SystemClock.elapsedRealtime()) / 1000L;
    }

    public final int getApproachScore() {
        return (int) approachScore;
    }

    /** Pending updates per hundred seconds since the counter start. */
    public final int getPendingUpdateRate() {
        // A zero interval is raised to 1 to avoid dividing by zero. With 30 pending calls over 600
        // s, integer division gives 30*100/600 = 5.
        long seconds = (SystemClock.elapsedRealtime() - counterStartTime) / 1000L;
        if (seconds == 0L) {
            seconds = 1L;
        }
        return (int) (double) (pendingUpdateCount * 100L / seconds);
    }

    public final double getVisitLatitude() {
        return visitPoint.Lat;
    }

    public final double getVisitLongitude() {
        return visitPoint.Long;
    }

    public final double getArrivalLatitude() {
        return arrivalPoint.Lat;
    }

    public final double getArrivalLongitude() {
        return arrivalPoint.Long;
    }

    public final long getVisitDurationSec() {
        return this.visitDurationSec;
    }

    public final long getVisitStartTime() {
        return this.visitStartTime;
    }

    public final long getFixDelaySec() {
        return this.fixDelaySec;
    }

    public final double getReferenceLevel() {
        return this.referenceLevel;
    }

    public final double getLevelDelta() {
        return this.levelDelta;
    }

    public final boolean isLevelReturned() {
        return this.levelReturned;
    }

    public final boolean hasExternalTrigger() {
        return this.externalTrigger;
    }

    public final boolean hasRecentEvent() {
        return this.recentEvent;
    }

    public final void clearLevelFlags() {
        levelReturned = false;
        levelChanged = false;
    }

    public final void clearExternalTrigger() {
        externalTrigger = false;
    }

    public final void clearRecentEvent() {
        recentEvent = false;
    }

    public final boolean isLevelChanged() {
        return this.levelChanged;
    }

    public final int getAccuracy() {
        return accuracy;
    }

    public final long getSecondsSinceMotionStart() {
        return (SystemClock.elapsedRealtime() - motionStartTime) / 1000L;
    }

    public final int getRoundedDistance() {
        return roundedDistance;
    }

    public final int getDistanceToVisit() {
        return distanceToVisit;
    }

    public final int getArrivalReason() {
        return arrivalReason;
    }

    /** Milliseconds until the next proximity check, never negative. */
    public final long getProximityCheckDelay() {
        long remaining = proximityCheckTime - SystemClock.elapsedRealtime();
        return remaining < 0L ? 0L : remaining;
    }

    /**
     * Static and shared by all instances: 0 after entering moving, 1 after starting to settle, -1
     * once cleared.
     */
    public static int getStateEvent() {
        return stateEvent;
    }

    public static void clearStateEvent() {
        stateEvent = -1;
    }

    public final int getVisitAccuracy() {
        return accuracy;
    }

    public final double getDisplacement() {
        return displacement;
    }

    public final boolean hasLargeDisplacement() {
        return this.largeDisplacement;
    }

    public final long getSecondsSinceStart() {
        return (SystemClock.elapsedRealtime() - startElapsed) / 1000L;
    }

    public final Boolean isLocked() {
        return locked;
    }

    public final long getTrackedDistance() {
        return trackedDistance;
    }

    /**
     * The sums stay as they are; the next first sample in state 2 restarts them because
     * sampleCount is 0.
     */
    public final void clearVisitPoint() {
        visitPoint.Lat = -1000.0;
        visitPoint.Long = -1000.0;
        sampleCount = 0;
    }

    public final Location getRefinedLocation() {
        return this.refinedLocation;
    }

    /**
     * Static, so the new thresholds apply to every instance.
     */
    public static void setThresholds(int distanceThresholdMeters, int idleSecondsLimit) {
        distanceThreshold = distanceThresholdMeters;
        idleSeconds = idleSecondsLimit;
    }

    public final String getStartReason() {
        return this.startReason;
    }

    public final int getAverageAccuracy() {
        return this.averageAccuracy;
    }

    public final String getSettleReason() {
        return this.settleReason;
    }

    public final double getAltitude() {
        return this.altitude;
    }

    public final void setSettleReason(String settleReason) {
        this.settleReason = settleReason;
    }

    public final long getFirstFixTime() {
        return this.firstFixTime;
    }

    public final boolean isCorrectionPending() {
        return this.correctionPending;
    }

    /** Moves the next update to the given delay unless one is already due soon. */
    public final void scheduleUpdate(int seconds) {
        // If nextUpdateTime is now-10 s it moves to now plus the delay; at now+5 s or now-3 s it
        // stays.
        if (nextUpdateTime < SystemClock.elapsedRealtime() - 5000L) {
            nextUpdateTime = SystemClock.elapsedRealtime() + seconds * 1000;
        }
    }

    /**
     * Each output char is the table char at offset plus index, XORed with index times STRING_KEY
     * and with the per-call key; the char cast keeps the low 16 bits. offset plus length must stay
     * within the table.
     */
    private static String decode(int length, int offset, char key) {
        char[] cs = new char[length];
        for (int index = 0; index < length; index++) {
            cs[index] = (char) (int) (encodedStrings[offset + index] ^ index * STRING_KEY ^ key);
        }
        return new String(cs);
    }
}
