package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class ListenerRegistry<T> {
  private final LocationSource2 policy;
  private final Map<T, Candidate2> entries = new HashMap<>();
  private final ListenerHolder<T> store;
  private Candidate2 lastResult;
  private Reducer selector;

  public ListenerRegistry(LocationSource2 policy, ListenerHolder<T> store, Reducer selector) {
    this.policy = policy;
    this.store = store;
    this.selector = selector;
  }

  public final boolean add(@NonNull T item, Candidate2 candidate) {
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, policy.getName(), decode(20, (byte) 51, "").intern(), candidate);
    Candidate2 reduced = this.selector.reduce(this.entries.values(), candidate);
    if (this.store.size() == 0) {
      if ((!policy.start(reduced) ? (char) '!' : 'P') != 'P') {
        int i = counter + 35;
        state = i % 128;
        int i2 = i % 2;
        return false;
      }
    } else if (this.lastResult.matches(reduced)) {
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, policy.getName(), decode(23, (byte) 2, "").intern(), this.lastResult, decode(2, (byte) 8, "").intern(), reduced);
      if ((!policy.start(reduced) ? (char) 'L' : 'G') != 'G') {
        int i3 = state + 17;
        counter = i3 % 128;
        int i4 = i3 % 2;
        return false;
      }
    }
    this.lastResult = reduced;
    this.store.add(item);
    this.entries.put(item, candidate);
    int i5 = state + 111;
    counter = i5 % 128;
    if (i5 % 2 == 0) {
      int i6 = 87 / 0;
    }
    return true;
  }

  public final boolean remove(@NonNull T item) {
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, policy.getName(), decode(22, (byte) 29, "").intern());
    Candidate2 other = this.entries.get(item);
    if (this.store.removeAndCheckEmpty(item)) {
      this.lastResult = null;
      this.entries.clear();
      return policy.stop();
    } else if ((this.lastResult == null ? (char) 1 : 0) != 0) {
      int i = state + 119;
      counter = i % 128;
      int i2 = i % 2;
      return true;
    } else {
      Candidate2 reduced = this.selector.reduceExcluding(this.entries.values(), other);
      if (this.lastResult.matches(reduced)) {
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, policy.getName(), decode(23, (byte) 2, "").intern(), this.lastResult, decode(2, (byte) 8, "").intern(), reduced);
        if ((!policy.start(reduced) ? (char) 0 : 1) == 0) {
          int i3 = state + 119;
          counter = i3 % 128;
          int i4 = i3 % 2;
          return false;
        }
      }
      this.lastResult = reduced;
      this.entries.remove(item);
      return true;
    }
  }

  private static int counter = 1;
  private static int state = 0;
  private static char kKey = '\u0005';
  private static char[] mDict = {};

  // Decodes an encoded string using the character table and key.
  private static String decode(int i, byte b, String str) {
    int i2;
    char[] charArray;

    if (str != null) {
      int i3 = state + 11;
      counter = i3 % 128;
      i2 = i3 % 2;
      charArray = str.toCharArray();
    } else {
      charArray = null;
    }
    char[] cArr = mDict;
    char c = kKey;
    char[] cArr2 = new char[i];
    if ((i % 2 != 0 ? (char) 0 : (char) 1) == 0) {
      i--;
      cArr2[i] = (char) (charArray[i] - b);
    }
    if (i > 1) {
      int i5 = 0;
      while ((i5 < i ? (char) 11 : 3) == 11) {
        char c2 = charArray[i5];
        char c3 = charArray[i5 + 1];
        if (c2 == c3) {
          cArr2[i5] = (char) (c2 - b);
          cArr2[i5 + 1] = (char) (c3 - b);
        } else {
          int divide1 = GridMath.divide(c2, c);
          int remainder1 = GridMath.remainder(c2, c);
          int divide2 = GridMath.divide(c3, c);
          int remainder2 = GridMath.remainder(c3, c);
          if (remainder1 == remainder2) {
            int previousIndex1 = GridMath.previousIndex(divide1, c);
            int previousIndex2 = GridMath.previousIndex(divide2, c);
            cArr2[i5] = cArr[GridMath.multiplyAdd(previousIndex1, remainder1, c)];
            cArr2[i5 + 1] = cArr[GridMath.multiplyAdd(previousIndex2, remainder2, c)];
          } else if ((divide1 == divide2 ? (char) 31 : 25) != 31) {
            int multiplyAdd = GridMath.multiplyAdd(divide1, remainder2, c);
            int multiplyAdd2 = GridMath.multiplyAdd(divide2, remainder1, c);
            cArr2[i5] = cArr[multiplyAdd];
            cArr2[i5 + 1] = cArr[multiplyAdd2];
            int i6 = state + 85;
            counter = i6 % 128;
            int i7 = i6 % 2;
          } else {
            int previousIndex3 = GridMath.previousIndex(remainder1, c);
            int previousIndex4 = GridMath.previousIndex(remainder2, c);
            int multiplyAdd3 = GridMath.multiplyAdd(divide1, previousIndex3, c);
            int multiplyAdd4 = GridMath.multiplyAdd(divide2, previousIndex4, c);
            cArr2[i5] = cArr[multiplyAdd3];
            cArr2[i5 + 1] = cArr[multiplyAdd4];
          }
        }
        i5 += 2;
      }
    }
    return new String(cArr2);
  }
}
