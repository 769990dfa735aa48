package fenronor.pd.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.positioning.internal.AppLogger;
import fenronor.positioning.internal.IntMath;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CommonUtils extends Object
{
  // Counters whose parity selects between the normal path and a trap branch.
  private static int opCounter;
  private static char xorKey = '\u0006';
  private static int opState = 1;
  private static char[] charTable = {};

  public static String bundleToString(Bundle bundle)
  {
    if (bundle != null)
    {
      List<String> entries = new ArrayList<>(bundle.keySet().size());
      for (String key : bundle.keySet())
      {
        entries.add(key + decode(4, (byte) 47, "").intern() + bundle.get(key));
        int step = opCounter + 81;
        opState = step % 128;
      }
      return decode(1, (byte) 61, "").intern() + TextUtils.join(decode(1, (byte) 51, "").intern(), entries) + decode(1, (byte) 41, "").intern();
    }
    int step = opState + 25;
    opCounter = step % 128;
    if (step % 2 != 0) {
      int length = ((Object[]) null).length;
    }
    return null;
  }

  public static String serialize(Serializable serializable)
  {
    int step = opCounter + 13;
    opState = step % 128;
    boolean isNull;
    if (step % 2 == 0)
    {
      ((Object) null).hashCode();
      isNull = serializable == null;
    }
    else
    {
      isNull = serializable == null;
    }
    if (isNull)
    {
      int nullStep = opCounter + 105;
      opState = nullStep % 128;
      if (nullStep % 2 == 0) {
        ((Object) null).hashCode();
      }
      nullStep = opCounter + 47;
      opState = nullStep % 128;
      if (nullStep % 2 == 0) {
        int length = ((Object[]) null).length;
      }
      return null;
    }
    ObjectOutputStream objectStream = null;
    ByteArrayOutputStream byteStream = null;
    String encoded;
    try
    {
      byteStream = new ByteArrayOutputStream();
      objectStream = new ObjectOutputStream(byteStream);
      objectStream.writeObject(serializable);
      encoded = Base64.encodeToString(byteStream.toByteArray(), 0);
    }
    catch (Throwable error)
    {
      try
      {
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(36, (byte) 99, "").intern(), error.getMessage());
      }
      catch (Throwable loggingError)
      {
        try
        {
          if (objectStream != null) {
            objectStream.close();
          }
          if (byteStream != null) {
            byteStream.close();
          }
        }
        catch (IOException closeError)
        {
          closeError.printStackTrace();
        }
        throw loggingError;
      }
      if (objectStream != null)
      {
        try
        {
          objectStream.close();
        }
        catch (IOException closeError)
        {
          closeError.printStackTrace();
          return null;
        }
      }
      if (byteStream == null) {
        return null;
      }
      int closeStep = opCounter + 55;
      opState = closeStep % 128;
      try
      {
        byteStream.close();
      }
      catch (IOException closeError)
      {
        closeError.printStackTrace();
      }
      return null;
    }
    try
    {
      objectStream.close();
      byteStream.close();
    }
    catch (IOException closeError)
    {
      closeError.printStackTrace();
    }
    return encoded;
  }

  public static Serializable deserialize(String encoded)
  {
    Serializable serializable = null;
    if (encoded == null)
    {
      int step = opCounter + 103;
      opState = step % 128;
      return null;
    }
    byte[] bytes = Base64.decode(encoded, 0);
    InputStream byteStream = null;
    ObjectInputStream objectStream = null;
    try
    {
      byteStream = new ByteArrayInputStream(bytes);
      objectStream = new ObjectInputStream(byteStream);
      serializable = (Serializable) objectStream.readObject();
    }
    catch (Exception error)
    {
      try
      {
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(36, (byte) 124, "").intern(), error.getMessage());
      }
      catch (Throwable loggingError)
      {
        try
        {
          if (byteStream != null) {
            byteStream.close();
          }
          if (objectStream != null) {
            objectStream.close();
          }
        }
        catch (Exception closeError)
        {
          AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(36, (byte) 124, "").intern(), closeError.getMessage());
        }
        throw loggingError;
      }
      if (byteStream != null)
      {
        try
        {
          byteStream.close();
        }
        catch (Exception closeError)
        {
          AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(36, (byte) 124, "").intern(), closeError.getMessage());
          return serializable;
        }
      }
      try
      {
        if (objectStream != null) {
          objectStream.close();
        }
      }
      catch (Exception closeError)
      {
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(36, (byte) 124, "").intern(), closeError.getMessage());
      }
      return serializable;
    }
    catch (Throwable fatal)
    {
      try
      {
        if (byteStream != null) {
          byteStream.close();
        }
        if (objectStream != null) {
          objectStream.close();
        }
      }
      catch (Exception closeError)
      {
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(36, (byte) 124, "").intern(), closeError.getMessage());
      }
      throw fatal;
    }
    try
    {
      byteStream.close();
      objectStream.close();
    }
    catch (Exception closeError)
    {
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(36, (byte) 124, "").intern(), closeError.getMessage());
      return serializable;
    }
    int step = opState + 13;
    opCounter = step % 128;
    return serializable;
  }

  public static void runOnMainThread(Runnable runnable)
  {
    int step = opState + 27;
    opCounter = step % 128;
    boolean onMainThread;
    if (step % 2 != 0)
    {
      Looper mainLooper = Looper.getMainLooper();
      Looper currentLooper = Looper.myLooper();
      int trap = 7 / 0;
      onMainThread = mainLooper == currentLooper;
    }
    else
    {
      onMainThread = Looper.getMainLooper() == Looper.myLooper();
    }
    if (onMainThread)
    {
      int runStep = opState + 85;
      opCounter = runStep % 128;
      if (runStep % 2 != 0)
      {
        runnable.run();
        int length = ((Object[]) null).length;
        return;
      }
      runnable.run();
      return;
    }
    int postStep = opState + 3;
    opCounter = postStep % 128;
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  public static String readStream(FileInputStream stream)
  {
    StringBuilder builder = new StringBuilder();
    Reader reader = new InputStreamReader(stream);
    char[] buffer = new char[1024];
    while (true)
    {
      int read;
      try
      {
        read = reader.read(buffer);
        if (read <= 0) {
          break;
        }
        builder.append(String.copyValueOf(buffer, 0, read));
      }
      catch (IOException error)
      {
        return "";
      }
      int step = opCounter + 71;
      opState = step % 128;
    }
    int step = opCounter + 83;
    opState = step % 128;
    return builder.toString();
  }

  public static boolean hasPermission(Context context, String permission)
  {
    int step = opState + 81;
    opCounter = step % 128;
    try
    {
      if (step % 2 == 0)
      {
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
    }
    catch (Throwable error)
    {
      return false;
    }
    int deniedStep = opState + 95;
    opCounter = deniedStep % 128;
    if (deniedStep % 2 != 0)
    {
      int trap = 60 / 0;
      return false;
    }
    return false;
  }

  // Decodes character pairs by substitution over a grid-shaped character table.
  private static String decode(int length, byte offset, String encoded)
  {
    char[] input = null;
    int step = opState + 93;
    opCounter = step % 128;
    if (step % 2 != 0)
    {
      int trap = 80 / 0;
      if (encoded != null) {
        input = encoded.toCharArray();
      }
    }
    else if (encoded != null)
    {
      input = encoded.toCharArray();
    }
    char[] table = charTable;
    char key = xorKey;
    char[] output = new char[length];
    if (length % 2 != 0)
    {
      int oddStep = opCounter + 37;
      opState = oddStep % 128;
      length--;
      output[length] = (char) (input[length] - offset);
    }
    if (length > 1)
    {
      int loopStep = opState + 93;
      opCounter = loopStep % 128;
      for (int index = 0; index < length; index += 2)
      {
        int pairStep = opState + 97;
        opCounter = pairStep % 128;
        char first = input[index];
        char second;
        if (pairStep % 2 == 0) {
          second = input[index + 1];
        } else {
          second = input[index];
        }
        if (first == second)
        {
          output[index] = (char) (first - offset);
          output[index + 1] = (char) (second - offset);
          continue;
        }
        int firstRow = IntMath.divide(first, key);
        int firstColumn = IntMath.remainder(first, key);
        int secondRow = IntMath.divide(second, key);
        int secondColumn = IntMath.remainder(second, key);
        if (firstColumn != secondColumn)
        {
          if (firstRow == secondRow)
          {
            int previousFirstColumn = IntMath.previousIndex(firstColumn, key);
            int previousSecondColumn = IntMath.previousIndex(secondColumn, key);
            output[index] = table[IntMath.multiplyAdd(firstRow, previousFirstColumn, key)];
            output[index + 1] = table[IntMath.multiplyAdd(secondRow, previousSecondColumn, key)];
          }
          else
          {
            output[index] = table[IntMath.multiplyAdd(firstRow, secondColumn, key)];
            output[index + 1] = table[IntMath.multiplyAdd(secondRow, firstColumn, key)];
          }
        }
        else
        {
          int previousFirstRow = IntMath.previousIndex(firstRow, key);
          int previousSecondRow = IntMath.previousIndex(secondRow, key);
          output[index] = table[IntMath.multiplyAdd(previousFirstRow, firstColumn, key)];
          output[index + 1] = table[IntMath.multiplyAdd(previousSecondRow, secondColumn, key)];
        }
      }
    }
    return new String(output);
  }
}
