package fenronor.positioning.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideBtFactory implements Factory<EventManager> {
  private static int indexBase = 320471399;
  private static int charBase = -35667916;
  private static int lengthOffset = 10;
  private static byte[] data;
  private static int aCount;
  private static int nCount;

  private final AppModule module;

  static {
    nCount = 1;
    data = new byte[]{};
    int i = nCount + 93;
    aCount = i % 128;
    int i2 = aCount + 103;
    nCount = i2 % 128;
  }

  private ProvideBtFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<EventManager> create(AppModule module) {
    ProvideBtFactory factory = new ProvideBtFactory(module);
    int i = aCount + 65;
    nCount = i % 128;
    if (i % 2 != 0) {
      return factory;
    }
    ((ProvideBtFactory) null).hashCode();
    return factory;
  }

  @Override
  public EventManager get() {
    int i = nCount + 83;
    aCount = i % 128;
    EventManager provideSession = Preconditions.checkNotNull(module.provideSession(),
    		decryptString(46, (byte) 0, (short) 0, 35667983, -320471399).intern());

    int i2 = nCount + 99;
    aCount = i2 % 128;
    if (i2 % 2 != 0) {
      int length = ((Object[]) null).length;
    }
    return provideSession;
  }

    // Decodes an obfuscated string from the data table.
    private static String decryptString(final int length, final byte constant, final short constant2, final int charStart, final int indexStart) {
      final StringBuilder sb = new StringBuilder();

      int limit = length + lengthOffset;
      boolean longString = limit == -1;

      if (longString) {
        if (data != null) {
          limit = (byte) (data[indexBase + indexStart] + lengthOffset);
          int i = aCount + 19;
          nCount = i % 128;
        } else {
          limit = (short) (((short[]) null)[indexBase + indexStart] + lengthOffset);
        }
      }

      if (limit > 0) {
        int i = indexStart + limit - 2 + indexBase;
        int extra;
        if (longString) {
          int i2 = nCount + 67;
          aCount = i2 % 128;
          extra = i2 % 2 == 0 ? 1 : 0;
        } else {
          extra = 0;
        }
        i += extra;
        char p2 = (char) (charStart + charBase);
        sb.append(p2);
        int i3 = aCount + 75;
        nCount = i3 % 128;
        for (int j = 1; j < limit; j++) {
          int i4 = nCount + 47;
          aCount = i4 % 128;
          if (data != null) {
            p2 += (byte) (data[i] + constant2) ^ constant;
            i--;
          } else {
            p2 += (short) (((short[]) null)[i] + constant2) ^ constant;
            i--;
          }
          sb.append(p2);
        }
      }

      return sb.toString();
    }
}
