// Stand-in for fenronor.pd.service.userstate.StateModel, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userstate;

public abstract class StateModel {
    public float confidence;
}
