// Stand-in for fenronor.positioning.internal.DrivingStateHandler, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.userstate.EventSource;

public class DrivingStateHandler extends AbstractStateListener {

    public DrivingStateHandler(UserStateEnvironment dispatcher, SensorHub publisher, Config2 config) {
        super(dispatcher, publisher, config);
    }

    @Override
    public void onEvent(EventSource source, Object... data) {
    }
}
