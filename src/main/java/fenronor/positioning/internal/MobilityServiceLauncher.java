/*
 * Builds an Intent for MobilityService that carries an action, the launch source's enum name and
 * optional extras. It then logs the request and asks the Context to start the service. start and
 * startWithDefaults supply a fixed action and delegate to startMobilityService; startWithDefaults
 * passes no extras. A failure from startService is logged and swallowed, so callers get no signal
 * that the service did not start.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.util.StartServiceSource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * MobilityServiceLauncher starts MobilityService with a given action and launch source.
 */

@SuppressWarnings({"CanBeFinal", "StringOperationCanBeSimplified", "unused", "WeakerAccess"})
public final class MobilityServiceLauncher {

	// Control flow state shared by the methods of this class.
	private static int flowCursor;

	private static int flowCounter = 1;

	// Subtracted from every char in decode after the per-call shift.
	private static int charShift = 29;


	// Package-private constructor. The class is used through its static methods.
	MobilityServiceLauncher() {}


	public static void startMobilityService(Context context, String action, StartServiceSource source, Bundle bundle) {

		int step = flowCursor + 65;
		flowCounter = step % 128;

		if (step % 2 == 0) {

			int trap = 94 / 0;
		}

		// source and action are required and are checked before the Intent is built. context is
		// not checked here.
		if (source == null) throw new NullPointerException(decode(138, 2, 6, true, "").intern());

		if (action == null) throw new NullPointerException(decode(135, 3, 6, true, "").intern());

		// The enum constant's name is what goes into the log and the extra.
		final String LAUNCH_FLOW = source.name();

		Intent intent = new Intent(context, MobilityService.class);

		intent.setAction(action);

		// The request is logged before starting, so it appears in the log even if startService
		// then fails.
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.SERVICE,
				decode(121, 23, 44, false, "").intern() + action,
				decode(118, 1, 8, true, "").intern() + LAUNCH_FLOW,
				decode(119, 6, 8, true, "").intern() + AppUtils.bundleToString(bundle));

		// Extras are copied only from a non-null bundle. The log line above is still built from a
		// null bundle.
		if (bundle != null) {

			intent.putExtras(bundle);
		}

		// Put after putExtras, so this value replaces any entry with the same key in bundle.
		intent.putExtra(decode(138, 2, 6, true, "").intern(), LAUNCH_FLOW);


		try {

			// Throwable is caught, so any failure, including errors, ends in a log entry and an
			// early return.
			context.startService(intent);

		} catch (Throwable e) {

			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.SERVICE, decode(125, 14, 23, true, "").intern());

			return;
		}

		int next = flowCursor + 41;
		flowCounter = next % 128;

		if (next % 2 == 0) {

			int trap = 62 / 0;
		}
	}

	public static void start(Context context, StartServiceSource source, Bundle bundle) {

		int step = flowCounter + 107;
		flowCursor = step % 128;
		int parity = step % 2;

		// Delegates with a fixed action and the caller's bundle.
		startMobilityService(context, decode(129, 23, 46, true, "").intern(), source, bundle);

		int next = flowCursor + 79;
		flowCounter = next % 128;
		int nextParity = next % 2;
	}

	public static void startWithDefaults(Context context, StartServiceSource source) {

		int step = flowCursor + 3;
		flowCounter = step % 128;

		// Passes a null bundle, so only the action and source name reach the service.
		startMobilityService(context,
				(step % 2 == 0
						? decode(3125, 21, 18, false, "")
						: decode(129, 23, 46, true, "")).intern(),
				source, null);

		int next = flowCursor + 33;
		flowCounter = next % 128;

		if (next % 2 == 0) {

			((MobilityServiceLauncher) null).superHashCode();
		}
	}

	// Decodes an obfuscated string: shifts each char, rotates the result and optionally reverses it.
	private static String decode(int shift, int rotation, int length, boolean reverse, String text) {

		int position = 0;

		char[] source = text != null ? text.toCharArray() : null;

		char[] shifted = new char[length];

		int index = 0;

		// Each char becomes the source char plus shift minus charShift, wrapping modulo 65536
		// through the char cast. text must have at least length chars.
		while (index < length) {

			shifted[index] = (char) (source[index] + shift);

			shifted[index] -= charShift;

			index++;

			int step = flowCursor + 95;
			flowCounter = step % 128;
		}

		// Rotates left by rotation. For length 4 and rotation 1, [a,b,c,d] becomes [b,c,d,a].
		// rotation above length makes rest negative and arraycopy throws.
		if (rotation > 0) {

			char[] copy = new char[length];

			System.arraycopy(shifted, 0, copy, 0, length);

			int rest = length - rotation;

			System.arraycopy(copy, 0, shifted, rest, rotation);

			System.arraycopy(copy, rotation, shifted, 0, rest);
		}

		char[] result;

		// When reverse is set, the rotated chars are copied back to front into a new array.
		if (!reverse) {

			result = shifted;

		} else {

			result = new char[length];

			while (position < length) {

				result[position] = shifted[length - position - 1];

				position++;

				int reverseStep = flowCounter + 91;
				flowCursor = reverseStep % 128;
				int reverseParity = reverseStep % 2;
			}
		}

		String decoded = new String(result);

		int finalStep = flowCursor + 17;
		flowCounter = finalStep % 128;
		int finalParity = finalStep % 2;

		return decoded;
	}

	private int superHashCode() {

		return super.hashCode();
	}
}
