/*
 * Writes timestamped records to a file on external storage, filtered by record type and per-type
 * flags. log decides whether a type passes, builds a separator-joined line from the time, type and
 * data, plus the caller's file, method and line taken from the stack trace, then hands it to
 * appendLine. appendLine checks the storage state, creates the file when absent and appends either
 * plain text or a length-prefixed XOR-masked record. File work and the enabled flag are guarded by
 * the shared static lock, and literal texts come from decryptString.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.ServiceLoggingSettings.LogType;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class LogTypeFileLogger {

	/**
	 * Static monitor shared by setEnabled, prepareLogFile, appendLine and log, so records from
	 * different threads are not interleaved in the file.
	 */
	public static Object lock = new Object();

	private static LogTypeFileLogger instance;

	/**
	 * Creates the single instance on first call; no lock is taken here.
	 */
	public static LogTypeFileLogger getInstance() {
		if (instance == null)
			instance = new LogTypeFileLogger();

		return instance;
	}

	public String name;
	public String description;
	public List<ServiceLoggingSettings> settings;
	public File logDirectory;
	public File logFile;
	public boolean eventEnabled = false;
	public boolean stateChangeEnabled = false;
	public boolean verboseEnabled = false;
	public boolean metricEnabled = false;
	public boolean nestedCallEnabled = false;
	public boolean auxiliaryEnabled = false;
	public boolean encrypted = false;
	/**
	 * Changed only by setEnabled; while false, log drops every type except UNCONDITIONAL and
	 * LOGGING_STATE.
	 */
	private boolean loggingEnabled = false;

	/**
	 * Values above 1 make log append data[1] onward to the record.
	 */
	public float detailLevel = 1;
	public boolean secondaryEnabled = false;
	public boolean diagnosticEnabled = false;
	public boolean debugEnabled = false;
	public boolean auditEnabled = false;
	public boolean timingEnabled = false;
	public boolean traceEnabled = false;
	public boolean noStackInfo = false;

	private LogTypeFileLogger() {
	}

	public final void setEnabled(boolean enabled) {
		synchronized (lock) {
			// LOGGING_STATE passes log's filter whatever the flag, so both transitions are
			// recorded; repeating the current value logs nothing.
			if (enabled && !loggingEnabled)
				log(LogType.LOGGING_STATE, decryptString((char) 0, 40, 5).intern());
			else
				if (!enabled && loggingEnabled)
					log(LogType.LOGGING_STATE, decryptString((char) 0, 41, 45).intern());
			this.loggingEnabled = enabled;
		}
	}

	/**
	 * Replaces any existing file with an empty one, creating the directory first; returns false
	 * when the storage state differs from the expected text or createNewFile throws.
	 */
	private boolean prepareLogFile() {
		synchronized (lock) {
			String state = Environment.getExternalStorageState();
			if (decryptString((char) 0, 7, 86).intern().equals(state)) {
				if (this.logFile.exists())
					this.logFile.delete();
				if (!this.logDirectory.exists())
					this.logDirectory.mkdirs();

				try {
					this.logFile.createNewFile();
					return true;
				} catch (IOException e) {
					return false;
				}
			}

			return false;
		}
	}

	private boolean appendLine(String text) {
		// Header text written only ahead of the first record of a newly created file.
		String xor = "";
		if (!encrypted)
			Log.d(decryptString('\udc6e', 9, 93).intern(), text);
		
		synchronized (lock) {
			String state = Environment.getExternalStorageState();

			// The storage check comes before any file access, so nothing is written when storage
			// is unavailable.
			if (!decryptString((char) 0, 7, 86).intern().equals(state)) {
				return false;
			}

			// 1. Prepare file
			if (!this.logFile.exists()) {
				try {
					prepareLogFile();
				} catch (Exception e) {
					return false;
				}
				xor = decryptString((char) 0, 37, 102).intern();
			}

			// 2. Append log string
			OutputStream f;
			boolean result = true;

			try {
				f = new FileOutputStream(this.logFile, true);
			} catch (FileNotFoundException e) {
				return false;
			}

			// The header and trailing terminator are joined before masking, so in encrypted mode
			// they are masked too.
			text = xor + text + decryptString('\u2bea', 2, 139).intern();

			String textToWrite = encrypted ? xorWithKey(text) : text;

			try {
				if (!encrypted) {
					f.write(textToWrite.getBytes());
				} else {
					// Encrypted records are prefixed with their byte length
					byte[] byteTextToWrite = textToWrite.getBytes();
					// The length counts bytes, not chars; ByteBuffer writes it big-endian, so a
					// 300-byte record is preceded by 00 00 01 2C.
					int l = byteTextToWrite.length;
					f.write(ByteBuffer.allocate(4).putInt(l).array());
					f.write(byteTextToWrite);
				}
			} catch (IOException e) {
				result = false;
			}

			// The stream is closed even after a failed write; either failure makes the result
			// false.
			try {
				f.close();
			} catch (IOException e) {
				result = false;
			}

			return result;
		}
	}

	public final boolean log(LogType type, Object... data) {
		final String sep = decryptString('\u659c', 1, 167).intern();

		// UNCONDITIONAL always passes; otherwise the record is dropped when logging is off
		// (LOGGING_STATE excepted), when a subscribed type arrives with no settings list, or when
		// the type's own flag is off.
		if (type != LogType.UNCONDITIONAL
				&& (!this.loggingEnabled && type != LogType.LOGGING_STATE
						|| (type == LogType.SUBSCRIBED || type == LogType.SUBSCRIBED_NESTED)
						&& this.settings == null
						|| (type == LogType.EVENT && !this.eventEnabled)
						|| (type == LogType.STATE_CHANGE && !this.stateChangeEnabled)
						|| (type == LogType.VERBOSE && !this.verboseEnabled)
						|| (type == LogType.NESTED_CALL && !this.nestedCallEnabled)
						|| (type == LogType.METRIC && !this.metricEnabled)
						|| (type == LogType.DIAGNOSTIC && !this.diagnosticEnabled)
						|| (type == LogType.DEBUG && !this.debugEnabled)
						|| (type == LogType.TRACE && !this.traceEnabled)
						|| (type == LogType.TIMING && !this.timingEnabled) || (type == LogType.AUDIT && !this.auditEnabled)))
			return false;

		// Formatting happens before the lock is taken, so the time reflects when log was called.
		SimpleDateFormat sdf = new SimpleDateFormat(
				decryptString((char) 0, 23, 141).intern());
		Date date = new Date();
		String meta = sdf.format(date);

		// Locate this logger in the call stack to report the caller's position
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Index of the first frame whose method name matches the table text ignoring case; stays
		// -1 if none matches.
		int selfIndex = -1;
		for (int i = 0; i < stackTrace.length; ++i) {
			if (stackTrace[i].getMethodName().equalsIgnoreCase(decryptString('\u7074', 3, 164).intern())) {
				selfIndex = i;
				break;
			}
		}
		
		synchronized (lock) {
			if (data.length == 0)
				return false;

			if (type == LogType.UNCONDITIONAL) {
				// UNCONDITIONAL records carry only data[0] and skip subscription, detail and
				// caller-position steps.
				String d = meta + sep + date.getTime() + sep + type + decryptString('\u366a', 8, 168).intern();
				d += decryptString('\u9b8d', 7, 176).intern() + data[0];
				return appendLine(d);
			}

			if (type == LogType.SUBSCRIBED || type == LogType.SUBSCRIBED_NESTED) {
				boolean isSubscribed = false;
				
				// The filter above guarantees settings is non-null here; the type must match some
				// entry's logType.
				for (int j = 0; j < this.settings.size(); ++j) {
					if (this.settings.get(j).logType == type) {
						isSubscribed = true;
						break;
					}
				}

				if (!isSubscribed)
					return false;
			} else
				if (type == LogType.STATE_CHANGE && data.length >= 4) {
				// Entries 1 and 3 must parse as ints and are replaced by table texts; a
				// non-numeric value makes parseInt throw NumberFormatException.
				data[1] = lookupString(Integer.parseInt(data[1].toString()));
				data[3] = lookupString(Integer.parseInt(data[3].toString()));
			} else if (type == LogType.STATE_CHANGE) {
				// STATE_CHANGE calls with fewer than four items write a fixed notice and return
				// false.
				appendLine(meta + decryptString((char) 0, 45, 183).intern());
				return false;
			}

			String message = meta + sep+date.getTime()+sep + type
					+ (data.length > 0 ? sep + data[0] : "");

			if (this.detailLevel > 1) {
				message += sep;

				// With a one-char sep and data a, b, c the loop leaves "...sep b sep c sep" and
				// the substring drops that last char; a null item adds the default text without a
				// separator.
				for (int i = 1; i < data.length; ++i) {
					message += (data[i] == null ? decryptString((char) 0, 5, 228)
							.intern() : data[i].toString() + sep);
				}

				message = message.substring(0, message.length() - 1);
			}

			if (!this.noStackInfo){
				String segement = decryptString((char) 0, 15, 233).intern();
				if (selfIndex != -1){
					// One frame is skipped for a direct caller, two for NESTED_CALL and three for
					// SUBSCRIBED_NESTED; selfIndex 3 with NESTED_CALL reports frame 5.
					int dip = 1;
					if (type == LogType.SUBSCRIBED_NESTED)
						dip = 3;
					else if (type == LogType.NESTED_CALL)
						dip = 2;
					
					selfIndex += dip;
					
					// Out-of-range frames keep the default segment.
					if (selfIndex < stackTrace.length)
						segement = decryptString('\u366a', 8, 168).intern()
								+ stackTrace[selfIndex].getFileName()
								+ decryptString((char) 0, 9, 248).intern()
								+ stackTrace[selfIndex].getMethodName()
								+ decryptString((char) 0, 7, 257).intern()
								+ stackTrace[selfIndex].getLineNumber();
				}
				message += segement;
			}
			
			return appendLine(message);
		}
	}

	private static String[] lookupStrings;

	// Returns the table entry for the index, or a default text when it is out of range
	private static String lookupString(int ix) {
		// Default text returned for indexes outside 0 to 5.
		String result = decryptString('\ua5d9', 13, 264).intern();
				if (ix >= 0 && ix < lookupStrings.length)
					result = lookupStrings[ix];
		
		return result;
	}

	private final char[] xorKey = new char[] {

	};

	private final String label = decryptString((char) 0, 5, 0).intern();

	private static long mixKey = 6497218897875551877L;

	// XORs the text with the repeating five-char key
	private String xorWithKey(String input) {
		if (input.length() == 0)
			return input;

		final StringBuilder builder = new StringBuilder();
		int keyPosition = 0;

		for (int i = 0; i < input.length(); ++i) {
			char inByte = input.charAt(i);
			char keyByte = xorKey[keyPosition];
			char resultByte = (char) (inByte ^ keyByte);
			// The position cycles 0 to 4 regardless of xorKey's length, so the key needs at least
			// five chars.
			keyPosition = (keyPosition + 1) % 5;
			builder.append(resultByte);
		}

		return builder.toString();
	}

	private static char[] encodedChars = new char[] {

	};

	static {
		// Static fields initialize in textual order, so mixKey and encodedChars are set before
		// these decryptString calls run.
		lookupStrings = new String[] {
				decryptString((char) 0, 13, 277).intern(),
				decryptString((char) 0, 13, 290).intern(),
				decryptString('\u62fd', 18, 303).intern(),
				decryptString((char) 0, 12, 321).intern(),
				decryptString('\u8e5a', 18, 333).intern(),
				decryptString((char) 0, 14, 351).intern() };
	}

	// Decodes a string from the encoded character table
	private static String decryptString(char mask, int length, int offset) {
		// Char i is table[offset + i] XOR the low 16 bits of i * mixKey XOR mask; at i = 0 only
		// the mask applies. The table must hold offset + length entries.
		char[] chars = new char[length];
		int position = 0;
		while (position < length == true) {
			char obfuscatedChar = encodedChars[offset + position];
			int extendedPosition = position;
			char resultChar = (char) ((obfuscatedChar ^ (extendedPosition * mixKey)) ^ mask);
			chars[position] = resultChar;
			position++;
			}
		
		return new String(chars);
	}
}
