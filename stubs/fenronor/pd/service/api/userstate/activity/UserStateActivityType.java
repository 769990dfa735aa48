// Stand-in for fenronor.pd.service.api.userstate.activity.UserStateActivityType, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.api.userstate.activity;

public enum UserStateActivityType {
    ALL, DRIVING, CYCLING, WALKING, RUNNING, ASLEEP
}
