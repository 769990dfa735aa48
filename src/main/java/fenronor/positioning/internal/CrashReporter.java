package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores uncaught exceptions and reports them on the next start.
 */
public final class CrashReporter {

	private static CrashReporter instance;
	private static InstallationId installation;
	private static long key = -5799818463145285853L;

	// Tables of the string decoder used by the crash handler.
	private static boolean useByteCodes = true;
	private static boolean useCharCodes = true;
	private static int handlerBase = 296;
	private static char[] handlerTable = {};

	// Tables of the string decoder used by the report sender.
	private static char reportWidth = '\u0005';
	private static char[] reportAlphabet = {};

	private Context context;
	private Thread.UncaughtExceptionHandler previousHandler;
	private String installId;
	private String appKey;

	private CrashReporter(Context context, String appKey) {
		this.context = context;
		CrashReporter.installation = new InstallationId(context);
		this.installId = installation.installId;
		this.appKey = appKey;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	public static CrashReporter getInstance(Context context, String appKey) {
		if (instance == null) {
			instance = new CrashReporter(context, appKey);

			// Send the crash stored by the previous run, if any:
			final String prefsName = decodeKey("").intern();
			final String prefsKey = decodeKey("").intern();
			final SharedPreferences prev = instance.context.getSharedPreferences(prefsName, 0);
			String crash = prev.getString(prefsKey, "");
			SharedPreferences.Editor editor = prev.edit();
			editor.remove(decodeKey("").intern());
			editor.commit();
			if (crash.length()>0) {
				instance.new ReportSender().execute(crash);
			}
		}
		return instance;
	}

	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			final String prefsName = decodeHandlerString(null, null, 127, "").intern();
			final String prefsKey = decodeHandlerString(null, null, 127, "").intern();
			String stackTrace = stackTraceToString(e);
			SharedPreferences prev = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prev.edit();
			editor.putString(prefsKey, stackTrace);
			editor.commit();
			previousHandler.uncaughtException(t, e);
		}
	};

	/**
	 * Sends a stored crash report in the background.
	 */
	final class ReportSender extends AsyncTask<Object,Void,Object> {

		private CrashReporter owner;

		private ReportSender()
		{
			this.owner = CrashReporter.this;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			String reportPd = (String)params[0]; // the data to send
			String url = ServerClient.proxyUrl + decodeReportString(29, (byte)24, "").intern();
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.CRASH_REPORT,reportPd.trim());
			// Build request params:
			Map<String,String> jsonMap = new HashMap<String,String>();
			jsonMap.put(decodeReportString(5, (byte)94, "").intern(), reportPd);
			jsonMap.put(decodeReportString(6, (byte)51, "").intern(), owner.installId);
			jsonMap.put(decodeReportString(7, (byte)104, "").intern(), owner.appKey);
			Timestamp date = new Timestamp(System.currentTimeMillis());
			jsonMap.put(decodeReportString(4, (byte)62, "").intern(), date.toString());
			jsonMap.put(decodeReportString(7, (byte)16, "").intern(), owner.context.getPackageName());
			jsonMap.put(decodeReportString(5, (byte)46, "").intern(), Build.MODEL);
			jsonMap.put(decodeReportString(7, (byte)48, "").intern(), Build.VERSION.RELEASE);
			decodeReportString(11, (byte)33, "").intern();

			ServerClient.postFormAsync(url, jsonMap);
			return null;
		}
	}

    public static String stackTraceToString(Throwable e) {
        try {
            Throwable throwable = e;
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            while (true) {
                if (throwable == null) break;
                throwable.printStackTrace(pw);
                throwable = throwable.getCause();
            }
            String value = errors.toString();
            pw.close();
            return value;

        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

	// Decodes a string constant of the report setup.
	private static String decodeKey(String s) {
		char[] chars = s != null ? s.toCharArray() : null;
		char[] decoded = CharCipher.decode(key, chars);
		for (int n = 4; n < decoded.length; n++) {
			decoded[n] = (char) (int) (decoded[n] ^ decoded[n % 4] ^ (n - 4) * key);
		}
		return new String(decoded, 4, decoded.length - 4);
	}

	// Decodes a string constant of the crash handler, read back to front through the table.
	private static String decodeHandlerString(int[] codes, String chars, int offset, String bytes) {
		try {
			byte[] byteCodes = bytes != null ? bytes.getBytes("") : null;
			char[] charCodes = chars != null ? chars.toCharArray() : null;
			char[] table = handlerTable;
			int base = handlerBase;
			if (useByteCodes) {
				int length = byteCodes.length;
				char[] result = new char[length];
				for (int n = 0; n < length; n++) {
					result[n] = (char) (table[byteCodes[length - 1 - n] + offset] - base);
				}
				return new String(result);
			}
			if (useCharCodes) {
				int length = charCodes.length;
				char[] result = new char[length];
				for (int n = 0; n < length; n++) {
					result[n] = (char) (table[charCodes[length - 1 - n] - offset] - base);
				}
				return new String(result);
			}
			int length = codes.length;
			char[] result = new char[length];
			for (int n = 0; n < length; n++) {
				result[n] = (char) (table[codes[length - 1 - n] - offset] - base);
			}
			return new String(result);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Decodes a string constant of the report sender pair by pair through a character grid.
	private static String decodeReportString(int length, byte shift, String s) {
		char[] chars = s != null ? s.toCharArray() : null;
		char[] alphabet = reportAlphabet;
		char width = reportWidth;
		char[] result = new char[length];
		if (length % 2 != 0) {
			length--;
			result[length] = (char) (chars[length] - shift);
		}
		if (length > 1) {
			for (int n = 0; n < length; n += 2) {
				char first = chars[n];
				char second = chars[n + 1];
				if (first == second) {
					result[n] = (char) (first - shift);
					result[n + 1] = (char) (second - shift);
					continue;
				}
				int firstRow = GridCipher.rowOf(first, width);
				int firstColumn = GridCipher.columnOf(first, width);
				int secondRow = GridCipher.rowOf(second, width);
				int secondColumn = GridCipher.columnOf(second, width);
				if (firstColumn != secondColumn) {
					if (firstRow != secondRow) {
						result[n] = alphabet[GridCipher.cellIndex(firstRow, secondColumn, width)];
						result[n + 1] = alphabet[GridCipher.cellIndex(secondRow, firstColumn, width)];
					} else {
						int firstNext = GridCipher.step(firstColumn, width);
						int secondNext = GridCipher.step(secondColumn, width);
						result[n] = alphabet[GridCipher.cellIndex(firstRow, firstNext, width)];
						result[n + 1] = alphabet[GridCipher.cellIndex(secondRow, secondNext, width)];
					}
				} else {
					int firstNext = GridCipher.step(firstRow, width);
					int secondNext = GridCipher.step(secondRow, width);
					result[n] = alphabet[GridCipher.cellIndex(firstNext, firstColumn, width)];
					result[n + 1] = alphabet[GridCipher.cellIndex(secondNext, secondColumn, width)];
				}
			}
		}
		return new String(result);
	}

	// Throws any exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
