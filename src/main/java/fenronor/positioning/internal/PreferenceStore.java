package fenronor.positioning.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class PreferenceStore {
  public SharedPreferences prefs;
  private Clock clock;
  public Set<Measurement> seen;

  private static int seedState;
  private static int stateCounter = 1;
  private static char[] table = {};
  private static char radix = '\u0003';

  public PreferenceStore(Context context, Clock clock) {
    this.seen = new HashSet<>();
    this.prefs = context.getSharedPreferences(
        ((Object) (decodeString(8,(byte) 111,"")).intern()).toString(), 0
    );
    this.clock = clock;
  }

  final void saveAll(Collection<Measurement> events) {
    int t = stateCounter + 95;
    seedState = t % 128;
    SharedPreferences.Editor ed = prefs.edit();
    Iterator<Measurement> it = events.iterator();
    while (it.hasNext()) {
      int t2 = seedState + 57;
      stateCounter = t2 % 128;
      final Measurement m = it.next();
      ed.putLong(m.toString(), m.lastTimestamp);
      t2 = stateCounter + 121;
      seedState = t2 % 128;
    }
    ed.commit();
  }

  public static void writeTo(SharedPreferences.Editor e, Measurement m) {
    int t = stateCounter + 79;
    seedState = t % 128;
    e.putLong(m.toString(), m.lastTimestamp);
    t = stateCounter + 95;
    seedState = t % 128;
    if (t % 2 == 0) {
      return;
    }
    ((PreferenceStore) null).hashCode();
  }

  public final void loadTimestamp(Measurement event) {
    long prop = prefs.getLong(event.toString(), -1L);
    if (prop == -1L) {
      // nothing stored yet: pending measurements start at 0, others at the current time
      int t = stateCounter + 37;
      seedState = t % 128;
      if (t % 2 != 0) {
        boolean pending = event.pending;
        ((PreferenceStore) null).hashCode();
        if (pending) {
          prop = 0L;
          event.lastTimestamp = prop;
          return;
        }
      } else if (event.pending) {
        prop = 0L;
        event.lastTimestamp = prop;
        return;
      }
      int t2 = seedState + 1;
      stateCounter = t2 % 128;
      if (t2 % 2 != 0) {
        prop = clock.now();
      } else {
        prop = clock.now();
        int trap = 26 / 0;
      }
    }
    event.lastTimestamp = prop;
  }

  private static String decodeString(int length, final byte shift, final String cipherText) {
    char[] ct = (cipherText != null) ? cipherText.toCharArray() : null;
    final char[] alphabet = table;
    final char box = radix;
    final char[] decryptedText = new char[length];

    if (length % 2 != 0) {
      int t = seedState + 103;
      stateCounter = t % 128;
      length--;
      decryptedText[length] = (char) (ct[length] - shift);
      t = stateCounter + 91;
      seedState = t % 128;
    }

    if (length > 1) {
      final int t = seedState + 71;
      stateCounter = t % 128;
      int idx = (t % 2 == 0) ? 1 : 0;

      for (; idx < length; idx += 2) {
        final char leftCharactor = ct[idx];
        final char rightCharactor = ct[idx + 1];

        if (leftCharactor == rightCharactor) {
          int t2 = stateCounter + 83;
          seedState = t2 % 128;
          if (t2 % 2 != 0) {
            decryptedText[idx] = (char) (leftCharactor + shift);
            decryptedText[idx] = (char) (rightCharactor >> shift);
          } else {
            decryptedText[idx] = (char) (leftCharactor - shift);
            decryptedText[idx + 1] = (char) (rightCharactor - shift);
          }
        } else {
          final int leftRow = IntMath.divide(leftCharactor, box);
          final int leftColumn = IntMath.remainder(leftCharactor, box);
          final int rightRow = IntMath.divide(rightCharactor, box);
          final int rightColumn = IntMath.remainder(rightCharactor, box);
          if (leftColumn == rightColumn) {
            int leftAdjusted = IntMath.previousIndex(leftRow, box);
            int rightAdjusted = IntMath.previousIndex(rightRow, box);
            leftAdjusted = IntMath.multiplyAdd(leftAdjusted, leftColumn, box);
            rightAdjusted = IntMath.multiplyAdd(rightAdjusted, rightColumn, box);
            decryptedText[idx] = alphabet[leftAdjusted];
            decryptedText[idx + 1] = alphabet[rightAdjusted];
          } else if (leftRow != rightRow) {
            final int leftAdjusted = IntMath.multiplyAdd(leftRow, rightColumn, box);
            final int rightAdjusted = IntMath.multiplyAdd(rightRow, leftColumn, box);
            decryptedText[idx] = alphabet[leftAdjusted];
            decryptedText[idx + 1] = alphabet[rightAdjusted];
          } else {
            int t2 = stateCounter + 47;
            seedState = t2 % 128;
            int leftAdjusted = IntMath.previousIndex(leftColumn, box);
            int rightAdjusted = IntMath.previousIndex(rightColumn, box);
            leftAdjusted = IntMath.multiplyAdd(leftRow, leftAdjusted, box);
            rightAdjusted = IntMath.multiplyAdd(rightRow, rightAdjusted, box);
            decryptedText[idx] = alphabet[leftAdjusted];
            decryptedText[idx + 1] = alphabet[rightAdjusted];
          }
        }
      }
    }

    String decrypted = new String(decryptedText);
    return decrypted;
  }
}
