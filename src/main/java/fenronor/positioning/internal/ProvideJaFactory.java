package fenronor.positioning.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.UnsupportedEncodingException;

public final class ProvideJaFactory implements Factory<Config2> {
  private final AppModule module;
  private static boolean decodeBytes = true;
  private static boolean decodeChars
          = true;
  private static int charOffset = 194;
  private static int aCount;
  private static char[] charTable;
  private static int nCount;

  static {
    nCount = 1;
    charTable = new char[]{};
    int i = aCount + 87;
    nCount = i % 128;
    if (i % 2 == 0) {
      int length = 22 / 0;
    }
  }

  private ProvideJaFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<Config2> create(AppModule module) {
    ProvideJaFactory factory = new ProvideJaFactory(module);
    int i = nCount + 1;
    aCount = i % 128;
    if (i % 2 != 0) {
      int length = 63 / 0;
    }
    return factory;
  }

  @Override
  public Config2 get() {
    int counter = nCount + 93;
    aCount = counter % 128;
    Config2 provideConfig = Preconditions.checkNotNull(module.provideConfig(),
            decryptString(null, null, 127, "")
                    .intern());
    counter = nCount + 89;
    aCount = counter % 128;
    if (counter % 2 == 0) {
      return provideConfig;
    }
    int length = ((Object[]) null).length;
    return provideConfig;
  }

  // Decodes an obfuscated string through the character table.
  private static String decryptString(final int[] codes, final String chars, final int shift, final String key) {
    byte[] keyBytes = null;
    try {
      keyBytes = key != null ? key.getBytes("ISO-8859-1") : null;
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
    char[] keyChars = chars != null ? chars.toCharArray() : null;
    char[] table = charTable;
    int checkKey = charOffset;
    boolean bytesFirst = decodeBytes;
    int i = 0;
    if (bytesFirst) {
      int length = keyBytes.length;
      char[] result = new char[length];
      while (i < length) {
        int counter = aCount + 63;
        nCount = counter % 128;
        if (counter % 2 != 0) {
          result[i] = (char) (table[keyBytes[length - 1 - i] + shift] - checkKey);
          i++;
          continue;
        }
        result[i] = (char) (table[keyBytes[length + 0 << i] << shift] + checkKey);
        i += 100;
      }
      return new String(result);
    }
    if (decodeChars) {
      int length = keyChars.length;
      char[] result = new char[length];
      while (i < length) {
        int counter = nCount + 1;
        aCount = counter % 128;
        if (counter % 2 != 0) {
          result[i] = (char) (table[keyChars[length >>> 0 << i] * shift] % checkKey);
          i += 113;
          continue;
        }
        result[i] = (char) (table[keyChars[length - 1 - i] - shift] - checkKey);
        i++;
      }
      return new String(result);
    }
    int length = codes.length;
    char[] result = new char[length];
    for (; i < length; i++) {
      result[i] = (char) (table[codes[length - 1 - i] - shift] - checkKey);
    }
    return new String(result);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
