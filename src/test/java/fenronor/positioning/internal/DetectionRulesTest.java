package fenronor.positioning.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the detection SDK that its services rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionRulesTest {

	@Test
	public void aCandidateWithOtherPriorityOrCostIsAChange() {
		assertTrue(new ScoredCandidate(1, 2).matches(new ScoredCandidate(1, 3)));
		assertFalse(new ScoredCandidate(1, 2).matches(new ScoredCandidate(1, 2)));
	}

	@Test
	public void orientationIsStableOnlyWhileEveryRecentSampleHoldsIt() {
		final MotionDetector detector = new MotionDetector();
		detector.reset();
		for (int i = 0; i < 30; i++) {
			// Upright and lying flat by turns: one axis at a time carries gravity.
			detector.onAccelerometer(null, 0f, i % 2 == 0 ? -9.8f : 0f, i % 2 == 0 ? 0f : -9.8f);
		}
		assertFalse(MotionDetector.isOrientationStable());

		for (int i = 0; i < 30; i++) {
			detector.onAccelerometer(null, 0f, -9.8f, 0f);
		}
		assertTrue(MotionDetector.isOrientationStable());
	}

	@Test
	public void aSignalWithoutPeaksStillGivesItsFeatures() {
		final double[] times = new double[160];
		for (int i = 0; i < times.length; i++) {
			times[i] = i;
		}
		// A phone at rest: the signal has no peak and no valley.
		assertEquals(13, new SignalFeatureExtractor().extractFeatures(times, new double[times.length]).length);
	}
}
