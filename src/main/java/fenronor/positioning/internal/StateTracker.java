/*
 * Keeps the active handler and reacts to each change reported through onStateChanged. It links the
 * new handler to the previous handler's initial state, notifies the transition listener, makes the
 * new handler current and writes its fields to the store's preferences. currentState must be set
 * before the first change, because its initial state is read first.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.metastate.MetaStateEvent;

/**
 * Tracks the current meta state and persists every transition.
 */
public final class StateTracker implements CacheConfig
{
    private StateTransitionListener listener;

    MetaStateHandler currentState;
    MetaStateStore store;
    private StateTransitionListener defaultListener = new NoOpListener();

    public StateTracker(StateTransitionListener listener, MetaStateStore store)
    {
        this.listener = listener;
        this.store = store;
    }

    /**
     * Listener that ignores every transition.
     */
    final class NoOpListener implements StateTransitionListener
    {
        @Override
        public final void onTransition(MetaStateHandler from, MetaStateHandler to)
        {
        }
    }

    /**
     * newState must also be a MetaStateListener, or the cast throws ClassCastException. The
     * listener sees both the old and the new handler because it is called before currentState is
     * replaced.
     */
    @Override
    public final void onStateChanged(MetaStateHandler newState, MetaStateEvent event) {
        MetaStateListener newStateInfo = (MetaStateListener) newState;
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                decode("").intern(), newStateInfo.getState());

        newState.state = currentState.getInitialState();
        newState.setEvent(event);

        listener.onTransition(currentState, newState);

        currentState = newState;

        // Persist the new state
        store.preferences.edit().putInt(MetaStateStore.decode('\u6727', 9, 14).intern(), newStateInfo.getState().ordinal()).commit();
        // Enum values are stored as ordinals, so reordering MetaState or MetaStateEvent constants
        // changes the meaning of saved ints. Each value gets its own editor and its own
        // synchronous commit.
        store.preferences.edit().putInt(MetaStateStore.decode('\0', 15, 23).intern(), newState.getEvent().ordinal()).commit();
        store.preferences.edit().putLong(MetaStateStore.decode('\0', 15, 38).intern(), newState.timestamp).commit();
        store.preferences.edit().putInt(MetaStateStore.decode('\0', 13, 53).intern(), newState.state.ordinal()).commit();
        store.preferences.edit().putLong(MetaStateStore.decode('\u5664', 9, 66).intern(), newState.startTime).commit();
        store.preferences.edit().putLong(MetaStateStore.decode('\u076b', 17, 75).intern(), newState.lastSample).commit();
        store.preferences.edit().putBoolean(MetaStateStore.decode('\0', 14, 92).intern(), newState.isActive()).commit();
        store.preferences.edit().putLong(MetaStateStore.decode('\u1e3c', 13, 106).intern(), newState.getDuration()).commit();
        store.preferences.edit().putInt(MetaStateStore.decode('\ud261', 14, 119).intern(), newState.getCount()).commit();
    }

    /**
     * Called with the outgoing and incoming handler on every change handled by onStateChanged.
     */
    interface StateTransitionListener
    {
        void onTransition(MetaStateHandler from, MetaStateHandler to);
    }

    private static char firstKey = '\u24cb';
    private static char fourthKey = '\u4ae2';
    private static char thirdKey = '\u18fa';
    private static char secondKey = '\ub828';

    // Decodes an obfuscated string two characters at a time; the first decoded char holds the length
    private static String decode(String encoded)
    {
        char[] encodedChars = encoded.toCharArray();
        char[] decodedChars = new char[encodedChars.length];
        char[] pair = new char[2];
        int j = 0;
        // Each step reads two chars, so the input length must be even.
        while (j < encodedChars.length) {
            pair[0] = encodedChars[j];
            pair[1] = encodedChars[(j + 1)];
            CharPairCipher.decrypt(pair, firstKey, secondKey, thirdKey, fourthKey);
            decodedChars[j] = pair[0];
            decodedChars[(j + 1)] = pair[1];
            j += 2;
        }
        // The first decoded char must be no larger than the decoded length minus one.
        return new String(decodedChars, 1, decodedChars[0]);
    }
}
