// Stand-in for fenronor.pd.service.activityclassification.SimpleSeriesClassifier, a type of the fenronor SDK
// that is not in this source tree. Declares only what the SDK files here use; it classifies nothing.
package fenronor.pd.service.activityclassification;

import fenronor.positioning.internal.ProbeData;
import fenronor.positioning.internal.SeriesClassifier;

public class SimpleSeriesClassifier implements SeriesClassifier {

    @Override
    public void init() {
    }

    @Override
    public ProbeData classify(double[] features, double startTime, double endTime) {
        return null;
    }

    @Override
    public double[] getProbabilities() {
        return null;
    }
}
