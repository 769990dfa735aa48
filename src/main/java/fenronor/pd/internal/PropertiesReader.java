/*
 * Holds one process-wide Properties table that the app fills from a private file and reads back as
 * typed values. getInstance lazily creates the single shared object. load merges the stored file's
 * entries into its properties, and the typed getters parse a key's text, falling back to a
 * default. getObject turns a Base64 string back into a Serializable, and save writes the whole
 * table to the same file name that load reads. Most failures are reported through ErrorReporter or
 * logged through AppLogger and end in a default, null or boolean result rather than an exception.
 */
package fenronor.pd.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.errorsreport.Error;
import fenronor.positioning.internal.AppLogger;
import fenronor.positioning.internal.ErrorReporter;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public final class PropertiesReader {
    /**
     * Single shared instance, built on the first getInstance call.
     */
    private static PropertiesReader instance;
    private static int opCount;
    private static int opIndex;
    private static int offset = 27;
    
    /**
     * Backing table shared by every getter, by load and by save; it is public, so callers can also
     * change entries directly before a save.
     */
    public Properties properties;

    static
    {
        opCount = 1;
        int next = opIndex + 125;
        opCount = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Private so that instances come only from getInstance; the table stays empty until load runs.
     */
    private PropertiesReader(){
        properties = new Properties();
    }

    public static PropertiesReader getInstance(){
        opIndex = (opCount + 57) % 128;

        // The first call builds the object and every later call returns that same object.
        if(instance == null){
            instance = new PropertiesReader();
        }
        PropertiesReader result = instance;
        opIndex = (opCount + 75) % 128;

        return result;
    }

    public final int getInt(String key, int defaultValue){
        opIndex = (opCount + 65) % 128;
        // Passing the default's own text as the fallback means a missing key parses back to the
        // default: default 5 gives "5" and then 5. A stored "abc" or "3.5" fails parseInt, and the
        // catch returns the default.
        String property = properties.getProperty(key, Integer.toString(defaultValue));
        int result;
        try {
            result = Integer.parseInt(property);
        } catch(Exception e){
            result = defaultValue;
        }
        opIndex = (opCount + 87) % 128;

        return result;
    }

    public final long getLong(String key, long defaultValue){
        opCount = (opIndex + 117) % 128;
        // Same scheme as getInt: a missing key yields the default's text, and unparsable text such
        // as "12L" returns the default from the catch.
        String property = properties.getProperty(key, Long.toString(defaultValue));
        long result;
        try {
            result = Long.parseLong(property);
        } catch(Exception e){
            return defaultValue;
        }
        opIndex = (opCount + 19) % 128;

        return result;
    }

    public final Float getFloat(String key, float defaultValue){
        // result starts at the default so that a failed parse leaves it untouched: a stored "1.5"
        // returns 1.5, while "x" keeps the default.
        float result = defaultValue;
        int next = opCount + 23;
        opIndex = next % 128;
        String property = properties.getProperty(key, Float.toString(defaultValue));
        try {
            result = Float.parseFloat(property);
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            opCount = (opIndex + 87) % 128;
        } catch(Exception e){
            // the last assigned value is kept
        }
        Float boxed = result;
        int last = opCount + 107;
        opIndex = last % 128;
        if (last % 2 != 0) {
            int quotient = 23 / 0;
        }

        return boxed;
    }

    public final Double getDouble(String key, double defaultValue){
        opCount = (opIndex + 117) % 128;
        // A missing key parses the default's own text back. Text that Double.parseDouble rejects
        // returns the default, boxed to match the Double return type.
        String property = properties.getProperty(key, Double.toString(defaultValue));

        double tempResult;
        Double result;
        try {
            tempResult = Double.parseDouble(property);
            result = tempResult;
        } catch(Exception e){
            result = defaultValue;
        }
        opIndex = (opCount + 35) % 128;

        return result;
    }

    public final boolean getBoolean(String key, boolean defaultValue){
        opIndex = (opCount + 7) % 128;
        String property = properties.getProperty(key, Boolean.toString(defaultValue));

        boolean result;
        try {
            // parseBoolean never throws. Only text equal to "true", ignoring case, gives true, so
            // a stored "yes" or "1" yields false even when the default is true. Only a missing key
            // yields the default.
            result = Boolean.parseBoolean(property);
        } catch(Exception e){
            result = defaultValue;
        }
        opIndex = (opCount + 3) % 128;
        return result;
    }

    /**
     * Returns null when the key is missing, when its value is not valid Base64, or when
     * deserialization fails. Both failure cases are logged under a tag made of a fixed prefix plus
     * the key.
     */
    public final Serializable getObject(String key) {
        String TAG = (decodeString(123, 28, 36, false,"").intern());

        String result = properties.getProperty(key) == null ? null : properties.getProperty(key);
        if (result == null) {
            opIndex = (opCount + 81) % 128;

            return null;
        }
        Serializable object = null;
        byte[] data;
        try {
            // Values are expected to be Base64 text of Java-serialized bytes. Base64.decode throws
            // IllegalArgumentException on bad input, which is logged and ends the call with null.
            data = Base64.decode(result, Base64.DEFAULT);
        } catch (Exception e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.PROPERTIES, (TAG + key), e.getMessage());
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        Exception failure = null;
        try {
            try {
                byteArrayInputStream = new ByteArrayInputStream(data);
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                // Any exception here, including ClassNotFoundException or a ClassCastException
                // when the stored object is not Serializable, is kept in failure so that the
                // streams can still be closed below.
                Serializable deserializedObject = (Serializable) objectInputStream.readObject();
                object = deserializedObject;
            } catch (Exception e) {
                failure = e;
            }
            if (failure != null) {
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.PROPERTIES, (TAG + key), failure.getMessage());
            }
        } catch (Throwable t) {
            // close the streams before passing the error on
            try {
                // Reached only by Throwables that escaped the inner catch. Each stream that was
                // opened is closed, and then the original Throwable is rethrown.
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                    opCount = (opIndex + 11) % 128;
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception e) {
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.PROPERTIES, (TAG + key), e.getMessage());
                throw t;
            }
            opCount = (opIndex + 107) % 128;
            throw t;
        }
        // On success both streams exist, so they are closed without null checks. A close failure
        // is only logged, and the object is still returned.
        if (failure == null) {
            try {
                byteArrayInputStream.close();
                objectInputStream.close();
            } catch (Exception e) {
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.PROPERTIES, (TAG + key), e.getMessage());
                return object;
            }
            opCount = (opIndex + 77) % 128;
            return object;
        }
        // On failure a stream may never have been created, so each is null-checked before closing.
        // object is still null here, so the result is null.
        try {
            if (byteArrayInputStream != null) {
                byteArrayInputStream.close();
            }
            if (objectInputStream == null) {
                return object;
            }
            int next = opCount + 9;
            opIndex = next % 128;
            objectInputStream.close();
            if (next % 2 != 0) {
                ((Object) null).hashCode();
            }
        } catch (Exception e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.PROPERTIES, (TAG + key), e.getMessage());
        }
        return object;
    }

    /**
     * Writes every entry with Properties.store to an app-private file opened in MODE_PRIVATE,
     * which replaces any earlier contents, and logs the write. The finally block closes the stream
     * even when store fails.
     */
    public final boolean save(Context c){
        opCount = (opIndex + 87) % 128;

        try{
            OutputStream output = c.openFileOutput((decodeString(125, 12, 15, false,"").intern()), Context.MODE_PRIVATE);
            try{
                properties.store(output, "");
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.PROPERTIES, (decodeString(120, 15, 23, true,"").intern()));
            } finally {
                output.close();

            }
        }catch(UnsupportedEncodingException ex){
            // UnsupportedEncodingException is a subclass of IOException and is caught first, so it
            // returns false without the error report that other IO failures get.
            return false;
        } catch(FileNotFoundException ex){
            ErrorReporter.getInstance();
            ErrorReporter.reportError(Error.WRITE_FAILED,
                    (decodeString(120, 38, 47, false,"").intern()));
            return true;

        } catch(IOException ex){
            ErrorReporter.getInstance();
            // Other write or close failures are reported as WRITE_FAILED with the exception
            // message appended, and the result is false.
            ErrorReporter.reportError(Error.WRITE_FAILED,
                    (decodeString(114, 3, 26, false,"").intern()) + ex.getMessage());
            return false;
        }
        opIndex = (opCount + 101) % 128;

        return true;
    }

    /**
     * Opens the file name that save writes and merges its entries into properties. Keys already
     * present are overwritten and the rest are kept.
     */
    public final void load(Context c){
        InputStream input;

        try{
            // If the file does not exist yet, openFileInput throws FileNotFoundException. The
            // outer catch then returns and properties stays as it was.
            input = c.openFileInput(decodeString(125, 12, 15, false,"").intern());
            try{
                try{
                    properties.load(input);
                } catch(IOException ex){
                    // A read that fails with IOException deletes the file, so the next load finds
                    // no file instead of failing again on the same content.
                    c.deleteFile(decodeString(125, 12, 15, false,"").intern());
                } catch(Exception ex){
                    ErrorReporter.getInstance();
                    // Other exceptions, such as the IllegalArgumentException that Properties.load
                    // throws for a malformed escape, are reported as READ_FAILED and the file is
                    // kept.
                    ErrorReporter.reportError(Error.READ_FAILED, (decodeString(116, 10, 27, false,"").intern()) + ex.getMessage());
                }
            } catch(Throwable ex) {
                // Only Throwables not handled above reach this point; the stream is closed before
                // they are rethrown.
                if (input != null)
                    try {
                        input.close();
                    } catch(IOException closeEx) {
                        ErrorReporter.getInstance();
                        ErrorReporter.reportError(Error.CLOSE_FAILED, (decodeString(116, 10, 27, false,"").intern()) + closeEx.getMessage());
                    }
                throw ex;
            }
            if (input != null) {
                int next = opCount + 23;
                opIndex = next % 128;
                try {
                    input.close();
                    if (next % 2 != 0) {
                        int quotient = 50 / 0;
                    }
                } catch(IOException ex) {
                    ErrorReporter.getInstance();
                    // A close failure is reported as CLOSE_FAILED; entries already loaded remain
                    // in properties.
                    ErrorReporter.reportError(Error.CLOSE_FAILED, (decodeString(116, 10, 27, false,"").intern()) + ex.getMessage());
                    return;
                }
            }
        } catch(Exception ex) {
            return;
        }
        int last = opCount + 83;
        opIndex = last % 128;
        if (last % 2 != 0) {
            int quotient = 47 / 0;
        }

    }

    /**
     * Tells callers whether a stored properties file exists, without opening it.
     */
    public static boolean hasStoredFile(Context c){
        File file;
        int next = opCount + 29;
        opIndex = next % 128;
        if (next % 2 != 0)
        {
            file = c.getFileStreamPath((decodeString(108, 83, 124, false,"").intern()));
            if ((file != null ? 28 : 58) != 28)
                return false;
        }
        else
        {
            // Uses the same name arguments as save and load. getFileStreamPath only builds a path
            // in the app's files directory, so exists() is the step that checks the disk.
            file = c.getFileStreamPath((decodeString(125, 12, 15, false,"").intern()));
            if (!(file != null))
                return false;
        }
        if (file.exists()) {
            int last = opCount + 121;
            opIndex = last % 128;
            if (last % 2 != 0) {
                int quotient = 66 / 0;
            }
            return true;
        }

        return false;
    }

    // Decodes an obfuscated string: shifts each char, rotates the array and optionally reverses it.
    public static String decodeString(int addend, int shift, int ssw, boolean rev, String encoded)
    {
        // Each output char is the input char plus addend minus the field offset, cast back to
        // char, so values wrap within 16 bits. ssw sets the output length and must not exceed the
        // input length.
        opCount = (opIndex + 41) % 128;
        char[] dataC = encoded != null ? encoded.toCharArray() : null;
        char[] src = new char[ssw];
        opCount = (opIndex + 111) % 128;
        for (int i = 0; i < ssw; i++) {
            src[i] = (char) (dataC[i] + addend);
            src[i]-= offset;
        }
        // A positive shift rotates the array left by that many places. With ssw 5 and shift 2,
        // "abcde" becomes "cdeab": dst[2..4] move to the front and dst[0..1] go to the end. shift
        // must not exceed ssw.
        if (shift > 0) {
            char[] dst = new char[ssw];
            System.arraycopy(src, 0, dst, 0, ssw);
            int len = ssw - shift;
            System.arraycopy(dst, 0, src, len, shift);
            System.arraycopy(dst, shift, src, 0, len);
        }
        if ((rev ? 17 : 14) != 14)
        {
            int next = opIndex + 11;
            opCount = next % 128;
            int i;
            char[] dedt = new char[ssw];
            if (next % 2 != 0)
            {
                i = 0;
            }
            else
            {
                i = 1;
            }
            // Fills dedt from the back so that dedt[i] takes src[ssw-1-i]. When the loop starts at
            // 0, "cdeab" becomes "baedc".
            for (; i < ssw; i++) {
                dedt[i] = src[ssw - i - 1];
            }
            src = dedt;
        }
        return new String(src);
    }
}
