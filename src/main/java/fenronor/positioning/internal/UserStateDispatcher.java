/*
 * Turns state-model updates into UserStateItem events for itemSink. onStateUpdate takes the prior
 * UserStateData for the model from stateSource. It drops the update when confidence moved less
 * than 0.05 and the resolved status is unchanged, and otherwise forwards a new item with the
 * caller's varargs. resolveStatus gets enter and exit thresholds from thresholdsProvider for the
 * activity or location and applies them with hysteresis. decodeString builds exception text with a
 * two-char grid substitution over a static alphabet.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import android.support.annotation.NonNull;

public final class UserStateDispatcher implements SensorHub {
    /**
     * offsetChar is passed to every CipherGrid call, and alphabet is indexed by the positions
     * those calls return.
     */
    private static char offsetChar = 4;
    private static int decryptIndex = 1;
    private static int decryptState;
    private static char[] alphabet = {};

    private ParcelConverter stateSource;
    private StateSink thresholdsProvider;
    private UserStateListener itemSink;

    public UserStateDispatcher(@NonNull ParcelConverter stateSource,
                               @NonNull StateSink thresholdsProvider,
                               @NonNull UserStateListener itemSink) {
        this.stateSource = stateSource;
        this.thresholdsProvider = thresholdsProvider;
        this.itemSink = itemSink;
    }

    @Override
    public final void onStateUpdate(StateModel stateModel, Object... objArr) {
        // This is null when the model has no recorded state yet; such an update is never dropped.
        UserStateData userStateDataOld = stateSource.getCurrentState().states.get(stateModel);
        // Skip the update when neither the confidence nor the resolved status changed noticeably
        boolean unchanged = userStateDataOld != null
                && stateModel.confidence != 0.0f
                && Math.abs(userStateDataOld.getConfidenceLevel() - stateModel.confidence) < 0.05f
                && resolveStatus(userStateDataOld, stateModel) == userStateDataOld.getUserStateStatus();
        if (unchanged) {
            return;
        }
        // The current state is read again rather than reusing userStateDataOld; a null result is
        // handled inside resolveStatus.
        itemSink.onUserStateItem(new UserStateItem(stateModel, resolveStatus(stateSource.getCurrentState().states.get(stateModel), stateModel)), objArr);
    }

    // Decodes an obfuscated string literal with a digraph grid cipher.
    private static String decodeString(int length, byte key, String ciphertext) {
        Object source = ciphertext;
        int counter = decryptIndex + 111;
        decryptState = counter % 128;
        if (ciphertext != null) {
            int next = decryptState + 123;
            decryptIndex = next % 128;
            if (next % 2 == 0) {
                source = ciphertext.toCharArray();
                ((UserStateDispatcher) null).hashCode();
            } else {
                source = ciphertext.toCharArray();
            }
        }
        char[] chars = (char[]) source;
        char[] alphabet = UserStateDispatcher.alphabet;
        char offset = offsetChar;
        char[] out = new char[length];
        // With an odd length, the last char is decoded alone by subtracting key, and the even
        // prefix is processed in pairs.
        if (length % 2 != 0) {
            int step = decryptIndex + 37;
            decryptState = step % 128;
            length--;
            out[length] = (char) (chars[length] - key);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                int nextIndex = i + 1;
                char second = chars[nextIndex];
                if (first == second) {
                    int round = decryptState + 101;
                    decryptIndex = round % 128;
                    if (round % 2 == 0) {
                        out[i] = (char) (first * key);
                        out[i - 1] = (char) (second % key);
                    } else {
                        // A pair of identical chars has key subtracted from each char instead of a
                        // grid lookup.
                        out[i] = (char) (first - key);
                        out[nextIndex] = (char) (second - key);
                    }
                } else {
                    int num1 = CipherGrid.row(first, offset);
                    int num2 = CipherGrid.column(first, offset);
                    int num3 = CipherGrid.row(second, offset);
                    int num4 = CipherGrid.column(second, offset);
                    // Letters in the same column take the chars one row further down the grid.
                    // Letters in the same row take the chars one column further across. Otherwise
                    // the two swap columns, so (1,3) and (2,0) become (1,0) and (2,3).
                    if (num2 == num4) {
                        int row1 = CipherGrid.next(num1, offset);
                        int row2 = CipherGrid.next(num3, offset);
                        int i5 = CipherGrid.index(row1, num2, offset);
                        int i6 = CipherGrid.index(row2, num4, offset);
                        out[i] = alphabet[i5];
                        out[nextIndex] = alphabet[i6];
                    } else if (num1 == num3) {
                        int column1 = CipherGrid.next(num2, offset);
                        int column2 = CipherGrid.next(num4, offset);
                        int i7 = CipherGrid.index(num1, column1, offset);
                        int i8 = CipherGrid.index(num3, column2, offset);
                        out[i] = alphabet[i7];
                        out[nextIndex] = alphabet[i8];
                    } else {
                        int i9 = CipherGrid.index(num1, num4, offset);
                        int i10 = CipherGrid.index(num3, num2, offset);
                        out[i] = alphabet[i9];
                        out[nextIndex] = alphabet[i10];
                    }
                }
            }
        }
        return new String(out);
    }


    /**
     * Only activity and location models are supported; any other StateModel subclass throws
     * IllegalStateException.
     */
    private UserStateStatus resolveStatus(UserStateData userStateData, StateModel stateModel) {
        ConfidenceLevelThresholds model;
        if (stateModel instanceof ActivityStateModel) {
            model = thresholdsProvider.getActivityThresholds(((ActivityStateModel) stateModel).activity);
        } else if (stateModel instanceof LocationStateModel) {
            model = thresholdsProvider.getLocationThresholds(((LocationStateModel) stateModel).location);
        } else {
            throw new IllegalStateException(decodeString(26, (byte) 105, "").intern());
        }
        UserStateStatus exit;
        // Missing prior data counts as Exit, so a first update must reach the enter threshold to
        // report Enter.
        if (userStateData != null) {
            exit = userStateData.getUserStateStatus();
        } else {
            exit = UserStateStatus.Exit;
        }
        float f = stateModel.confidence;
        // For example, with enter 0.7 and exit 0.3, an exited state at 0.5 stays Exit and becomes
        // Enter at 0.7. An entered state at 0.5 stays Enter and becomes Exit at 0.3.
        if (exit != UserStateStatus.Exit) {
            if (f <= model.getExitConfidence()) {
                return UserStateStatus.Exit;
            }
        } else if (f >= model.getEnterConfidence()) {
            return UserStateStatus.Enter;
        }
        return exit;
    }
}
