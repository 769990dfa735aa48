package fenronor.positioning.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public final class TableDecodedTagProvider extends LocationProviderBase {

  private static int flowState = 1;
  private static int flowCounter = 0;

  private static char ch = '\u0004';
  private static char[] table = {};

  public TableDecodedTagProvider(Context context, LocationManager lmanager,
      ListenerHolder<LocationListener> listener) {
    super(context, lmanager, listener, decodeString(7, (byte) 43, "").intern());
  }

  @Override public final String getName() {
    flowState = (flowCounter + 61) % 128;
    String decodeString = decodeString(16, (byte) 116, "").intern();
    flowCounter = (flowState + 81) % 128;
    return decodeString;
  }

  private static String decodeString(int length, byte basechar, String encoded) {
    Object source = encoded;
    flowState = (flowCounter + 113) % 128;
    if (encoded != null) {
      flowState = (flowCounter + 45) % 128;
      source = encoded.toCharArray();
      flowState = (flowCounter + 65) % 128;
    }
    char[] cArray = (char[]) source;
    char[] lookup = table;
    char num = ch;

    char[] cArray2 = new char[length];
    if (length % 2 != 0) {
      int next = flowCounter + 33;
      flowState = next % 128;
      if (next % 2 == 0) {
        length += 2;
        cArray2[length] = (char) (cArray[length] >> basechar);
      } else {
        length--;
        cArray2[length] = (char) (cArray[length] - basechar);
      }
    }
    if (length > 1) {
      for (int count = 0; count < length; count += 2) {
        flowState = (flowCounter + 7) % 128;
        char mchar = cArray[count];
        int pairIndex = count + 1;
        char char2 = cArray[pairIndex];
        if (mchar == char2) {
          cArray2[count] = (char) (mchar - basechar);
          cArray2[pairIndex] = (char) (char2 - basechar);
        } else {
          int firstRow = IntMath.divide(mchar, num);
          int firstColumn = IntMath.remainder(mchar, num);
          int secondRow = IntMath.divide(char2, num);
          int secondColumn = IntMath.remainder(char2, num);
          char first;
          char second;
          if (firstColumn == secondColumn) {
            flowState = (flowCounter + 55) % 128;
            int shiftedFirstRow = IntMath.previousIndex(firstRow, num);
            int shiftedSecondRow = IntMath.previousIndex(secondRow, num);
            int firstIndex = IntMath.multiplyAdd(shiftedFirstRow, firstColumn, num);
            int secondIndex = IntMath.multiplyAdd(shiftedSecondRow, secondColumn, num);
            first = lookup[firstIndex];
            second = lookup[secondIndex];
          } else if (firstRow == secondRow) {
            int shiftedFirstColumn = IntMath.previousIndex(firstColumn, num);
            int shiftedSecondColumn = IntMath.previousIndex(secondColumn, num);
            int firstIndex = IntMath.multiplyAdd(firstRow, shiftedFirstColumn, num);
            int secondIndex = IntMath.multiplyAdd(secondRow, shiftedSecondColumn, num);
            first = lookup[firstIndex];
            second = lookup[secondIndex];
          } else {
            int firstIndex = IntMath.multiplyAdd(firstRow, secondColumn, num);
            int secondIndex = IntMath.multiplyAdd(secondRow, firstColumn, num);
            first = lookup[firstIndex];
            second = lookup[secondIndex];
          }
          cArray2[count] = first;
          cArray2[pairIndex] = second;
        }
      }
    }

    return new String(cArray2);
  }
}
