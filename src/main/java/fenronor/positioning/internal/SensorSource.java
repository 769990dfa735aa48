package fenronor.positioning.internal;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class SensorSource extends SensorProvider {
  public SensorSource(SensorManager sensorManager, ListenerHolder<SensorEventListener> listenerHolder) {
    super(sensorManager, listenerHolder);
  }

  @Override
  public final String getName() {
    int i = state + 13;
    counter = i % 128;
    int i2 = i % 2;
    String intern = decode(!(i2 == 0) ? 9 : 78, (byte) (i2 == 0 ? 35 : 50), "").intern();
    int i3 = state + 25;
    counter = i3 % 128;
    if ((i3 % 2 == 0 ? (char) 23 : '8') != 23) {
      return intern;
    }
    int i4 = 32 / 0;
    return intern;
  }

  private static int counter = 1;
  private static int state = 0;
  private static char kKey = '\u0003';
  private static char[] mDict = {};

  // Decodes an encoded string using the character table and key.
  private static String decode(int i, byte b, String str) {
    int i2;
    char[] charArray;
    int i3;
    int i4;

    int i1 = counter + 45;
    state = i1 % 128;
    i2 = i1 % 2;
    if (str != null) {
      int i5 = state + 91;
      counter = i5 % 128;
      i2 = i5 % 2;
      charArray = str.toCharArray();
    } else {
      charArray = null;
    }
    char[] cArr = mDict;
    char c = kKey;
    char[] cArr2 = new char[i];
    if (i % 2 != 0) {
      int i6 = state + 45;
      counter = i6 % 128;
      if ((i6 % 2 == 0 ? (char) 0 : (char) 1) != 0) {
        i--;
        cArr2[i] = (char) (charArray[i] - b);
      } else {
        i += 50;
        cArr2[i] = (char) (charArray[i] % b);
      }
      i3 = 0;
    } else {
      i3 = 0;
    }
    if (i > 1) {
      int i9 = i3;
      while ((i9 < i ? 22 : ',') != ',') {
        char c2 = charArray[i9];
        char c3 = charArray[i9 + 1];
        if (c2 == c3) {
          cArr2[i9] = (char) (c2 - b);
          cArr2[i9 + 1] = (char) (c3 - b);
          i4 = i9;
        } else {
          int divide1 = GridMath.divide(c2, c);
          int remainder1 = GridMath.remainder(c2, c);
          int divide2 = GridMath.divide(c3, c);
          i4 = i9;
          int remainder2 = GridMath.remainder(c3, c);
          if (remainder1 == remainder2) {
            int i10 = counter + 23;
            state = i10 % 128;
            int i11 = i10 % 2;
            int previousIndex1 = GridMath.previousIndex(divide1, c);
            int previousIndex2 = GridMath.previousIndex(divide2, c);
            cArr2[i4] = cArr[GridMath.multiplyAdd(previousIndex1, remainder1, c)];
            cArr2[i4 + 1] = cArr[GridMath.multiplyAdd(previousIndex2, remainder2, c)];
          } else if ((divide1 == divide2 ? 'Y' : 'M') != 'Y') {
            int multiplyAdd = GridMath.multiplyAdd(divide1, remainder2, c);
            int multiplyAdd2 = GridMath.multiplyAdd(divide2, remainder1, c);
            cArr2[i4] = cArr[multiplyAdd];
            cArr2[i4 + 1] = cArr[multiplyAdd2];
          } else {
            int i12 = state + 111;
            counter = i12 % 128;
            int i13 = i12 % 2;
            int previousIndex3 = GridMath.previousIndex(remainder1, c);
            int previousIndex4 = GridMath.previousIndex(remainder2, c);
            int multiplyAdd3 = GridMath.multiplyAdd(divide1, previousIndex3, c);
            int multiplyAdd4 = GridMath.multiplyAdd(divide2, previousIndex4, c);
            cArr2[i4] = cArr[multiplyAdd3];
            cArr2[i4 + 1] = cArr[multiplyAdd4];
          }
        }
        i9 = i4 + 2;
      }
    }
    return new String(cArr2);
  }
}
