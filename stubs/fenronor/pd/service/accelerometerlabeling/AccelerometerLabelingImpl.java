// Stand-in for fenronor.pd.service.accelerometerlabeling.AccelerometerLabelingImpl, a type of the fenronor SDK
// that is not in this source tree. Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.accelerometerlabeling;

import fenronor.positioning.internal.CellSample;
import fenronor.positioning.internal.Config;
import fenronor.positioning.internal.LabelSetting;
import fenronor.positioning.internal.Labeler;
import fenronor.positioning.internal.LabelingCallback;
import fenronor.positioning.internal.LocationSample;

import java.util.List;

public class AccelerometerLabelingImpl implements Labeler {

    public AccelerometerLabelingImpl(SampleListener listener, LabelSetting labels, LabelingCallback callback,
            CellSample sample, Config config) {
    }

    @Override
    public void addSample(long timestamp, int[] values) {
    }

    @Override
    public void update() {
    }

    public enum ActivationMode {
        AUTOMATIC
    }

    public interface SampleListener {
        void onLabelDetected(List<LocationSample> samples, Label label);

        boolean isSensorActive();

        void onActivityUpdate();

        void onIdle();

        void onAccelerometerSample(long timestamp, int[] values);
    }
}
