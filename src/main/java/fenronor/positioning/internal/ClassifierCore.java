/*
 * Collects four parallel sample queues into time windows, turns each accepted window into a
 * 15-value feature vector, and classifies it. start must run first: it creates every queue, window
 * list, feature, normalizer and classifier object that the other methods use. Callers fill xQueue,
 * yQueue, zQueue and magnitudeQueue in step, and processWindows drains them. The values from
 * magnitudeQueue are treated as increasing times that bound each window. After classification, the
 * listener receives the class probabilities that changed, and the results are logged. reset clears
 * and nulls the buffers, so start is needed again before processing resumes.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.activityclassification.IActivityClassification.Activity;
import fenronor.pd.service.activityclassification.IActivityClassification.ActivityListener;
import fenronor.pd.service.activityclassification.LimitedQueue;
import fenronor.pd.service.activityclassification.SimpleSeriesClassifier;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class ClassifierCore {

    public LimitedQueue<Double> xQueue;

    public LimitedQueue<Double> yQueue;

    public LimitedQueue<Double> zQueue;

    public LimitedQueue<Double> magnitudeQueue;

    private int sampleCount;

    public double lastValue;

    /**
     * Smallest change in a class probability that counts as a change worth reporting; start sets
     * it to 0.01.
     */
    public double changeThreshold;

    private boolean inWindow;

    private int lastActivityId;

    private FeatureNormalizer normalizer;

    /**
     * Last reported probability for each of the five classes.
     */
    private double[] previousValues;

    private double offset;

    private Geometry features;

    private LinkedList<Double> zWindow;

    private LinkedList<Double> yWindow;

    private LinkedList<Double> xWindow;

    private double scratchValue;

    private SeriesClassifier classifier;

    private LinkedList<Double> magnitudeWindow;

    /**
     * 0 means the current window is still open and waiting for samples, 1 means the last window
     * was classified, and -1 means the last window was rejected.
     */
    private int windowState;

    /**
     * Ids 0 to 4 are the ones the reporting loop looks up; id 5 maps to CLASS_0.
     */
    private HashMap<Integer, Activity> activityMap;

    private ActivityListener listener;

    private boolean ready = false;

    public ProbeData currentResult = null;

    public int start(final ActivityListener listener) {
        sampleCount = 0;
        lastValue = -1;
        changeThreshold = 0;
        inWindow = false;
        lastActivityId = -1;

        xQueue = new LimitedQueue();
        yQueue = new LimitedQueue();
        zQueue = new LimitedQueue();
        magnitudeQueue = new LimitedQueue();

        xWindow = new LinkedList();
        yWindow = new LinkedList();
        zWindow = new LinkedList();
        magnitudeWindow = new LinkedList();

        currentResult = new ProbeData();

        offset = 0;
        scratchValue = 0;

        this.features = new Geometry();
        this.normalizer = new Solver();
        classifier = new SimpleSeriesClassifier();
        // The sentinel -10 is far from any probability, so the first classified window reports all
        // five classes.
        previousValues = new double[5];
        for (int i = 0; i < 5; i++) {
            previousValues[i] = -10;
        }

        changeThreshold = 0.01d;
        activityMap = new HashMap();
        activityMap.put(-1, Activity.NONE);
        activityMap.put(0, Activity.CLASS_0);
        activityMap.put(1, Activity.CLASS_1);
        activityMap.put(2, Activity.CLASS_2);
        activityMap.put(3, Activity.CLASS_3);
        activityMap.put(4, Activity.CLASS_4);
        activityMap.put(5, Activity.CLASS_0);

        this.listener = listener;
        xQueue.clear();
        yQueue.clear();
        zQueue.clear();
        magnitudeQueue.clear();

        offset = 0;
        scratchValue = 0;
        // The order of 15 sizes both the feature cache and the normalizer, and it matches the 15
        // cache slots filled in processWindows.
        this.features.order = 15;
        this.features.cache = new double[this.features.order];
        int order = this.features.order;
        normalizer.setOrder(order);

        classifier.init();
        lastActivityId = -1;
        inWindow = false;

        return 1;
    }

    /**
     * Moves one sample from each queue into its window, keeping the four windows the same length.
     */
    private void shiftWindows() {
        xWindow.add(xQueue.poll());
        yWindow.add(yQueue.poll());
        zWindow.add(zQueue.poll());
        magnitudeWindow.add(magnitudeQueue.poll());
    }

    /**
     * Runs until magnitudeQueue is empty, so a single call can cut and classify several windows.
     */
    public void processWindows() throws UnsupportedEncodingException {
        while (magnitudeQueue.size() > 0) {
            int windowSize = magnitudeWindow.size();
            // keep accumulating only while the previous pass ran out of samples mid-window
            if (windowState != 0 || windowSize == 0) {
                // Starts a fresh window seeded with one sample, so the getFirst and getLast calls
                // below never see an empty list.
                xWindow.clear();
                yWindow.clear();
                zWindow.clear();
                magnitudeWindow.clear();
                windowState = 0;
                inWindow = false;
                shiftWindows();
            }
            double windowStart = magnitudeWindow.getFirst();
            double windowLast = magnitudeWindow.getLast();
            boolean windowTooBig = false;
            while (magnitudeQueue.size() > 0) {
                double peekValue = magnitudeQueue.peek();
                // Ends the window when a time lies more than 8 past the window start, more than 1
                // past the previous time, or not after it. With a start of 100.0 and a last time
                // of 105.2, the times 108.5, 106.3 and 105.2 each end the window. The sample that
                // ends it stays queued and seeds the next window.
                if ((peekValue - windowStart > 8.0d) || (((peekValue - windowLast > 1.0d) || (peekValue - windowLast <= 0.0d)))) {
                    windowTooBig = true;
                    break;
                }
                shiftWindows();
                windowLast = magnitudeWindow.getLast();
            }

            boolean windowComplete = false;

            if (windowTooBig) {
                // A window is classified only with at least 160 samples spanning at least 7. For
                // example, 200 samples spanning 7.9 pass, while 150 samples or a span of 6.5 are
                // discarded.
                if (magnitudeWindow.size() < 160 || (magnitudeWindow.getLast() - magnitudeWindow.getFirst()) < 7.0f) {
                    windowComplete = false;
                    inWindow = false;
                    windowState = -1;
                } else {
                    windowComplete = true;
                    inWindow = true;
                    windowState = 1;
                }
            } else {
                // The queue ran dry without a break, so state 0 lets the next call continue
                // filling this window.
                windowComplete = false;
                windowState = 0;
            }
            if (windowComplete) {
                // Read before classify replaces currentResult, so the loop can tell whether the
                // count moved.
                int previousCount = currentResult.count;

                Geometry state = features;
                LinkedList<Double> mags = magnitudeWindow;
                LinkedList<Double> xs = xWindow;
                LinkedList<Double> ys = yWindow;
                LinkedList<Double> zs = zWindow;

                state.xs = new double[xs.size()];
                for (int i = 0; i < state.xs.length; i++) {
                    state.xs[i] = xs.get(i);
                }
                state.ys = new double[ys.size()];
                for (int i = 0; i < state.ys.length; i++) {
                    state.ys[i] = ys.get(i);
                }
                state.scratchE = new double[zs.size()];
                for (int i = 0; i < state.scratchE.length; i++) {
                    state.scratchE[i] = zs.get(i);
                }
                state.zs = new double[mags.size()];
                for (int i = 0; i < state.zs.length; i++) {
                    // Times are scaled by 1000, so 100.25 becomes 100250.
                    state.zs[i] = mags.get(i) * 1000;
                }

                state.bufferI = new SampleStats(state.xs);
                state.bufferJ = new SampleStats(state.ys);
                state.bufferH = new SampleStats(state.scratchE);
                state.count = state.xs.length;

                state.scratchF = Geometry.magnitudes(state.xs, state.ys, state.scratchE);
                state.bufferG = new SampleStats(state.scratchF);
                // Magnitudes of the three axes are centred on their median before feature
                // extraction.
                final double median = state.bufferG.median();
                double[] deviations = new double[state.scratchF.length];
                for (int i = 0; i < deviations.length; i++) {
                    deviations[i] = state.scratchF[i] - median;
                }
                // Indices 0 to 6 of the returned array fill the cache slots below.
                double scratchA[] = state.accumulator.extractFeatures(state.zs, deviations);
                state.cache[0] = scratchA[0];
                state.cache[1] = scratchA[1];
                state.cache[2] = state.bufferI.medianAbsoluteDeviation();
                state.cache[3] = state.bufferJ.medianAbsoluteDeviation();
                state.cache[4] = state.bufferH.median();

                double zsum = 0;
                double xTotal = state.bufferI.mean();
                double yTotal = state.bufferJ.mean();
                double extraTotal = state.bufferH.mean();

                double crossSum = 0;

                for (int i = 0; i < state.count; i++) {
                    crossSum += Math.abs((state.xs[i] - xTotal) * (state.ys[i] - yTotal) * (state.scratchE[i] - extraTotal));
                }
                zsum = crossSum / state.count;

                // This is the mean absolute product of the three centred axes, divided by the
                // square root of the product of their variances. The 1e-10 keeps the division
                // finite when an axis is constant.
                zsum /= Math.sqrt(state.bufferI.variance() * state.bufferJ.variance() * state.bufferH.variance()) + 1e-10;

                state.cache[5] = zsum;
                state.cache[6] = scratchA[2];
                state.cache[7] = state.bufferH.medianAbsoluteDeviation();

                // root mean square of the third axis
                SampleStats zStats = state.bufferH;
                double sumSquares = 0;
                for (double value : zStats.values) {
                    sumSquares += value * value;
                }
                state.cache[8] = Math.sqrt(sumSquares / zStats.count);

                state.cache[9] = state.bufferJ.median();
                state.cache[10] = scratchA[3];
                state.cache[11] = scratchA[4];
                state.cache[12] = scratchA[5];
                state.cache[13] = state.bufferI.median();
                state.cache[14] = scratchA[6];
                // Slots 0 to 14 are normalized in this fixed order, so moving a feature changes
                // the classifier input.
                double[] normalized = normalizer.process(state.cache);

                final double startTime = magnitudeWindow.getFirst();
                final double endTime = magnitudeWindow.getLast();
                currentResult = classifier.classify(normalized, startTime, endTime);
                final int count = currentResult.count;
                final double[] activityValues = classifier.getProbabilities();
                final List<Pair<Activity, Double>> transitions = new ArrayList();
                currentResult.samples = activityValues;
                for (int i = 0; i < 5; i++) {
                    // A class is reported when its probability moved by at least 0.01 since it was
                    // last reported; if the result count changed, all five are reported. Going
                    // from 0.300 to 0.305 is skipped unless the count changed.
                    boolean changed = (Math.abs(previousValues[i] - activityValues[i]) >= changeThreshold) ? true : false;
                    if (!changed && (previousCount == count)) {
                        continue;
                    }
                    transitions.add(new Pair(activityMap.get(i), activityValues[i]));
                    previousValues[i] = activityValues[i];
                }
                // The listener is called only for a non-negative count and when at least one class
                // changed.
                if (count >= 0 && transitions.size() > 0) {
                    listener.onActivitiesChanged(transitions);
                }
                lastActivityId = currentResult.type;

                // Both bounds are scaled by 1000 and truncated, so 12.3456 gives 12345.
                final String scale = ((long) (startTime * 1000)) + unscrambleString("").intern() + ((long) (endTime * 1000));

                // Six entries are logged per window: the time range, the feature vector, the
                // samples, the weights, the mapped type and the count.
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, unscrambleString("").intern(), scale);

                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, unscrambleString("").intern(), formatArray(state.cache));

                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, unscrambleString("").intern(), currentResult.encodeSamples());

                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, unscrambleString("").intern(), currentResult.encodeWeights());

                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, unscrambleString("").intern(), activityMap.get(currentResult.type));

                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, unscrambleString("").intern(), count);
            }
        }
    }

    /**
     * Appends the same separator after every value; a null array gives an empty string.
     */
    private static String formatArray(final double[] values) {
        String packedArray = "";
        if (values != null) {
            for (double d : values) {
                packedArray += d + unscrambleString("").intern();
            }
        } else {
            return "";
        }

        return packedArray;
    }

    public void reset() {
        features.reset();
        // The null check on xQueue guards the buffer clearing. After the buffers are nulled, start
        // must run before processWindows or shiftWindows is called again.
        if (xQueue != null) {
            xQueue.clear();
            yQueue.clear();
            zQueue.clear();
            magnitudeQueue.clear();
            xWindow.clear();
            yWindow.clear();
            zWindow.clear();
            magnitudeWindow.clear();
            xQueue = null;
            yQueue = null;
            zQueue = null;
            magnitudeQueue = null;
            xWindow = null;
            yWindow = null;
            zWindow = null;
            magnitudeWindow = null;
        }
    }

    static private int BLOCK_SIZE = 2;

    static private char keyW = '\u2510';

    static private char keyC = '\u65fa';

    static private char keyD = '\u73e3';

    static private char keyZ = '\u19c1';

    /**
     * Deciphers the input two characters at a time with the four key characters. The input length
     * must be even, or p[i+1] runs past the end.
     */
    private static String unscrambleString(String in)
    {
        char[] p = in.toCharArray();
        char[] inBlock = new char[BLOCK_SIZE];
        char[] outBlock = new char[p.length];
        for (int i = 0; i < p.length; i+= BLOCK_SIZE)
        {
            inBlock[0] = p[i+0];
            inBlock[1] = p[i+1];

            BlockDecipher.decipherBlock(inBlock, keyW, keyC, keyD, keyZ);

            outBlock[i+0] = inBlock[0];
            outBlock[i+1] = inBlock[1];
        }
        // the first decoded char holds the string length
        int len = (int) outBlock[0];
        // Returns len characters after the length character, so a six-character input whose first
        // decoded character is 3 yields decoded characters 1 to 3.
        String outStr = new String(outBlock, 1, len);
        return outStr;
    }

}
