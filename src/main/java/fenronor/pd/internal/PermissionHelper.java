/*
 * Keeps one shared helper whose private constructor reads the public fields of Manifest.permission
 * into knownPermissions. hasPermission asks the Context first and, if the permission is not
 * granted, still reports true for any name missing from that set. hasPermissions combines single
 * checks with a logical AND. Every method also advances the static opCounter and opState values,
 * which are shared with decode.
 */
package fenronor.pd.internal;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class PermissionHelper
{
  /**
   * Filled by the first getInstance call and returned unchanged after that.
   */
  private static PermissionHelper instance;
  private static final String LOG_TAG = "";
  private static int indexOffset = -100078747;
  private static int charOffset = 1303425058;
  private static int lengthOffset = 125;
  // Counters whose parity selects between the normal path and a trap branch.
  private static int opCounter = 1;
  private static byte[] encodedBytes = {};
  private static int opState;
  private final Set<String> permissionSet = new HashSet<>(1);
  /**
   * Filled once from the constructor, so it can only be read after getInstance has run; it can
   * hold null when a field could not be read.
   */
  private final Set<String> knownPermissions = new HashSet<>(1);

  static
  {
    int step = opCounter + 73;
    opState = step % 128;
    if (step % 2 != 0) {
      int length = ((Object[]) null).length;
    }
  }

  /**
   * The constructor is private, so the set is loaded exactly once per instance and only through
   * getInstance.
   */
  private PermissionHelper()
  {
    loadKnownPermissions();
  }

  public static PermissionHelper getInstance()
  {
    int step = opState + 103;
    opCounter = step % 128;
    if (step % 2 == 0)
    {
      PermissionHelper current = instance;
      ((Object) null).hashCode();
      if (current != null) {
        return instance;
      }
    }
    else if (instance != null)
    {
      return instance;
    }
    // Reached only while instance is still null; later calls return the stored object.
    instance = new PermissionHelper();
    int createStep = opCounter + 29;
    opState = createStep % 128;
    return instance;
  }

  // Collects the names of all platform permissions declared in Manifest.permission.
  private synchronized void loadKnownPermissions()
  {
    int step = opState + 11;
    opCounter = step % 128;
    // getFields returns only public fields, which covers the public static String constants of
    // Manifest.permission.
    Field[] fields = Manifest.permission.class.getFields();
    for (int index = 0; index < fields.length; index++)
    {
      int fieldStep = opCounter + 29;
      opState = fieldStep % 128;
      String name = null;
      Field field = fields[index];
      try
      {
        // For a static field the object passed to get is ignored, so the empty string only fills
        // the parameter.
        name = (String) field.get("");
        if (fieldStep % 2 != 0) {
          int length = ((Object[]) null).length;
        }
      }
      catch (IllegalAccessException error)
      {
        Log.e(LOG_TAG, decode(-126, (byte) -57, (short) 0, -1303424991, 100078747).intern(), error);
      }
      // Runs even after an IllegalAccessException, which adds null to the set.
      knownPermissions.add(name);
    }
  }

  // Permissions that are not platform permissions are treated as granted.
  public final synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission)
  {
    int step = opState + 91;
    opCounter = step % 128;
    // A null Context is always reported as not granted.
    if (context != null)
    {
      int checkStep = opState + 87;
      opCounter = checkStep % 128;
      if (checkStep % 2 != 0)
      {
        // checkCallingOrSelfPermission returns 0 (PERMISSION_GRANTED) when the caller or this
        // process holds the permission.
        if (context.checkCallingOrSelfPermission(permission) == 0) {
          return true;
        }
      }
      else
      {
        int result = context.checkCallingOrSelfPermission(permission);
        int length = ((Object[]) null).length;
        if (result == 0) {
          return true;
        }
      }
      // Example: if a denied name appears in Manifest.permission the result is false; if a denied
      // name is not in that set, such as a custom permission, the result is true.
      return !knownPermissions.contains(permission);
    }
    return false;
  }

  public final synchronized boolean hasPermissions(@Nullable Context context, @NonNull String[] permissions)
  {
    int step = opState + 123;
    opCounter = step % 128;
    boolean granted = true;
    if (context == null) {
      return false;
    }
    int checkStep = opState + 91;
    opCounter = checkStep % 128;
    // The loop never stops early, so every permission is checked; an empty array leaves granted
    // true.
    for (int index = 0; index < permissions.length; index++)
    {
      int loopStep = opCounter + 55;
      opState = loopStep % 128;
      granted &= hasPermission(context, permissions[index]);
    }
    return granted;
  }

  /**
   * Rebuilds a string one char at a time: the first char is startChar plus charOffset, and each
   * later char is the previous char plus a masked byte from encodedBytes.
   */
  private static String decode(int lengthBase, byte xorMask, short byteShift, int startChar, int tableIndex)
  {
    StringBuilder builder = new StringBuilder();
    int length = lengthBase + lengthOffset;
    int extra = 0;
    // A total of -1, as in the call above where -126 + 125 = -1, means the length is read from
    // encodedBytes.
    boolean lengthFromTable = length == -1;
    if (lengthFromTable)
    {
      int step = opState + 107;
      opCounter = step % 128;
      if (step % 2 != 0)
      {
        if (encodedBytes == null) {
          length = (short) (((short[]) null)[indexOffset + tableIndex] + lengthOffset);
        } else {
          length = (byte) (encodedBytes[indexOffset + tableIndex] + lengthOffset);
        }
      }
      else
      {
        byte[] bytes = encodedBytes;
        int trap = 80 / 0;
        if (bytes == null) {
          length = (short) (((short[]) null)[indexOffset + tableIndex] + lengthOffset);
        } else {
          length = (byte) (encodedBytes[indexOffset + tableIndex] + lengthOffset);
        }
      }
    }
    if (length > 0)
    {
      // Reading starts at the last byte of the run and index then counts down, so bytes are used
      // from the end toward the start.
      int position = tableIndex + length - 2 + indexOffset;
      if (lengthFromTable)
      {
        int step = opState + 23;
        opCounter = step % 128;
        if (step % 2 != 0) {
          extra = 1;
        }
      }
      else
      {
        int step = opState + 71;
        opCounter = step % 128;
      }
      int index = position + extra;
      char current = (char) (startChar + charOffset);
      builder.append(current);
      for (int count = 1; count < length; count++)
      {
        if (encodedBytes != null)
        {
          current += (byte) (encodedBytes[index] + byteShift) ^ xorMask;
          index--;
        }
        else
        {
          current += (short) (((short[]) null)[index] + byteShift) ^ xorMask;
          int step = opState + 101;
          opCounter = step % 128;
          index--;
        }
        builder.append(current);
      }
    }
    return builder.toString();
  }
}
