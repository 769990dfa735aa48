package fenronor.positioning.internal;

import fenronor.pd.service.api.poi.EmptyPoi;
import fenronor.pd.service.api.poi.POI;

import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Holds a selected POI with its weight and a queue of scored POIs, and selects the best POI
 * from a map of POIs to their relevance scores.
 */
public final class PoiSelector {

	private static char[] data = {};

	POI poi;
	float weight;
	Queue<ScoredPoi> queue = new LinkedList<ScoredPoi>();

	public PoiSelector(POI selectedPoi, float weight_) {
		if(selectedPoi==null) {
			selectedPoi = new EmptyPoi();
			weight_ = 1.0f;
		}
		poi = selectedPoi;
		weight = weight_;
	}

    /**
     * Gets a map of each POI to its relevance scores and returns the POI with the best average score.
     * @param map the relevance scores of each POI
     * @return A pair containing the selected POI and its score.
     */
	static Pair<POI, Float> selectBest(Map<POI, List<Float>> map) {
        float bestScore = 0.0f;
        POI poi = null;
        float emptyPoiScore = 0.0f;
        for (Map.Entry<POI, List<Float>> entry : map.entrySet()) {
            float score = 0f;
            for (float relevance : entry.getValue()) {
                score+=relevance;
            }
            score=score/entry.getValue().size();

            // penalize POIs that have only one or two relevance scores
            switch (entry.getValue().size()) {
                case 1:
                    score *= 0.8f;
                    break;
                case 2:
                    score *= 0.9f;
                    break;
                default:
                    break;
            }

            // prefer the POI with the lower id if the scores are the same
            if (score == bestScore && !entry.getKey().isEmptyPoi() && poi != null && poi.getId() > entry.getKey().getId()) {
                poi = entry.getKey();
                bestScore = score;
            }

            if (score > bestScore && !entry.getKey().isEmptyPoi()) {
                bestScore = score;
                poi = entry.getKey();
            }
            if (entry.getKey().isEmptyPoi()) {
                emptyPoiScore = score;
            }
        }
        if (poi == null) {
            poi = new EmptyPoi();
            if (emptyPoiScore > 0) {
                bestScore = emptyPoiScore;
            } else {
                bestScore = 1.0f;
            }
        }
		return new Pair<>(poi, bestScore);
	}

    // params holds the offset, length, subtrahend and rotation of the text in data
    static String decode(String mask, boolean reverse, int[] params) {
        byte[] bits = mask != null ? mask.getBytes(StandardCharsets.ISO_8859_1) : null;
        int offset = params[0];
        int length = params[1];
        int subtrahend = params[2];
        int rotation = params[3];
        char[] chars = new char[length];
        System.arraycopy(data, offset, chars, 0, length);
        if (bits != null) {
            char[] shifted = new char[length];
            char previous = 0;
            for (int k = 0; k < length; k++) {
                if (bits[k] == 1) {
                    shifted[k] = (char) ((chars[k] << 1) + 1 - previous);
                } else {
                    shifted[k] = (char) ((chars[k] << 1) - previous);
                }
                previous = shifted[k];
            }
            chars = shifted;
        }
        if (rotation > 0) {
            char[] temp = new char[length];
            System.arraycopy(chars, 0, temp, 0, length);
            System.arraycopy(temp, 0, chars, length - rotation, rotation);
            System.arraycopy(temp, rotation, chars, 0, length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int k = 0; k < length; k++) {
                reversed[k] = chars[length - k - 1];
            }
            chars = reversed;
        }
        if (subtrahend > 0) {
            for (int k = 0; k < length; k++) {
                chars[k] -= params[2];
            }
        }
        return new String(chars);
    }

    static final class ScoredPoi {
        private static char keyA = '\u44a3';
        private static char keyB = '\ub5b0';
        private static char keyC = '\u318e';
        private static char keyD = '\u5456';

        POI poi;
        long time;
        float score;

        public ScoredPoi(POI poi, long time, float score) {
            this.poi = poi;
            this.time = time;
            this.score = score;
        }

        @Override
        public final String toString() {
            return new StringBuilder().append(poi.getId()).append(decode("").intern()).append(score).toString();
        }

        private static String decode(String s) {
            char[] x = s != null ? s.toCharArray() : null;
            char[] block = new char[x.length];
            char[] pair = new char[2];
            for (int k = 0; k < x.length; k += 2) {
                pair[0] = x[k];
                pair[1] = x[k + 1];
                BlockDecipher.decipherBlock(pair, keyA, keyB, keyC, keyD);
                block[k] = pair[0];
                block[k + 1] = pair[1];
            }
            // the first deciphered char holds the length of the text
            return new String(block, 1, block[0]);
        }
    }
}
