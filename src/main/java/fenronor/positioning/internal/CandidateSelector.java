/*
 * Keeps a running score per candidate name, picks the highest-scoring candidate from a list, and
 * can render those scores as two strings. pickBest adds each candidate's weight plus 100 to its
 * stored score and returns the first one that reaches the highest total. encode walks the same map
 * and builds a URL-encoded rendering and a raw rendering. getInstance hands out one shared
 * instance, so scores accumulate across every caller of it.
 */
package fenronor.positioning.internal;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CandidateSelector {
    /**
     * Score per candidate name. pickBest reads and overwrites it, and encode serializes it, so
     * entries last as long as the shared instance.
     */
    public Map<String, Integer> counts = new HashMap<>();
    private static CandidateSelector instance;

    private static boolean flagJ = true;
    private static boolean flagC = true;

    private static int seedState = 0;
    private static int offset = 65;
    private static int stepCounter = 1;
    private static char[] alphabet = {};

    private CandidateSelector() {}

    /**
     * Creates the shared selector on the first call and returns that same object on later calls.
     */
    public static CandidateSelector getInstance() {
        int t = seedState + 47;
        stepCounter = t % 128;
        if ( instance == null ) {
            instance = new CandidateSelector();
        }
        CandidateSelector selector = instance;

        t = seedState + 35;
        stepCounter = t % 128;
        if (t % 2 == 0) {
            ((CandidateSelector) null).hashCode();
        }
        return selector;
    }

    /**
     * Each entry becomes the key, then the decode result, then the count, then the decode result
     * again. The encoded buffer URL-encodes the key and the plain buffer keeps it as is. Entries
     * follow HashMap iteration order, which is not predictable. An empty map yields two empty
     * strings.
     */
    public final Payload encode() {
        StringBuffer b = new StringBuffer();
        StringBuffer br = new StringBuffer();

        Iterator<String> i = counts.keySet().iterator();
        int t = stepCounter + 73;
        seedState = t % 128;

        while (i.hasNext()) {
            String k = i.next();
            int v = counts.get(k);

            // The single-argument form encodes with the platform default charset.
            String nk = URLEncoder.encode(k);
            br.append(nk + decode(null, null, 127, "").intern() + v + decode(null, null, 127, "").intern());
            b.append(k + decode(null, null, 127, "").intern() + v + decode(null, null, 127, "").intern());
        }

        return new Payload(br.toString(), b.toString());
    }

    /**
     * Example: with counts {a=5} and candidates a (weight 2) and b (weight 10), a scores
     * 2+100+5=107 and b scores 110. b is returned and counts becomes {a=107, b=110}. A tie keeps
     * the earlier candidate because the comparison is strict. An empty list returns null. A name
     * repeated in the list is scored twice, and the second time includes the total just written.
     */
    public final Candidate pickBest(List<Candidate> candidates) {
        int t = seedState + 83;
        stepCounter = t % 128;
        // Starting at MIN_VALUE lets the first candidate be chosen even when its score is
        // negative.
        int highestCount = Integer.MIN_VALUE;
        Candidate candidate = null;
        for (int j = 0; j < candidates.size(); j++) {
            int t2 = stepCounter + 5;
            seedState = t2 % 128;
            Candidate cand = candidates.get(j);
            int count = cand.weight + 100;
            Integer oldCount = counts.get(cand.name);

            if (oldCount != null) {
                count += oldCount;
            }

            if (count > highestCount) {
                candidate = cand;
                highestCount = count;
            }

            // The new total is stored whether or not the candidate wins, so every listed name's
            // score grows on each call.
            counts.put(cand.name, count);
            int t3 = stepCounter + 9;
            seedState = t3 % 128;
        }

        return candidate;
    }

    /**
     * Holds the two renderings built by encode. As an inner class, each instance also keeps a
     * reference to its selector.
     */
    public final class Payload {
        private String encoded;
        private String plain;

        public Payload(String v, String s) {
            this.encoded = v;
            this.plain = s;
        }

        public final String getEncoded() {
            return encoded;
        }

        public final String getPlain() {
            return plain;
        }
    }

    /**
     * Builds text by mapping input values through the alphabet table and the offset. If flagJ is
     * set it reads the bytes of data; otherwise, if flagC is set, it reads the key from the end;
     * otherwise it reads codes from the end.
     */
    public static String decode(int[] codes, String key, final int sub, String data) {
        int i = 0;

        try {
            int t = seedState + 23;
            stepCounter = t % 128;
            // ISO-8859-1 maps each char to exactly one byte.
            byte[] bytes = (data != null) ? data.getBytes("ISO-8859-1") : null;
            char[] keyChars = null;
            if (key != null) {
                t = seedState + 13;
                stepCounter = t % 128;
                keyChars = key.toCharArray();
            }
            char[] alpha = alphabet;
            int subOffset = offset;

            if (flagJ) {
                final int q = bytes.length;
                char[] o = new char[q];
                while (i < q) {
                    int t3 = stepCounter + 69;
                    seedState = t3 % 128;
                    if (t3 % 2 != 0) {
                        o[i] = (char) (alpha[bytes[(q >> 1) / i] / sub] + subOffset);
                        i += 71;
                        continue;
                    }
                    o[i] = (char) (alpha[bytes[q - 1 - i] + sub] - subOffset);
                    ++i;
                }

                return new String(o);
            }

            if (flagC) {
                final int q = keyChars.length;
                char[] o = new char[q];

                while (i < q) {
                    int x = keyChars[q - 1 - i];
                    char[] y = o;
                    int z = sub;
                    int w = alpha[x - z];
                    int offs = subOffset;
                    int r = i;
                    y[r] = (char) (w - offs);
                    ++i;
                }

                return new String(o);
            }

            final int len3 = codes.length;
            final char[] out = new char[len3];
            for (; i < len3; i++) {
                out[i] = (char) (alpha[codes[len3 - 1 - i] - sub] - subOffset);
            }
            return new String(out);
        } catch (Throwable o) {
            // Through rethrow's generic cast, a checked exception such as the
            // UnsupportedEncodingException from getBytes leaves the method unchanged without a
            // throws clause.
            throw rethrow(o);
        }
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
