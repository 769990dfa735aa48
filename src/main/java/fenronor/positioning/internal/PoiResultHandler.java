/*
 * Turns each batch of POI scores from a scoring task into one chosen POI, using the history queue,
 * store, listeners and logger it shares with its PoiTracker. New scores are added to a queue
 * limited to a time window, grouped per POI and passed to PoiSelector.selectBest. The winner
 * replaces the held POI only if its score beats the held weight, and that weight decays every
 * round. The outcome is compared with the persisted store, listeners are notified of the change,
 * and the store's preferences are rewritten.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.EmptyPoi;
import fenronor.pd.service.api.poi.POI;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class PoiResultHandler implements PoiScoreTask.ResultListener {

    private PoiTracker tracker;

    PoiResultHandler(PoiTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResult(Map<POI, Float> scores, long time) {
        // Decaying the held weight by 10% each round (0.8 becomes 0.72) means a held POI is
        // eventually displaced even by a challenger whose score stays steady.
        PoiSelector history = tracker.history;
        history.weight *= 0.9F;

        // Evicts head entries older than QUEUE_MAX_DURATION relative to this round. For example,
        // time 200000 against an entry at 10000 gives 190000 > 180000, so that entry is polled,
        // and the loop stops at the first head entry still inside the window.
        for (PoiSelector.ScoredPoi element = history.queue.peek(); element != null; element = history.queue
                .peek()) {
            if (time - element.time <= PoiTracker.QUEUE_MAX_DURATION) {
                break;
            }
            history.queue.poll();
        }
        // A round with no matches is still recorded, as an EmptyPoi with score 1, so an empty
        // result can win the selection.
        if (scores.isEmpty()) {
            history.queue.add(new PoiSelector.ScoredPoi(new EmptyPoi(), time,
                    1));
        } else {
            for (Map.Entry<POI, Float> score : scores.entrySet()) {
                history.queue.add(new PoiSelector.ScoredPoi(score.getKey(), time,
                        score.getValue()));
            }
        }
        // Groups every queued score under its POI key by map equality, giving selectBest one list
        // of scores per candidate.
        Map<POI, List<Float>> counts = new HashMap<>();
        for (Iterator<PoiSelector.ScoredPoi> it = history.queue.iterator(); it
                .hasNext(); ) {
            PoiSelector.ScoredPoi element = it.next();
            List<Float> runningList = counts.get(element.poi);
            if (runningList == null) {
                runningList = new ArrayList<>();
                counts.put(element.poi, runningList);
            }
            runningList.add(element.score);
        }
        Pair<POI, Float> result = PoiSelector.selectBest(counts);
        POI current = result.first;
        float currentScore = result.second;
        // current now contains winner for this round
        if (currentScore > history.weight) {
            // previous poi has been knocked out of contention
            history.poi = current;
            history.weight = currentScore;
        } else {
            // previous poi is still in the lead, discard current
            current = history.poi;
            currentScore = history.weight;
        }
        // An empty winner is reported as a null POI with score 1, which the code below treats as
        // having no POI.
        if (current.isEmptyPoi()) {
            current = null;
            currentScore = 1;
        }
        // current now contains the victor
        Pair<POI, Float> output = new Pair<>(current, currentScore);
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.a, PoiSelector.decode("", false, new int[]{}).intern(),
                PoiSelector.decode("", true, new int[]{}).intern(), history.poi,
                history.weight, TextUtils.join(PoiSelector.decode("", true, new int[]{}).intern(), history.queue));

        // The change is judged against the persisted store, not against history.
        final POI previousPoi = tracker.store.poi;
        final float previousScore = tracker.store.score;
        final POI newPoi = output.first;
        final float newScore = output.second;

        // Log the new and the previous poi
        String novelPoiString = newPoi != null ? newPoi.toString() : Poi_tracker("").intern();
        String currentPoiString = previousPoi != null ? previousPoi.toString() : Poi_tracker("").intern();
        tracker.logger.log(ServiceLoggingSettings.LogType.m,
                Poi_tracker("").intern() + novelPoiString + Poi_tracker("").intern() + newScore + Poi_tracker("").intern(), Poi_tracker("").intern() + currentPoiString + Poi_tracker("").intern() + previousScore + Poi_tracker("").intern());

        // Do nothing because a null in the same place doesn't change anything
        if (previousPoi == null && newPoi == null) {
            return;
        }

        // the previous poi is gone and no new poi was found
        else if (previousPoi != null && newPoi == null) {
            // When the POI disappears, only onPoiSelected is called, with the old POI.
            Iterator<PoiTracker.PoiListener> it = tracker.listeners
                    .iterator();
            while (it.hasNext()) {
                it.next().onPoiSelected(previousPoi);
            }
        }

        // there was no previous poi and a new poi was found
        else if (previousPoi == null && newPoi != null) {
            Iterator<PoiTracker.PoiListener> it = tracker.listeners
                    .iterator();
            while (it.hasNext()) {
                it.next().onPoiScored(newPoi, newScore);
            }
        }

        // there is both a previous poi and a new poi
        else if (previousPoi != null && newPoi != null) {
            // check if the previousPoi is the same and only the score
            // changed
            if (previousPoi.getId() == newPoi.getId()) {
                // check if score has changed
                if (Math.abs(previousScore - newScore) > 0.01) {
                    // score has changed for poi
                    Iterator<PoiTracker.PoiListener> it = tracker.listeners
                            .iterator();

                    // The POI ids match but the score moved by more than 0.01 (0.50 to 0.52, for
                    // example), so only the score is re-announced.
                    while (it.hasNext()) {
                        it.next().onPoiScored(newPoi, newScore);
                    }
                }
            } else {
                // a different poi replaced the previous one
                Iterator<PoiTracker.PoiListener> it = tracker.listeners
                        .iterator();

                // Every listener gets onPoiSelected for the old POI before any listener gets
                // onPoiScored for the new one.
                while (it.hasNext()) {
                    it.next().onPoiSelected(previousPoi);
                }
                // A fresh iterator is needed because the first pass exhausted the previous one.
                it = tracker.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onPoiScored(newPoi, newScore);
                }
            }
        }
        // Update the stored place in PoiStore
        PoiStore store = tracker.store;
        // Unlike the 0.01 notification threshold, any exact score difference is persisted, so
        // small shifts are saved without notifying listeners.
        if (store.poi == null || newPoi == null
                || newPoi.getId() != store.poi.getId()
                || store.score != newScore) {
            if (store.poi == null && newPoi == null) {
                return;
            }
            store.poi = newPoi;
            store.score = newScore;
            // Clearing writes a null string, and the stored float score is left unchanged.
            if (store.poi == null) {
                store.prefs.edit().putString(PoiStore.decode("").intern(), null).commit();
            } else {
                // The serialized POI and the score are written as two separate commits.
                String poiJSON = AppUtils.serialize(store.poi);
                store.prefs.edit().putString(PoiStore.decode("").intern(), poiJSON).commit();
                store.prefs.edit().putFloat(PoiStore.decode("").intern(), store.score).commit();
            }
        }
    }

    private static long decodeKey = -1736234630907612738L;

    // Decodes an obfuscated string constant
    private static String Poi_tracker(String encoded) {
        char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : (Object) encoded);
        char[] decoded = BitPermutation.permuteChars(decodeKey, chars);
        // From index 4 onward, each char is XORed with one of the first four chars (i % 4) and
        // with (i - 4) times decodeKey, truncated to char. The first four chars are left out of
        // the result.
        for (int i = 4; (i < decoded.length ? 18 : 59) != 59; i++) {
            decoded[i] = (char) (decoded[i] ^ (decoded[i % 4] ^ ((i - 4) * decodeKey)));
        }
        return new String(decoded, 4, decoded.length - 4);
    }

}
