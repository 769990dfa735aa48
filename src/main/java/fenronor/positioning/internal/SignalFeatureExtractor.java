/*
 * Turns a sampled curve, given as parallel time and value arrays, into 13 summary numbers about
 * its peaks and troughs. extractFeatures copies the arrays into static fields that every helper
 * reads. It finds local maxima and minima from sign changes of successive differences, then runs
 * buildEnvelope four times to find each extremum's bases on both sides. From those bases it
 * derives each peak's prominence, each trough's depth and the widths at half those levels. It then
 * fills the result array from SampleStats summaries and threshold tallies, and reset clears the
 * per-call lists at the start of each call.
 */
package fenronor.positioning.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An instance can be reused across calls, but the sample arrays live in static fields, so every
 * instance sees whichever arrays the latest extractFeatures call stored.
 */
final class SignalFeatureExtractor {
    private static int counter = 0;
    private static long xorKey = -109597186575813691L;
    private static int mirrorCounter = 1;

    /**
     * Filled by extractFeatures with copies of its arguments; every index list in this class
     * points into these arrays.
     */
    private static double[] times;
    private static double[] values;

    /**
     * Number of samples, equal to the length of values.
     */
    private int count;

    /**
     * A new thirteen-slot array is made on each call, so an array returned earlier is not
     * overwritten by a later call.
     */
    private double[] results = null;

    /**
     * Sample indices of local maxima and minima, left to right; on a flat top or bottom the index
     * is the last sample of the flat run, because it is where the step that leaves the run starts.
     */
    List<Integer> upIndices = new ArrayList<>();
    List<Integer> downIndices = new ArrayList<>();

    /**
     * Holds index 0, every maximum and minimum in order, and the last index, giving the envelope
     * scans fixed end points.
     */
    List<Integer> extremaIndices = new ArrayList<>();
    /**
     * Per maximum, index of its base on the left (leftStart) and on the right (leftEnd), as found
     * by buildEnvelope.
     */
    List<Integer> leftStartIndices = new ArrayList<>();
    List<Integer> leftEndIndices = new ArrayList<>();

    /**
     * The same left and right bases for each minimum, found on the negated signal.
     */
    List<Integer> peakLeftIndices = new ArrayList<>();
    List<Integer> peakRightIndices = new ArrayList<>();
    /**
     * Per maximum, the bounds at which the half-level search stops on the left and on the right.
     */
    List<Integer> valleyLeftIndices = new ArrayList<>();
    List<Integer> valleyRightIndices = new ArrayList<>();
    /**
     * Per minimum, the matching left and right search bounds.
     */
    List<Integer> lowIndices = new ArrayList<>();
    List<Integer> highIndices = new ArrayList<>();

    /**
     * upAmplitudes holds, per maximum, the value at the higher of its two bases; downAmplitudes
     * holds, per minimum, the value at the lower of its two bounding highs.
     */
    List<Double> upAmplitudes = new ArrayList<>();
    List<Double> downAmplitudes = new ArrayList<>();
    /**
     * Prominence of each maximum (value minus reference) and depth of each minimum (reference
     * minus value); for example, a peak of 10 with bases 2 and 4 has reference 4 and level 6.
     */
    List<Double> upLevels = new ArrayList<>();
    List<Double> downLevels = new ArrayList<>();

    /**
     * Width, in time units, at the half level of each maximum (left) and each minimum (right).
     */
    List<Double> leftSpans = new ArrayList<>();
    List<Double> rightSpans = new ArrayList<>();
    /**
     * Value and time of each maximum or minimum, in the same order as upIndices and downIndices.
     */
    List<Double> upValues = new ArrayList<>();
    List<Double> downValues = new ArrayList<>();
    List<Double> upBaselines = new ArrayList<>();
    List<Double> downBaselines = new ArrayList<>();

    public SignalFeatureExtractor() {}

    /**
     * Empties every per-call list so extrema and features from an earlier signal do not mix with
     * the new one; extractFeatures calls it before detecting extrema.
     */
    protected final void reset() {
        int step = counter;
        mirrorCounter = (107 + step) % 128;
        this.upIndices.clear();
        this.downIndices.clear();
        this.extremaIndices.clear();
        this.peakLeftIndices.clear();
        this.peakRightIndices.clear();
        this.leftStartIndices.clear();
        this.leftEndIndices.clear();
        this.valleyLeftIndices.clear();
        this.valleyRightIndices.clear();
        this.lowIndices.clear();
        this.highIndices.clear();
        this.upLevels.clear();
        this.downLevels.clear();
        this.upAmplitudes.clear();
        this.downAmplitudes.clear();
        this.leftSpans.clear();
        this.rightSpans.clear();
        this.upValues.clear();
        this.downValues.clear();
        this.upBaselines.clear();
        this.downBaselines.clear();

        step = mirrorCounter;
        counter = (61 + step) % 128;
        if ((step + 61) % 2 != 1) {
            return;
        }
        ((SignalFeatureExtractor) null).superHashCode();
    }

    /**
     * Returns a new ArrayList with the same elements, so buildEnvelope can reverse or store the
     * copy without changing the list it came from.
     */
    private static List<Integer> copyList(List<Integer> list) {
        List<Integer> result = new ArrayList<>(list.size());
        Iterator<Integer> it = list.iterator();
        int step = mirrorCounter;
        counter = (step + 11) % 128;

        while (it.hasNext()) {
            result.add(it.next());
        }

        step = mirrorCounter;
        counter = (step + 63) % 128;
        if ((step + 63) % 2 != 0) {
            int divisor = 0;
            int trap = 63 / divisor;
        }

        return result;
    }

    /**
     * Tallies entries strictly greater than threshold; entries equal to or below it add nothing.
     * Callers use it for counts such as prominences above 2 or 10.
     */
    private static int countBelow(List<Double> list, double threshold) {
        int value;

        int step = mirrorCounter;
        counter = (step + 17) % 128;
        Iterator<Double> it;
        if ((step + 17) % 2 == 0) {
            it = list.iterator();
            value = 0;
        } else {
            it = list.iterator();
            value = 1;
        }

        while (it.hasNext()) {
            Double next = it.next();
            if (next > threshold) {
                step = counter;
                mirrorCounter = (91 + step) % 128;
                if ((step + 91) % 2 == 0) {
                    value += 64;
                    continue;
                }
                ++value;
            }
        }

        return value;
    }

    /**
     * Element by element, takes the larger of the sample values at each pair of indices. The lists
     * pair up by position, so lists of different lengths raise IllegalArgumentException.
     */
    private static List<Double> maxOfPairs(List<Integer> list1, List<Integer> list2) {
        int step = counter;
        mirrorCounter = (step + 3) % 128;

        if ((step + 3) % 2 == 0) {
            int size1 = list1.size();
            int size2 = list2.size();
            int trap = ((Object[]) null).length;
            if (size1 != size2) {
                throw new IllegalArgumentException(decryptString("").intern());
            }
        } else if (list1.size() != list2.size()) {
            throw new IllegalArgumentException(decryptString("").intern());
        }

        List<Double> result = new ArrayList<>(list1.size());

        for (int i = 0; i < list1.size(); ++i) {
            double val = Math.max(values[list1.get(i)], values[list2.get(i)]);
            result.add(val);
        }

        step = mirrorCounter;
        counter = (67 + step) % 128;
        if ((step + 67) % 2 != 0) {
            ((SignalFeatureExtractor) null).superHashCode();
            return result;
        }

        return result;
    }

    /**
     * Works like maxOfPairs but keeps the smaller value of each pair, with the same equal-length
     * rule.
     */
    private static List<Double> minOfPairs(List<Integer> list1, List<Integer> list2) {
        int step = mirrorCounter;
        counter = (step + 101) % 128;

        if (list1.size() != list2.size()) {
            throw new IllegalArgumentException(decryptString("").intern());
        } else {
            List<Double> result = new ArrayList<>(list1.size());

            for (int i = 0; i < list1.size(); ++i) {
                step = counter;
                mirrorCounter = (step + 101) % 128;

                double val = Math.min(values[list1.get(i)], values[list2.get(i)]);
                result.add(val);
            }

            return result;
        }
    }

    /**
     * For each extremum in upIndices (upper) or downIndices (lower), finds its base on one side
     * with a monotonic stack over extremaIndices. A right-side pass reverses both lists so the
     * same left-to-right scan works, and a lower pass negates values so minima behave as maxima.
     */
    private void buildEnvelope(boolean left, boolean upper) {
        int step = mirrorCounter;
        counter = (65 + step) % 128;

        List<Integer> source;
        if ((step + 65) % 2 != 0) {
            ((SignalFeatureExtractor) null).superHashCode();
            source = upper ? copyList(this.upIndices) : copyList(this.downIndices);
        } else {
            source = upper ? copyList(this.upIndices) : copyList(this.downIndices);
        }

        List<Integer> extrema = copyList(this.extremaIndices);
        if (!left) {
            step = counter;
            mirrorCounter = (5 + step) % 128;
            if ((step + 5) % 2 == 0) {
                Collections.reverse(source);
                Collections.reverse(extrema);
                ((SignalFeatureExtractor) null).superHashCode();
            } else {
                Collections.reverse(source);
                Collections.reverse(extrema);
            }
        }

        // Both lists are indexed like source. baseline keeps the lowest point found when
        // equal-height extrema are also popped, and comparison keeps the one found when only
        // strictly lower extrema are popped.
        List<Integer> baselineResults = new ArrayList<>();
        List<Integer> comparisonResults = new ArrayList<>();

        // Parallel stack columns: the height of a pending extremum, the lowest value seen since it
        // (negated when lower) and that value's index.
        List<Double> stack1 = new ArrayList<>();
        List<Double> stack2 = new ArrayList<>();
        List<Integer> stack3 = new ArrayList<>();

        // Sentinel that stands for "no lower value seen yet".
        double lastValue = -1.7976931348623157E308;
        int top = -1;
        int basePtr = 0;
        int scanPtr = 0;
        int extPtr = 0;
        int lastIdx = 0;

        while (basePtr < source.size()) {
            // Skip extrema that are not part of the source list, dropping dominated stack entries
            for (; extrema.get(extPtr) != source.get(scanPtr); extPtr++) {
                lastIdx = extrema.get(extPtr);
                lastValue = values[lastIdx];
                if (!upper) {
                    lastValue = -lastValue;
                }

                while (top >= 0 && stack2.get(top) > lastValue) {
                    --top;
                }
            }

            double current = values[extrema.get(extPtr)];
            if (!upper) {
                step = mirrorCounter;
                counter = (41 + step) % 128;
                current = -current;
            }

            // Pops pending extrema lower than the current one, and the lowest value stored beneath
            // them becomes the running minimum, because a lower peak cannot bound the base of a
            // higher one.
            for (; top >= 0; --top) {
                step = mirrorCounter;
                counter = (45 + step) % 128;
                if (!(stack1.get(top) < current)) {
                    break;
                }
                step = mirrorCounter;
                counter = (117 + step) % 128;
                if ((117 + step) % 2 != 0) {
                    double candidate = stack2.get(top);
                    ((SignalFeatureExtractor) null).superHashCode();
                    if (!(candidate < lastValue)) {
                        continue;
                    }
                } else if (!(stack2.get(top) < lastValue)) {
                    continue;
                }

                lastValue = stack2.get(top);
                lastIdx = stack3.get(top);
            }

            // This second pass also pops extrema of equal height, letting the base reach past an
            // equal peak; only bestIdx records that extension, while lastIdx does not.
            int bestIdx = lastIdx;
            for (; top >= 0; --top) {
                if (!(stack1.get(top) <= current)) {
                    break;
                }
                step = counter;
                mirrorCounter = (21 + step) % 128;
                if ((21 + step) % 2 == 0) {
                    double candidate = stack2.get(top);
                    int trap = ((Object[]) null).length;
                    if (!(candidate < lastValue)) {
                        continue;
                    }
                } else if (!(stack2.get(top) < lastValue)) {
                    continue;
                }

                lastValue = stack2.get(top);
                bestIdx = stack3.get(top);
                step = mirrorCounter;
                counter = (71 + step) % 128;
            }

            // Pushes the current extremum so later, higher extrema can see the minimum reachable
            // through it.
            ++top;
            stack1.add(top, current);
            stack2.add(top, lastValue);
            stack3.add(top, bestIdx);
            // A result is recorded only when the scanned extremum is the next entry of source.
            if (extrema.get(extPtr) == source.get(basePtr)) {
                baselineResults.add(basePtr, bestIdx);
                comparisonResults.add(basePtr, lastIdx);
                ++basePtr;
            }

            ++extPtr;
            ++scanPtr;
            lastIdx = bestIdx;
        }

        // Right-side results are reversed back so that position i again lines up with upIndices or
        // downIndices.
        if (upper) {
            step = mirrorCounter;
            counter = (7 + step) % 128;
            if (left) {
                this.leftStartIndices = copyList(baselineResults);
                this.valleyLeftIndices = copyList(comparisonResults);
                return;
            }
            this.leftEndIndices = copyList(baselineResults);
            this.valleyRightIndices = copyList(comparisonResults);
            Collections.reverse(this.leftEndIndices);
            Collections.reverse(this.valleyRightIndices);
            return;
        }
        if (left) {
            step = mirrorCounter;
            counter = (75 + step) % 128;
            if ((step + 75) % 2 != 0) {
                this.peakLeftIndices = copyList(baselineResults);
                this.lowIndices = copyList(comparisonResults);
                ((SignalFeatureExtractor) null).superHashCode();
                return;
            }
            this.peakLeftIndices = copyList(baselineResults);
            this.lowIndices = copyList(comparisonResults);
            return;
        }
        this.peakRightIndices = copyList(baselineResults);
        this.highIndices = copyList(comparisonResults);
        Collections.reverse(this.peakRightIndices);
        Collections.reverse(this.highIndices);
    }

    /**
     * For each maximum, halfLevel is the midpoint between its value and its reference in
     * upAmplitudes. The scan walks outward until a sample is at or below that level or passes the
     * bound, then interpolates the crossing time linearly. For example, times 1 and 2 with values
     * 5 and 9 and halfLevel 7 give 1 + 1 × 2/4 = 1.5.
     */
    private void computeLeftSpans() {
        int step;
        for (int i = 0; i < this.upIndices.size(); ++i) {
            int maxIndex = this.upIndices.get(i);
            double peak = values[maxIndex] + this.upAmplitudes.get(i);
            double halfLevel = peak / 2.0D;
            int leftValleyIdx = this.valleyLeftIndices.get(i);
            int leftCrossIdx = maxIndex;

            while (leftCrossIdx >= leftValleyIdx && values[leftCrossIdx] > halfLevel) {
                --leftCrossIdx;
            }
            double leftBaseline;
            // Passing the bound without a crossing falls back to the time at the bound.
            if (leftCrossIdx < leftValleyIdx) {
                leftBaseline = times[leftValleyIdx];
            } else {
                leftBaseline = times[leftCrossIdx] + (times[leftCrossIdx + 1] - times[leftCrossIdx])
                        * (halfLevel - values[leftCrossIdx])
                        / (values[leftCrossIdx + 1] - values[leftCrossIdx]);
                step = counter;
                mirrorCounter = (63 + step) % 128;
            }

            int rightValleyIdx = this.valleyRightIndices.get(i);
            int rightCrossIdx = maxIndex;

            while (rightCrossIdx <= rightValleyIdx && values[rightCrossIdx] > halfLevel) {
                step = counter;
                mirrorCounter = (17 + step) % 128;
                ++rightCrossIdx;
            }

            double rightBaseline;
            if (rightCrossIdx > rightValleyIdx) {
                step = counter;
                mirrorCounter = (27 + step) % 128;
                rightBaseline = times[rightValleyIdx];
                if ((27 + step) % 2 == 0) {
                    int trap = ((Object[]) null).length;
                }
                step = mirrorCounter;
                counter = (117 + step) % 128;
            } else {
                rightBaseline = times[rightCrossIdx] + (times[rightCrossIdx - 1] - times[rightCrossIdx])
                        * (halfLevel - values[rightCrossIdx])
                        / (values[rightCrossIdx - 1] - values[rightCrossIdx]);
            }

            // Width at half prominence, measured from the left crossing to the right crossing.
            double width = rightBaseline - leftBaseline;
            this.leftSpans.add(i, width);
        }

        step = counter;
        mirrorCounter = (49 + step) % 128;
    }

    /**
     * Mirrors computeLeftSpans for minima: the scan continues while samples stay below the
     * midpoint between the minimum and its reference in downAmplitudes, within the bounds given by
     * lowIndices and highIndices.
     */
    private void computeRightSpans() {
        int step;
        for (int i = 0; i < this.downIndices.size(); ++i) {
            step = counter;
            mirrorCounter = (47 + step) % 128;

            int minIndex = this.downIndices.get(i);
            double trough = values[minIndex] + this.downAmplitudes.get(i);
            double halfLevel = trough / 2.0D;
            int leftLowIdx = this.lowIndices.get(i);
            int leftCrossIdx = minIndex;

            while (leftCrossIdx >= leftLowIdx) {
                step = mirrorCounter;
                counter = (91 + step) % 128;
                if (!(values[leftCrossIdx] < halfLevel)) {
                    break;
                }

                step = mirrorCounter;
                counter = (63 + step) % 128;
                --leftCrossIdx;
                step = counter;
                mirrorCounter = (61 + step) % 128;
            }

            double leftBaseline = leftCrossIdx < leftLowIdx
                    ? times[leftLowIdx]
                    : times[leftCrossIdx] + (times[leftCrossIdx + 1] - times[leftCrossIdx])
                    * (halfLevel - values[leftCrossIdx])
                    / (values[leftCrossIdx + 1] - values[leftCrossIdx]);
            int rightHighIdx = this.highIndices.get(i);
            int rightCrossIdx = minIndex;

            for (; rightCrossIdx <= rightHighIdx; ++rightCrossIdx) {
                step = counter;
                mirrorCounter = (9 + step) % 128;
                if ((step + 9) % 2 == 0) {
                    double value = values[rightCrossIdx];
                    int trap = ((Object[]) null).length;
                    if (!(value < halfLevel)) {
                        break;
                    }
                } else if (!(values[rightCrossIdx] < halfLevel)) {
                    break;
                }
            }

            double rightBaseline = rightCrossIdx > rightHighIdx
                    ? times[rightHighIdx]
                    : times[rightCrossIdx] + (times[rightCrossIdx - 1] - times[rightCrossIdx])
                    * (halfLevel - values[rightCrossIdx])
                    / (values[rightCrossIdx - 1] - values[rightCrossIdx]);
            double width = rightBaseline - leftBaseline;
            this.rightSpans.add(i, width);
        }

    }

    /**
     * Records each maximum's and minimum's value, time and level. The levels use the references
     * set by maxOfPairs and minOfPairs, so this must run after them.
     */
    private void fillSlopes() {
        int step = counter;
        mirrorCounter = (107 + step) % 128;

        int i;
        for (i = 0; i < this.upIndices.size(); ++i) {
            double value = values[(Integer) this.upIndices.get(i)];
            double baseline = times[(Integer) this.upIndices.get(i)];
            double level = value - this.upAmplitudes.get(i);
            this.upValues.add(i, value);
            this.upBaselines.add(i, baseline);
            this.upLevels.add(i, level);
        }

        for (i = 0; i < this.downIndices.size(); ++i) {
            step = mirrorCounter;
            counter = (89 + step) % 128;

            double value = values[(Integer) this.downIndices.get(i)];
            double baseline = times[(Integer) this.downIndices.get(i)];
            double level = (Double) this.downAmplitudes.get(i) - value;
            this.downValues.add(i, value);
            this.downBaselines.add(i, baseline);
            this.downLevels.add(i, level);
        }

    }

    /**
     * t and x are read at the same indices, so t must be at least as long as x. Both are cloned,
     * so later changes by the caller do not affect this call.
     */
    public final double[] extractFeatures(double[] t, double[] x) {
        values = x.clone();
        times = t.clone();
        this.count = values.length;
        this.results = new double[13];
        this.reset();
        List<Integer> direction = new LinkedList<>();
        List<Integer> positions = new LinkedList<>();
        int step;

        // Records the direction and start index of each nonzero step; flat steps are dropped, so a
        // plateau does not split an extremum.
        for (int i = 1; i < this.count; ++i) {
            int dir = 0;
            double deltaX = values[i] - values[i - 1];
            if (deltaX > 0.0D) {
                dir = 1;
            } else if (deltaX < 0.0D) {
                step = mirrorCounter;
                counter = (123 + step) % 128;

                dir = -1;
            }

            boolean changed;
            if (dir != 0) {
                changed = true;
            } else {
                changed = false;
            }

            if (changed) {
                direction.add(dir);
                positions.add(i - 1);
                step = counter;
                mirrorCounter = (25 + step) % 128;
            }
        }

        this.extremaIndices.add(0);

        // A direction drop from +1 to -1 marks a maximum and a rise from -1 to +1 marks a minimum,
        // at the start of the later step. For example, values 1, 3, 2 give a +1 step at 0 and a -1
        // step at 1, so index 1 is a maximum.
        for (int i = 1; i < direction.size(); ++i) {
            step = mirrorCounter;
            counter = (31 + step) % 128;

            double prevDir = direction.get(i) - direction.get(i - 1);
            if (prevDir < 0.0D) {
                step = counter;
                mirrorCounter = (123 + step) % 128;

                this.upIndices.add(positions.get(i));
                this.extremaIndices.add(positions.get(i));
            } else if (prevDir > 0.0D) {
                step = counter;
                mirrorCounter = (21 + step) % 128;
                if ((21 + step) % 2 == 0) {
                    this.downIndices.add(positions.get(i));
                    this.extremaIndices.add(positions.get(i));
                    int trap = ((Object[]) null).length;
                } else {
                    this.downIndices.add(positions.get(i));
                    this.extremaIndices.add(positions.get(i));
                }
            }
        }

        // Drops a duplicated leading index 0.
        if (this.extremaIndices.size() > 1 && this.extremaIndices.get(0).equals(this.extremaIndices.get(1))) {
            this.extremaIndices.remove(0);
            step = mirrorCounter;
            counter = (97 + step) % 128;
        }

        // Appends the last sample so the envelope scans have an end point on the right.
        if ((Integer) this.extremaIndices.get(this.extremaIndices.size() - 1) != this.count - 1) {
            step = mirrorCounter;
            counter = (81 + step) % 128;

            this.extremaIndices.add(this.count - 1);
        }

        // Finds left and right bases for maxima, then for minima; every later step reads these
        // lists.
        this.buildEnvelope(true, true);
        this.buildEnvelope(false, true);
        this.buildEnvelope(true, false);
        this.buildEnvelope(false, false);
        // Must follow all four envelope passes, because the bases from both sides are paired by
        // position here.
        this.upAmplitudes = maxOfPairs(this.leftStartIndices, this.leftEndIndices);
        this.downAmplitudes = minOfPairs(this.peakLeftIndices, this.peakRightIndices);
        this.computeLeftSpans();
        this.computeRightSpans();
        this.fillSlopes();
        SampleStats downStats = new SampleStats(this.downLevels);
        SampleStats rightStats = new SampleStats(this.rightSpans);
        SampleStats upStats = new SampleStats(this.upLevels);
        SampleStats leftStats = new SampleStats(this.leftSpans);
        // Slot 0 is the spread (square root of variance) of trough depths, slots 1 and 2 are the
        // mean and median trough width, and slot 3 is the spread of peak widths.
        double feature = Math.sqrt(downStats.variance());
        this.results[0] = feature;
        feature = rightStats.mean();
        this.results[1] = feature;
        feature = rightStats.median();
        this.results[2] = feature;
        feature = Math.sqrt(leftStats.variance());
        this.results[3] = feature;
        // Slots 4 and 6 count prominences above 2 and 10, and slots 7 and 8 count peak and trough
        // values above 0.1.
        feature = (double) countBelow(this.upLevels, 2.0D);
        this.results[4] = feature;
        feature = downStats.median();
        this.results[5] = feature;
        feature = (double) countBelow(this.upLevels, 10.0D);
        this.results[6] = feature;
        feature = (double) countBelow(this.upValues, 0.1D);
        this.results[7] = feature;
        feature = (double) countBelow(this.downValues, 0.1D);
        this.results[8] = feature;
        feature = leftStats.median();
        this.results[9] = feature;
        // Slot 10 is the largest prominence, read as the last entry of the ascending sorted array;
        // an empty set gives NaN.
        if (upStats.sorted) {
            Arrays.sort(upStats.values);
        }

        feature = upStats.count == 0 ? Double.NaN : upStats.values[upStats.count - 1];
        this.results[10] = feature;
        // Slots 11 and 12 count trough depths above 2 and 10.
        feature = (double) countBelow(this.downLevels, 2.0D);
        this.results[11] = feature;
        feature = (double) countBelow(this.downLevels, 10.0D);
        this.results[12] = feature;
        return this.results;
    }

    /**
     * Builds a string from a coded one: the first char is a key, and each later char at position i
     * is XORed with i times that key and with xorKey.
     */
    private static String decryptString(String obfuscated) {
        Object source = obfuscated;
        int step = counter;
        mirrorCounter = (81 + step) % 128;

        if (obfuscated != null) {
            source = obfuscated.toCharArray();
            step = counter;
            mirrorCounter = (105 + step) % 128;
        }

        char[] obfChars = (char[]) source;
        char key = obfChars[0];
        char[] result = new char[obfChars.length - 1];

        for (int i = 1; i < obfChars.length; ++i) {
            result[i - 1] = (char) (int) (obfChars[i] ^ i * key ^ xorKey);
        }

        String decoded = new String(result);
        step = mirrorCounter;
        counter = (59 + step) % 128;
        if ((59 + step) % 2 != 0) {
            int trap = ((Object[]) null).length;
        }

        return decoded;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
