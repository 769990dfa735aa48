package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.accelerometerlabeling.AccelerometerLabelingImpl;
import fenronor.pd.service.accelerometerlabeling.Label;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LabelLogFile {
    // Counters driving the opaque branch conditions
    private static int flowState = 1;
    private static int flowSeed;
    private static long xorKey = 2639544784129311461L;
    private static char[] keyTable = {};
    Context wrappedContext;

    public LabelLogFile(Context context) {
        this.wrappedContext = context;
    }

    static String formatSamples(List<LocationSample> samples, Label label, AccelerometerLabelingImpl.ActivationMode mode) {
        return "";
    }

    static String serialize(List<SensorReading> readings, Label label, AccelerometerLabelingImpl.ActivationMode mode) {
        StringBuilder builder = new StringBuilder();
        builder.append(decode('\0', 12, 0).intern());
        builder.append(decode('\0', 1, 12).intern());
        builder.append(readings.get(0).timestamp);
        builder.append(decode('\ub85d', 1, 13).intern());
        builder.append(label.name());
        builder.append(decode('\ub85d', 1, 13).intern());
        builder.append(mode.name());
        builder.append(decode('\0', 1, 12).intern());
        for (SensorReading reading : readings) {
            String separator = SensorReading.decode(new int[]{}, 1).intern();
            StringBuilder line = new StringBuilder();
            Location location = reading.location;
            if (location == null) {
                location = new Location(SensorReading.decode(new int[]{}, 10).intern());
                int next = flowSeed + 107;
                flowState = next % 128;
                int parity = next % 2;
            }
            line.append(reading.x).append(separator).append(reading.y).append(separator).append(reading.z).append(separator)
                    .append(reading.sensorTimestamp).append(separator).append(reading.timestamp).append(separator)
                    .append(reading.primaryMetric).append(separator).append(reading.secondaryMetric).append(separator)
                    .append(reading.recordedAt).append(separator).append(location.getLatitude()).append(separator)
                    .append(location.getLongitude()).append(separator).append(location.getAccuracy()).append(separator)
                    .append(location.getTime()).append(separator)
                    .append(location.hasAltitude() ? location.getAltitude() : -9999.0).append(separator);
            float speed;
            if (location.hasSpeed()) {
                speed = location.getSpeed();
                int next = flowState + 25;
                flowSeed = next % 128;
                int parity = next % 2;
            } else {
                speed = -1.0F;
            }
            line.append(speed).append(separator);
            float bearing = -1.0F;
            if (location.hasBearing()) {
                bearing = location.getBearing();
                int next = flowSeed + 73;
                flowState = next % 128;
                int parity = next % 2;
            }
            builder.append(line.append(bearing).append(separator).append(reading.savedAt).toString());
            builder.append(decode('\0', 1, 12).intern());
        }
        return builder.toString().substring(0, builder.toString().length());
    }

    @Nullable
    public final JSONObject readLog() {
        int next = flowState + 33;
        flowSeed = next % 128;
        boolean odd = next % 2 != 0;
        JSONObject result;
        try {
            FileInputStream stream;
            String content;
            if (odd) {
                stream = wrappedContext.openFileInput(decode('\u0adb', 61, 127).intern());
                content = IoUtils.readString(stream);
            } else {
                stream = wrappedContext.openFileInput(decode('\u0adb', 16, 14).intern());
                content = IoUtils.readString(stream);
            }
            stream.close();
            result = parse(content);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        int after = flowState + 93;
        flowSeed = after % 128;
        if (after % 2 == 0) {
            return result;
        }
        ((LabelLogFile) null).superHashCode();
        return result;
    }

    // Turns the stored log text into sessions, each with its header fields and rows.
    private static JSONObject parse(String content) {
        JSONObject result = new JSONObject();
        JSONArray sessions = new JSONArray();
        try {
            Iterator<String> iterator = Arrays.asList(content.split(decode('\0', 1, 12).intern())).iterator();
            String line = iterator.next();
            if (line == null) {
                return null;
            }
            while (true) {
                if (!iterator.hasNext()) {
                    result.put(decode('\uad39', 7, 65).intern(), sessions);
                    return result;
                }
                int next = flowState + 113;
                flowSeed = next % 128;
                int parity = next % 2;
                boolean isMarker = parity == 0
                        ? decode('\0', 12, 0).intern().equals(line)
                        : decode('\0', 38, 0).intern().equals(line);
                if (isMarker) {
                    line = iterator.next();
                    continue;
                }
                JSONObject session = new JSONObject();
                String[] header = line.split(decode('\ub85d', 1, 13).intern());
                String startTime = header[0];
                String labelName = header[1];
                String modeName = header[2];
                session.put(decode('\0', 15, 30).intern(),
                        String.format(Locale.US, decode('\0', 4, 45).intern(), Long.parseLong(startTime) / 1000.0));
                session.put(decode('\u691f', 5, 49).intern(), labelName);
                session.put(decode('\0', 4, 54).intern(), modeName);
                JSONArray rows = new JSONArray();
                line = iterator.next();
                while (true) {
                    JSONObject row;
                    String[] fields = line.split(decode('\ub85d', 1, 13).intern());
                    if (fields.length == 16) {
                        row = new JSONObject();
                        row.put(decode('\ud4e0', 1, 110).intern(), Float.parseFloat(fields[0]));
                        row.put(decode('\u097f', 1, 111).intern(), Float.parseFloat(fields[1]));
                        row.put(decode('\0', 1, 112).intern(), Float.parseFloat(fields[2]));
                        row.put(decode('\0', 13, 113).intern(), Long.parseLong(fields[3]));
                        row.put(decode('\0', 11, 126).intern(), Float.parseFloat(fields[5]));
                        row.put(decode('\u9ba7', 11, 137).intern(), Float.parseFloat(fields[6]));
                        row.put(decode('\ue827', 13, 148).intern(),
                                String.format(Locale.US, decode('\0', 4, 45).intern(), Long.parseLong(fields[7]) / 1000.0));
                        row.put(decode('\0', 3, 161).intern(), Float.parseFloat(fields[8]));
                        row.put(decode('\ube88', 4, 164).intern(), Float.parseFloat(fields[9]));
                        row.put(decode('\u92f5', 3, 168).intern(), Float.parseFloat(fields[10]));
                        row.put(decode('\0', 12, 171).intern(),
                                String.format(Locale.US, decode('\0', 4, 45).intern(), Long.parseLong(fields[11]) / 1000.0));
                        row.put(decode('\0', 8, 183).intern(), Float.parseFloat(fields[12]));
                        row.put(decode('\0', 5, 191).intern(), Float.parseFloat(fields[13]));
                        row.put(decode('\0', 7, 196).intern(), Float.parseFloat(fields[14]));
                        row.put(decode('\0', 19, 203).intern(),
                                String.format(Locale.US, decode('\0', 4, 45).intern(), Long.parseLong(fields[15]) / 1000.0));
                        int rowNext = flowSeed + 89;
                        flowState = rowNext % 128;
                        int rowParity = rowNext % 2;
                    } else {
                        int skipNext = flowState + 87;
                        flowSeed = skipNext % 128;
                        int skipParity = skipNext % 2;
                        if (skipParity != 0) {
                            int length = ((Object[]) null).length;
                        }
                        row = null;
                    }
                    if (row != null) {
                        rows.put(row);
                    }
                    if (iterator.hasNext()) {
                        line = iterator.next();
                        if (!decode('\0', 12, 0).intern().equals(line)) {
                            continue;
                        }
                    }
                    session.put(decode('\ucbf7', 7, 58).intern(), rows);
                    sessions.put(session);
                    break;
                }
            }
        } catch (JSONException e) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode('\0', 38, 72).intern(), e);
            return null;
        }
    }

    public final void delete() {
        int next = flowState + 65;
        flowSeed = next % 128;
        int parity = next % 2;
        try {
            String fileName;
            if (parity == 0) {
                fileName = decode('\u0adb', 16, 14);
            } else {
                fileName = decode('\u0adb', 66, 89);
            }
            wrappedContext.deleteFile(fileName.intern());
        } catch (Exception e) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode('\u8466', 44, 260).intern());
            return;
        }
        int after = flowState + 27;
        flowSeed = after % 128;
        if (after % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    // Decodes an obfuscated string from the key table.
    static String decode(char mask, int length, int offset) {
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            int next = flowSeed + 5;
            flowState = next % 128;
            int parity = next % 2;
            result[index] = (char) (int) (keyTable[offset + index] ^ index * xorKey ^ mask);
            index++;
            int after = flowSeed + 5;
            flowState = after % 128;
            int afterParity = after % 2;
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
