/*
 * Connects accelerometer labeling to the location engine. Raw accelerometer samples go to the
 * labeler, and activity updates trigger its update step. When the labeler reports a label, the
 * controller marks that label as seen in the label store and appends the filtered samples as CSV
 * to an app-private file. Recording start and flush requests, and the constructor's listener
 * registration, are wrapped in FutureTasks and passed to the engine's runAndAwait. The one
 * instance fills every callback role itself.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.accelerometerlabeling.AccelerometerLabelingImpl;
import fenronor.pd.service.accelerometerlabeling.Label;
import fenronor.pd.service.sensors.SensorType;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The instance implements all four callback interfaces, so the role fields below all refer to this
 * object, typed by the interface each collaborator expects.
 */
public final class LabelingController implements LabelingCallback, DetectionCallback, ActivityListener, AccelerometerLabelingImpl.SampleListener {
    public LocationProviderManager engine;
    public final DataHub dataHub;
    private final LabelingCallback callback = this;
    public final DetectionCallback recorder = this;
    public final ActivityListener sampler = this;
    public final LabelStore prefs;
    private final AccelerometerLabelingImpl.SampleListener labelListener = this;
    public final Labeler labeler;
    public final LabelLogFile fileStore;

    @Override
    public final void onLabelDetected(List<LocationSample> filteredSamples, Label label) {
        // Sets the label's name to true in the enabled-labels preferences and commits before the
        // CSV write, so the flag stays set even if writing the log fails.
        this.prefs.enabledLabels.edit().putBoolean(label.name(), true).commit();
        LabelLogFile logFile = this.fileStore;
        // Rows are tagged with the AUTOMATIC activation mode.
        String csvData = LabelLogFile.formatSamples(filteredSamples, label, AccelerometerLabelingImpl.ActivationMode.AUTOMATIC);
        try {
            // MODE_APPEND makes each detection add rows to the same file rather than replace what
            // earlier detections wrote.
            OutputStream stream = logFile.wrappedContext.openFileOutput(LabelLogFile.decode('\u0adb', 16, 14).intern(), Context.MODE_APPEND);
            Writer writer = new OutputStreamWriter(stream);
            writer.write(csvData);
            // Closing the writer flushes its buffered characters into the stream before the stream
            // itself is closed.
            writer.close();
            stream.close();
        } catch (IOException e) {
            // Only the exception message is logged; the method returns normally and the caller
            // never sees the failure.
            Logger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, LabelLogFile.decode('\u85d2', 38, 222).intern(), e.getMessage());
        }
    }

    public LabelingController(Context context, final LocationProviderManager engine, CellSample initialSample) {
        this.dataHub = new DataHub(engine);
        this.engine = engine;
        this.prefs = new LabelStore(context);
        // The engine and prefs fields must already be assigned here, because the labeler receives
        // the store and reads the engine's state at construction.
        this.labeler = new AccelerometerLabelingImpl(this.labelListener, this.prefs, this.callback, initialSample, this.engine.state);
        this.fileStore = new LabelLogFile(context);
        // Copied into a final local so the anonymous Callable can capture it; the initial sample's
        // id becomes the key under which this listener is registered.
        final long sessionId = initialSample.sampleId;
        engine.runAndAwait(new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                engine.addActivityListener(sampler, sessionId);
                return null;
            }
        }));
    }

    @Override
    public final void scheduleRecording(final int label, final int count, final long detectionTime) {
        // Final local copies let the anonymous Callable use the fields.
        final LocationProviderManager engine = this.engine;
        final DetectionCallback recorder = this.recorder;
        engine.runAndAwait(new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                engine.startRecording(recorder, label, count, detectionTime);
                return null;
            }
        }));
    }

    @Override
    public final void scheduleFlush() {
        final LocationProviderManager engine = this.engine;
        final DetectionCallback recorder = this.recorder;
        engine.runAndAwait(new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                // Flushes whatever the engine is recording for this callback.
                engine.flushRecording(recorder);
                return null;
            }
        }));
    }

    @Override
    public final boolean isSensorActive() {
        // Expects the engine state's sensor map to hold an accelerometer entry of type SensorEntry
        // and returns its enabled flag.
        return ((SensorEntry) this.engine.state.sensors.get(SensorType.ACCELEROMETER)).enabled;
    }

    @Override
    public final void onActivityUpdate() {
        this.labeler.update();
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onAccelerometerSample(long timeStamp, int[] values) {
        // Each sample is handed to the labeler unchanged, with its timestamp and raw integer axis
        // values.
        this.labeler.addSample(timeStamp, values);
    }
}
