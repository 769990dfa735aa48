package fenronor.positioning.internal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class SendBroadcastTask extends AsyncTask<Object, Integer, Object[]> {
  private static int nCount = 1;
  private static int aCount;
  private static char[] charArray = {};
  private static long key = -5209919190214105754L;
  private Context context;

  private String action;

  public SendBroadcastTask(final Context context, final String action) {
    this.context = context;
    this.action = action;
  }

  @Override
  protected final Object[] doInBackground(final Object... _args) {
    int i = nCount + 13;
    aCount = i % 128;

    Object[] request = buildRequest(_args);

    i = nCount + 35;
    aCount = i % 128;

    return request;
  }

  @Override
  protected final void onPostExecute(Object[] result) {
    int x = nCount + 95;
    aCount = x % 128;
    final Object[] args = result;
    super.onPostExecute(args);

    final String response = (String) args[0];

    final Intent intent = (Intent) args[1];
    boolean cache = ((String) args[2]).equalsIgnoreCase(decryptString('\uaa33', 8, 106).intern()) ? false : true;
    if (cache) {
      intent.putExtra(decryptString('\0', 12, 123).intern(), response);
    } else {
      int i = nCount + 101;
      aCount = i % 128;
      int length = (i % 2 == 0) ? 9 : 79;
      int offset;
      if (length == 9) {
        offset = 114;
      } else {
        offset = 19;
      }
      intent.putExtra(decryptString('\u960f', length, offset).intern(), response);
    }

    context.sendBroadcast(intent);

    int i = nCount + 113;
    aCount = i % 128;
  }

  private Object[] buildRequest(final Object... args) {

    int i = nCount + 53;
    aCount = i % 128;

    Object[] postReq;

    try {
      final String secret = (String) args[0];
      final String uuid = (String) args[1];
      final String description = (String) args[2];
      final Intent intent = (Intent) args[3];

      final String defaultAction = decryptString('\0', 17, 0).intern();
      String action = (this.action.equalsIgnoreCase(decryptString('\uce3a', 4, 17).intern()))
              ? decryptString('\uc676', 21, 21).intern() : defaultAction;

      final String address = (decryptString('\u582f', 10, 42).intern() +
              action +
              decryptString('\0', 9, 52).intern() +
              URLEncoder.encode(secret,
                      decryptString('\u71a4', 4, 61).intern()) +
              decryptString('\0', 14, 65).intern() +
              URLEncoder.encode(uuid,
                      decryptString('\u71a4', 4, 61).intern()) +
              decryptString('\0', 10, 79).intern() + this.action +
              decryptString('\uae58', 9, 89).intern() + description).replace(' ', '_');
      final String deviceId = RequestHelper.deviceId;
      // Decoded value is unused
      decryptString('\0', 8, 98).intern();
      postReq = new Object[] { RequestHelper.fetchConcatWithTimeout(deviceId, address, 80000), intent, this.action };
    } catch (UnsupportedEncodingException e) {
      return new Object[] { null, args[2], action };
    }

    i = aCount + 99;
    nCount = i % 128;

    return postReq;
  }

    // Decodes an obfuscated string by xor with the key.
    private static String decryptString(final char given, final int sLength, final int sConstant) {
      int i = nCount + 23;
      aCount = i % 128;
      final char[] stringArray = new char[sLength];
      int j = 0;
      while (j < sLength) {
        stringArray[j] = (char) (int) (charArray[sConstant + j] ^ j * key ^ given);
        j++;

        int j2 = aCount + 83;
        nCount = j2 % 128;
      }
      return new String(stringArray);
    }
}
