package fenronor.positioning.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class ProvideDsListFactory implements Factory<List<LocationSink>> {
  private static int indexBase = -1290676517;
  private static int lengthOffset = 107;
  private static int charBase;
  private static byte[] data;
  private static int nCount;
  private static int aCount;

  private final AppModule module;
  private final Provider<LocationWifiFilter> elProvider;

  static {
    nCount = 1;
    charBase = -227455146;
    data = new byte[]{};
    int i = aCount + 19;
    nCount = i % 128;
    int i2 = nCount + 125;
    aCount = i2 % 128;
  }

    private ProvideDsListFactory(AppModule module, Provider<LocationWifiFilter> elProvider) {
      assert module != null;
      this.module = module;
      assert elProvider != null;
      this.elProvider = elProvider;
  }

  public static Factory<List<LocationSink>> create(
      AppModule module, Provider<LocationWifiFilter> elProvider) {
    ProvideDsListFactory factory = new ProvideDsListFactory(module, elProvider);

    int i = nCount + 41;
    aCount = i % 128;

    return factory;
  }

  @Override
  public List<LocationSink> get() {
    int i = aCount + 123;
    nCount = i % 128;
    if (i % 2 != 0) {
      return Preconditions.checkNotNull(module.provideLocationSinks(elProvider.get()),
              decryptString(-51, (byte) -90, (short) 0,
                      227455213, 1290676517).intern());

    } else {
      return Preconditions.checkNotNull(module.provideLocationSinks(elProvider.get()),
              decryptString(53, (byte) 100, (short) 0,
                      227455213, 1290676517).intern());
    }

  }

    // Decodes an obfuscated string from the data table.
    private static String decryptString(final int length, final byte constant, final short constant2, final int charStart, final int indexStart) {
      final StringBuilder sb = new StringBuilder();

      int limit = length + lengthOffset;
      boolean longString = limit == -1;

      if (longString) {
        int i = nCount + 39;
        aCount = i % 128;
        if (data != null) {
          int i2 = nCount + 15;
          aCount = i2 % 128;
          limit = (byte) (i2 % 2 != 0 ? data[indexStart / indexBase] % lengthOffset : data[indexBase + indexStart] + lengthOffset);
        } else {
          final short sshort[] = (short[]) null;
          limit = (short) (sshort[indexBase + indexStart] + lengthOffset);
        }
      }

      if (limit > 0) {
        int i = indexStart + limit - 2 + indexBase + (longString ? 1 : 0);
        char p2 = (char) (charStart + charBase);
        sb.append(p2);
        for (int j = 1; j < limit; j++) {
          int i3 = aCount + 103;
          nCount = i3 % 128;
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
