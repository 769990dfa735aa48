/*
 * Wraps a ClassifierCore engine behind the activity classification interface and turns its public
 * fields into short text descriptions. start stores the listener, substituting a listener that
 * ignores results when given null, and starts the engine only on the first call. It returns 1 on
 * that first call and 0 on later ones. Every describe method returns an empty string until start
 * has run, then formats values such as primaryActivity, confidence, activityValues or
 * probabilityValues as truncated integer percentages.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.activityclassification.IActivityClassification;

import android.util.Pair;

import java.util.HashMap;
import java.util.List;

public final class ActivityClassificationImpl implements IActivityClassification {

    /**
     * Shared listener that discards results, installed when start receives null so later calls on
     * the listener need no null check.
     */
    private static final ActivityListener noOpListener = new ActivityListener() {

        @Override
        public final void onActivitiesChanged(final List<Pair<Activity, Double>> result) {
            // do nothing
        }
    };

    private ActivityListener listener = noOpListener;

    public ClassifierCore engine = new ClassifierCore();

    public boolean started = false;

    public double[] activityValues = null;

    public double[] probabilityValues = null;

    public int activityId = -1;

    public Activity primaryActivity = Activity.NONE;

    public Activity secondaryActivity = Activity.NONE;

    public double confidence = 0;

    public double previousConfidence = 0;

    public double score = 0;

    public HashMap<Integer, Activity> activityMap = new HashMap();

    /**
     * Maps class ids -1 to 5 to Activity values; ids 4 and 5 both map to CLASS_4.
     */
    public ActivityClassificationImpl() {
        activityMap.put(-1, Activity.NONE);
        activityMap.put(0, Activity.CLASS_0);
        activityMap.put(1, Activity.CLASS_1);
        activityMap.put(2, Activity.CLASS_2);
        activityMap.put(3, Activity.CLASS_3);
        activityMap.put(4, Activity.CLASS_4);
        activityMap.put(5, Activity.CLASS_4);
    }

    @Override
    public int start(final ActivityListener listener) {
        // The listener is replaced on every call, but the engine only receives the listener passed
        // on the first call, so later calls change this field without changing what the engine
        // notifies.
        this.listener = listener;
        if (this.listener == null) {
            this.listener = noOpListener;
        }

        if (started) {
            return 0;
        } else {
            engine.start(this.listener);
            started = true;
            return 1;
        }
    }

    @Override
    public String describeState() {
        if (!started) return "";
        String nfo = "";
        nfo += unscrambleString("").intern() + 0 + unscrambleString("").intern();
        nfo += unscrambleString("").intern() + 0 + unscrambleString("").intern();
        return nfo;
    }

    @Override
    public String describeActivity() {
        if (!started) {
            return "";
        }
        String nfo = "";
        nfo += primaryActivity.name();
        // Confidence is scaled to a percentage and truncated toward zero, so 0.876 gives 87.
        nfo += unscrambleString("").intern() + (int) (100 * confidence) + unscrambleString("").intern();
        return nfo;
    }

    @Override
    public String describeActivityValues() {
        String nfo = "";
        if (started) {
            if (activityValues == null) {
                return "";
            }
            for (final double i : activityValues) {
                // Each value is scaled by 100 and truncated, so 0.456 gives 45 and -0.456 gives
                // -45.
                nfo += ((int) (i * 100)) + unscrambleString("").intern();
            }
        } else {
            return "";
        }
        return nfo;
    }

    @Override
    public String describeProbabilities() {
        int i;
        String nfo = "";
        if (!started) return "";
        if (probabilityValues == null) {
            return "";
        }
        for (i = 0; i < probabilityValues.length; ++i) {
            nfo = nfo + (int) (probabilityValues[i] * 100) + unscrambleString("").intern();
        }
        return nfo;
    }

    /**
     * Seeds both the character permutation and the position-dependent XOR mask below.
     */
    private static long seed = 3866876125453817451L;

    public static String unscrambleString(String original)
    {
        char[] p = original != null ? original.toCharArray() : null;
        p = BitPermutation.permuteChars(seed, p);
        // the first four chars form the key for the rest
        for (int i = 4; i < p.length; i++)
        {
            // The long product is XORed in and the cast keeps only its low 16 bits.
            p[i] = (char) (p[i] ^ p[i % 4] ^ ((i-4) * seed));
        }
        // The first four characters act only as key and are dropped; the permuted array must hold
        // at least four characters, or this constructor throws.
        String outStr = new String(p, 4, p.length-4);
        return outStr;
    }

}
