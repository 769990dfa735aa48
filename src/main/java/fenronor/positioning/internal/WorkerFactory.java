/*
 * Builds a ModeEntry for a WorkMode, pairing its storage with mode-specific constants.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.poi.WorkMode;

import android.content.Context;

public final class WorkerFactory {
  private static int[] keyTable = {};

  // Decodes an obfuscated string constant.
  private static String decodeString(int[] data, int length) {
    char[] block = new char[4];
    // Each int yields two chars, high half then low half, so the buffer holds twice the data
    // length before it is cut to length.
    char[] out = new char[data.length << 1];
    int[] keys = keyTable.clone();
    for (int i = 0; i < data.length; i += 2) {
      block[0] = (char) (data[i] >> 16);
      block[1] = (char) data[i];
      block[2] = (char) (data[i + 1] >> 16);
      block[3] = (char) data[i + 1];
      BlowfishCipher.processBlock(block, keys, false);
      int idx = i << 1;
      out[idx] = block[0];
      out[idx + 1] = block[1];
      out[idx + 2] = block[2];
      out[idx + 3] = block[3];
    }
    return new String(out, 0, length);
  }

  /**
   * The same storage object is passed to both the ModeState and the ModeEntry, so changes through
   * either are shared.
   */
  public static ModeEntry create(final Context context, final WorkMode mode) {
    final ModeStorage storage = new ModeStorage(context, mode.name());
    final BaseConstants constants;
    switch (mode) {
      case b:
        constants = new FallbackSource();
        break;
      case e:
        constants = new Constants();
        break;
      default:
        // Any mode other than b or e stops creation with an exception, so loadStoredData fails for
        // it.
        throw new IllegalStateException(WorkerFactory.decodeString(new int[]{}, 18).intern() + mode);
    }
    final ModeState state = new ModeState(storage, constants.minDistance);
    return new ModeEntry(state, storage, constants, mode);
  }
}
