package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.ActivityUserStateData;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.LocationUserStateData;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.CurrentUserState;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import java.util.ArrayList;

public final class UserStateManager implements ParcelConverter {

    CurrentUserState currentState;
    private StateSource stateSource;
    private ConfidenceThresholdProvider clock;
    private UserStateFactory stateResolver;

    public UserStateManager(StateSource stateSource, ConfidenceThresholdProvider clock, UserStateFactory stateResolver) {
        this.stateSource = stateSource;
        currentState = this.stateSource.getCurrentState();
        this.clock = clock;
        this.stateResolver = stateResolver;
    }

    @Override
    public final CurrentUserState getCurrentState() {
        return currentState;
    }

    @Override
    public final ArrayList<UserStateData> getAllStates() {
        ArrayList<UserStateData> r = new ArrayList<>();

        for (UserStateActivityType type : UserStateActivityType.values()) {
            if (type != UserStateActivityType.ALL) {
                ActivityStateModel model = new ActivityStateModel(0L, 0.0F, type);
                r.add(getState(model));
            }
        }

        for (UserStateLocationType type : UserStateLocationType.values()) {
            if (type != UserStateLocationType.ALL) {
                LocationStateModel model = new LocationStateModel(0L, 0.0F, type);
                r.add(getState(model));
            }
        }

        return r;
    }

    /**
     * returns the user state for a specific state model.
     * if the state wasn't detected, we will send a specific data state with status==UNKNOWN.
     */
    @Override
    public final UserStateData getState(StateModel stateModel) {
        UserStateData valueNew = currentState.states.get(stateModel);
        if (valueNew == null) {
            UserStateItem itemNotResolved = new UserStateItem(stateModel, UserStateStatus.UNKNOWN);
            valueNew = stateResolver.create(itemNotResolved);
        }
        return valueNew;
    }


    public final ArrayList<UserStateActivityType> getActiveActivities() {
        ArrayList<UserStateActivityType> list = new ArrayList<>();
        for (UserStateActivityType type : UserStateActivityType.values()) {
            if (UserStateActivityType.ALL == type) {
                continue;
            }
            ActivityStateModel model = new ActivityStateModel(0L, 0.0F, type);
            ActivityUserStateData value = (ActivityUserStateData) currentState.states.get(model);
            if (value != null && value.getUserStateStatus() == UserStateStatus.Enter) {
                list.add(value.getType());
            }
        }
        return list;
    }


    public final ArrayList<UserStateLocationType> getActiveLocations() {
        ArrayList<UserStateLocationType> list = new ArrayList<>();
        for (UserStateLocationType type : UserStateLocationType.values()) {
            if (UserStateLocationType.ALL == type) {
                continue;
            }
            LocationStateModel model = new LocationStateModel(0L, 0.0F, type);
            LocationUserStateData value = (LocationUserStateData) currentState.states.get(model);
            if (value != null && value.getUserStateStatus() == UserStateStatus.Enter) {
                list.add(value.getType());
            }
        }
        return list;
    }

}
