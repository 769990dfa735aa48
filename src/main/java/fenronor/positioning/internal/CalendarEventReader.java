package fenronor.positioning.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CalendarEventReader {
    // State counters that steer the branches of the string decoder.
    private static int keyIndex = 1;
    private static long keySeed = 2701937401771183240L;
    private static int opCounter;
    private static char[] keyChars = {};

    public static List<CalendarEvent> readEvents(Context context) {
        List<CalendarEvent> calendarEvents = new ArrayList<>();

        if  (!hasCalendarPermission(context)) return calendarEvents;

        ContentResolver contentResolver = context.getContentResolver();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(decryptString(0, '\0', 20).intern(), Locale.ENGLISH);
        SimpleDateFormat datePart = new SimpleDateFormat(decryptString(20, '\0', 8).intern(), Locale.ENGLISH);
        String dateLocal = datePart.format(calendar.getTime());
        long currentTime = calendar.getTimeInMillis();

        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(decryptString(28, '\0', 17).intern(), Locale.ENGLISH);
        Calendar dateStartCalendar = Calendar.getInstance();
        Date dateStart = null;
        try {
            dateStart = dateTimeFormatter.parse(decryptString(45, '\0', 9).intern() + dateLocal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateStartCalendar.setTime(dateStart);

        String selection = decryptString(54, '\0', 33).intern() + currentTime + decryptString(87, '\0', 5).intern()
                + decryptString(92, '\0', 7).intern() + decryptString(99, '\ua3c6', 2).intern()
                + dateStartCalendar.getTimeInMillis() + decryptString(101, '\u8c6e', 1).intern();
        String[] selectionArgs = null;

        final String[] calendarProjection = new String[] { decryptString(92, '\0', 7).intern(), decryptString(102, '\u294d', 13).intern() };
        String sortOrder = decryptString(92, '\0', 7).intern();
        Cursor cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, calendarProjection, selection, selectionArgs, sortOrder);


        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    CalendarEvent calendarEvent = new CalendarEvent();
                    long startTime = cursor.getLong(0);
                    String title = cursor.getString(1);
                    calendarEvent.startTime = startTime;
                    calendarEvent.title = title;
                    calendarEvents.add(calendarEvent);
                }
            }
            if (cursor == null) {
                return calendarEvents;
            }
        } catch (Exception ex) {
            try {
                Log.d(decryptString(115, '\0', 5).intern(), "", ex);
            } finally {
                if (cursor != null) cursor.close();
            }
            return calendarEvents;
        } catch (Error err) {
            if (cursor != null) cursor.close();
            throw err;
        }

        int step = opCounter + 17;
        keyIndex = step % 128;
        cursor.close();
        if (step % 2 == 0) {
            ((CalendarEventReader) null).baseHashCode();
        }
        step = opCounter + 111;
        keyIndex = step % 128;
        return calendarEvents;

    }

    private static boolean hasCalendarPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int step = opCounter + 23;
            keyIndex = step % 128;
            return false;
        }

        String permission = decryptString(120, '\uf06a', 32).intern();
        boolean res;
        try {
            res = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
        if (!res) {
            return false;
        }
        int step = keyIndex + 5;
        opCounter = step % 128;
        return true;
    }

    // Decodes an obfuscated string from the key table.
    private static String decryptString(int i, char key, int length) {
        int step = opCounter + 11;
        keyIndex = step % 128;
        char[] enc = new char[length];

        int idx = 0;
        while (idx < length) {
            step = keyIndex + 105;
            opCounter = step % 128;
            if (step % 2 != 0) {
                enc[idx] = (char) ((keyChars[i % idx] | idx / keySeed) ^ key);
                idx += 88;
            }
            else {
                enc[idx] = (char) (keyChars[i + idx] ^ idx * keySeed ^ key);
                idx++;
            }
            step = opCounter + 27;
            keyIndex = step % 128;
        }

        String result = new String(enc);
        step = keyIndex + 37;
        opCounter = step % 128;
        return result;
    }

    private int baseHashCode() {
        return super.hashCode();
    }

}
