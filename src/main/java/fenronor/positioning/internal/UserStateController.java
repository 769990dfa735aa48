package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;
import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.CurrentUserState;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Applies computed user state items to the current {@link CurrentUserState},
 * persists it on storage and broadcasts state changes.
 */
public final class UserStateController implements UserStateItemHandler {

	private static char gridKey = '\u0004';
	private static char[] alphabet = {};

	private Context context;
	public EventSourceDispatcher eventDispatcher;
	private UserStateFactory dataParser;
	private SensorHub eventPublisher;

	public ConfidenceThresholdProvider thresholdProvider;
	public StateBroadcaster broadcaster;
	public StateSource storage;
	public UserStateManager userStateStore;

	public UserStateController(Context applicationContext, Config2 config) {
		this.context = applicationContext;
		dataParser = new UserStateFactory(config);
		storage = new StateSource(context);
		thresholdProvider = new ConfidenceThresholdProvider(storage);
		userStateStore = new UserStateManager(storage, 
				thresholdProvider, dataParser);
		broadcaster = new StateBroadcaster(context,
				thresholdProvider, userStateStore);
		eventPublisher = new UserStateDispatcher(userStateStore, 
				thresholdProvider, this);
		eventDispatcher = new EventSourceDispatcher(eventPublisher, config);
	}

	public void dispatchEvent(EventSource eventSource, Object... params) {
		eventDispatcher.notifyListeners(eventSource, params);		
	}

	@Override
	public void onUserStateItem(UserStateItem item, Object... eventParams) {
		CurrentUserState cus = userStateStore.currentState;
        StateModel key = item.stateModel;
        UserStateData oldState = cus.states.get(key);
        
        // create the UserStateData for the item
		UserStateData newState = dataParser.create(item, eventParams);
		
		userStateStore.currentState.states.put(key, newState);

        // persist the current state
		OutputStream fileStream = null;
		ObjectOutputStream objectStream = null;
		try {
			fileStream = storage.context.openFileOutput(StateSource.decryptString("", 1398271336, '\0',
					"",
					"")
					.intern(), Context.MODE_PRIVATE);
			objectStream = new ObjectOutputStream(fileStream);
			objectStream.writeObject(userStateStore.currentState);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// write failures are ignored, the streams are closed below
		} finally {
			try {
				if (objectStream != null) {
					objectStream.close();
				}
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (IOException e) {
				AppLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_STATE,
						StateSource.decryptString("", 0, '\u8d38', "", "").intern());
			}
		}

		UserStateStatus newStateStatus = (oldState != null)? oldState.getUserStateStatus() : UserStateStatus.Exit;
		
		// see if there was a change, for notifying registered Observers
		if(!item.status.equals(newStateStatus)) {

            // log Analytics
            if(item.getCategory() == UserStateCategory.Activity && (item.status == UserStateStatus.Enter)) {
            	ActivityStateModel activityModel = (ActivityStateModel) item.stateModel;
                switch (activityModel.activityType) {
                    case ASLEEP:
                        AnalyticsParamsCodec.increment(FenronorServiceAnalyticsParams.ACTIVITY_ASLEEP);
                        break;

                    case DRIVING:
                        AnalyticsParamsCodec.increment(FenronorServiceAnalyticsParams.ACTIVITY_DRIVING);
                        break;

                    case WALKING:
                        AnalyticsParamsCodec.increment(FenronorServiceAnalyticsParams.ACTIVITY_WALKING);
                        break;

                    case CYCLING:
                        AnalyticsParamsCodec.increment(FenronorServiceAnalyticsParams.ACTIVITY_CYCLING);
                        break;

                    case RUNNING:
                        AnalyticsParamsCodec.increment(FenronorServiceAnalyticsParams.ACTIVITY_RUNNING);
                        break;

                    default:
                        break;
                }
            }

			// broadcast the change only for types that have configured thresholds
			StateModel changedModel = item.stateModel;
			boolean isActivity = changedModel instanceof ActivityStateModel;
			if (isActivity ? broadcaster.sink.hasActivityThresholds(((ActivityStateModel) changedModel).activityType)
					: broadcaster.sink.hasLocationThresholds(((LocationStateModel) changedModel).locationType)) {
				Intent intent = new Intent();
				if (isActivity) {
					intent.setAction(StateBroadcaster.decodeString("")
							.intern());
					intent.putExtra(StateBroadcaster.decodeString("").intern(),
							((ActivityStateModel) changedModel).activityType);
				} else {
					intent.setAction(StateBroadcaster.decodeString("")
							.intern());
					intent.putExtra(StateBroadcaster.decodeString("").intern(),
							((LocationStateModel) changedModel).locationType);
				}
				intent.putExtra(StateBroadcaster.decodeString("")
						.intern(), (Parcelable) newState);
				broadcaster.context.sendBroadcast(intent);
			}

			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_STATE,
					decode(17, (byte) 51, "").intern(),
					item.getCategory() == UserStateCategory.Activity ? 
							((ActivityStateModel)item.stateModel).activityType.name() :
							((LocationStateModel)item.stateModel).locationType.name(),
							item.status, eventParams);
		}
        
	}

	// decodes a string scrambled by digraph substitution over the alphabet grid
	private static String decode(int length, byte offset, String encoded) {
		char[] source = encoded != null ? encoded.toCharArray() : null;
		char[] result = new char[length];
		if (length % 2 != 0) {
			length--;
			result[length] = (char) (source[length] - offset);
		}
		if (length > 1) {
			for (int index = 0; index < length; index += 2) {
				char first = source[index];
				char second = source[index + 1];
				if (first == second) {
					result[index] = (char) (first - offset);
					result[index + 1] = (char) (second - offset);
					continue;
				}
				int firstRow = CharGrid.rowOf(first, gridKey);
				int firstColumn = CharGrid.columnOf(first, gridKey);
				int secondRow = CharGrid.rowOf(second, gridKey);
				int secondColumn = CharGrid.columnOf(second, gridKey);
				if (firstColumn == secondColumn) {
					int nextFirstRow = CharGrid.next(firstRow, gridKey);
					int nextSecondRow = CharGrid.next(secondRow, gridKey);
					result[index] = alphabet[CharGrid.indexAt(nextFirstRow, firstColumn, gridKey)];
					result[index + 1] = alphabet[CharGrid.indexAt(nextSecondRow, secondColumn, gridKey)];
				} else if (firstRow == secondRow) {
					int nextFirstColumn = CharGrid.next(firstColumn, gridKey);
					int nextSecondColumn = CharGrid.next(secondColumn, gridKey);
					result[index] = alphabet[CharGrid.indexAt(firstRow, nextFirstColumn, gridKey)];
					result[index + 1] = alphabet[CharGrid.indexAt(secondRow, nextSecondColumn, gridKey)];
				} else {
					result[index] = alphabet[CharGrid.indexAt(firstRow, secondColumn, gridKey)];
					result[index + 1] = alphabet[CharGrid.indexAt(secondRow, firstColumn, gridKey)];
				}
			}
		}
		return new String(result);
	}

}
