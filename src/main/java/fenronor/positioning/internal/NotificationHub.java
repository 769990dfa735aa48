/*
 * Stores batches of location snapshots through a TableDatabaseHelper and reports the outcome of
 * each batch to a callback on the main thread. The constructor builds two tables, registers both
 * with one helper and refreshes their counts. dispatch then passes a list and that helper to
 * RecordStorage.storeRecords, and posts either onReady or, through FailureNotifier, onFailed. The
 * listener field is shared with FailureNotifier, which reads it from the hub when it runs.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class NotificationHub {
    static int counterA = 1;
    private static char decodeKey = 7;
    private static char[] decodeTable = {};
    static int counterB = 0;
    /**
     * Used when the constructor gets a null callback; both methods are empty, so later calls on
     * listener need no null check.
     */
    private static final Callback NO_OP_LISTENER = new Callback() {
        @Override
        public final void onReady() {
        }

        @Override
        public final void onFailed() {
        }
    };
    public TableDatabaseHelper dispatcher;
    /**
     * Package-private so that FailureNotifier can call onFailed on it directly; the constructor
     * always sets it to a non-null value.
     */
    Callback listener;
    public PendingRecordTable first;
    public EventStore second;

    static {
        int i = counterA + 63;
        counterB = i % 128;
        if (i % 2 != 0) {
            int i1 = 18 / 0;
        }
    }

    public NotificationHub(Context context, Callback callback) {
        this.listener = callback;
        if (this.listener == null) {
            this.listener = NO_OP_LISTENER;
        }
        this.first = new PendingRecordTable(decodeString(95, (byte) 29, "").intern());
        this.second = new EventStore(decodeString(84, (byte) 41, "").intern());
        List<SqlTable> arrayList = new ArrayList<>();
        arrayList.add(this.first);
        arrayList.add(this.second);
        // Both tables go into one helper, and dispatch later passes that same helper to
        // RecordStorage.
        this.dispatcher = new TableDatabaseHelper(context, arrayList);
        // refreshCounts takes the helper as its argument, so these calls can only run once the
        // helper exists.
        this.first.refreshCounts(this.dispatcher);
        this.second.refreshCounts(this.dispatcher);
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(18, (byte) 89, "").intern());
    }

    /**
     * Posts the result instead of calling the listener directly, so the listener runs on the main
     * thread even when dispatch is called from another thread.
     */
    public final void dispatch(List<LocationSnapshot> list) {
        int i = counterB + 49;
        counterA = i % 128;
        boolean z = i % 2 != 0;
        // A true result from storeRecords leads to onReady and false leads to onFailed; only one
        // of the two is posted per call.
        if (RecordStorage.storeRecords(list, this.dispatcher)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    NotificationHub.this.listener.onReady();
                }
            });
        } else {
            // FailureNotifier reads the listener when it runs on the main thread, not at the
            // moment it is posted.
            new Handler(Looper.getMainLooper()).post(new FailureNotifier(this));
        }
        int i2 = counterA + 51;
        counterB = i2 % 128;
        if ((i2 % 2 != 0 ? (char) 1 : (char) 0) != 0) {
            int length = ((Object[]) null).length;
        }
    }

    private int superHashCodeUnused() {
        return super.hashCode();
    }

    /**
     * Receives the outcome of each dispatch on the main thread.
     */
    public interface Callback {
        void onFailed();

        void onReady();
    }

    // Decodes character pairs through a substitution grid built from decodeTable and decodeKey.
    private static String decodeString(int length, byte shift, String encoded) {
        Object source = encoded;
        if (encoded != null) {
            int i1 = counterA + 11;
            counterB = i1 % 128;
            int i2 = i1 % 2;
            source = encoded.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] table = decodeTable;
        char key = decodeKey;
        char[] result = new char[length];
        // An odd length leaves one unpaired final char, which is only shifted down by shift; for
        // example, length 5 shifts index 4 and then pairs indices 0-1 and 2-3.
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - shift);
        }
        // The remaining chars are taken two at a time, and each pair is decoded together.
        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                char left = chars[index];
                int next = index + 1;
                char right = chars[next];
                // A pair of equal chars skips the grid and is shifted like the odd tail; with
                // shift 29, two 'a' (97) chars both become 'D' (68).
                if (left == right) {
                    result[index] = (char) (left - shift);
                    result[next] = (char) (right - shift);
                    int i3 = counterA + 49;
                    counterB = i3 % 128;
                    if (i3 % 2 != 0) {}
                } else {
                    // For unequal chars, each char gives a row from GridMath.divide and a column
                    // from GridMath.remainder by key, and decodeTable is read at the positions
                    // GridMath.multiplyAdd builds from them.
                    int leftRow = GridMath.divide(left, key);
                    int leftColumn = GridMath.remainder(left, key);
                    int rightRow = GridMath.divide(right, key);
                    int rightColumn = GridMath.remainder(right, key);
                    // Same column: each char takes the entry in its own column at the row that
                    // GridMath.previousIndex gives for its row.
                    if (leftColumn == rightColumn) {
                        int i3 = counterB + 109;
                        counterA = i3 % 128;
                        int i4 = i3 % 2;
                        int previousLeftRow = GridMath.previousIndex(leftRow, key);
                        int previousRightRow = GridMath.previousIndex(rightRow, key);
                        int leftIndex = GridMath.multiplyAdd(previousLeftRow, leftColumn, key);
                        int rightIndex = GridMath.multiplyAdd(previousRightRow, rightColumn, key);
                        result[index] = table[leftIndex];
                        result[next] = table[rightIndex];
                    } else if (leftRow != rightRow) {
                        int leftIndex = GridMath.multiplyAdd(leftRow, rightColumn, key);
                        int rightIndex = GridMath.multiplyAdd(rightRow, leftColumn, key);
                        result[index] = table[leftIndex];
                        result[next] = table[rightIndex];
                    } else {
                        int previousLeftColumn = GridMath.previousIndex(leftColumn, key);
                        int previousRightColumn = GridMath.previousIndex(rightColumn, key);
                        int leftIndex = GridMath.multiplyAdd(leftRow, previousLeftColumn, key);
                        int rightIndex = GridMath.multiplyAdd(rightRow, previousRightColumn, key);
                        result[index] = table[leftIndex];
                        result[next] = table[rightIndex];
                        int i3 = counterB + 97;
                        counterA = i3 % 128;
                        int i4 = i3 % 2;
                    }
                }
            }
        }
        return new String(result);
    }
}
