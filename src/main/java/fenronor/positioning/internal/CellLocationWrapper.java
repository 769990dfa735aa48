/*
 * Converts a platform CellLocation into this package's CellInfoSource types. GSM locations become
 * GsmCellSource, CDMA locations become CdmaCellInfo, and anything else, including null, gives
 * null. The static block sets the counters and key array before the first decode.
 */
package fenronor.positioning.internal;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public final class CellLocationWrapper {
	private static int flowState;
	private static long xorKey = -45411899186323174L;
	private static char[] encodedChars;
	private static int flowCounter;

	public static CellInfoSource wrapLocation(CellLocation cellLocation) {
		int next = flowCounter + 5;
		flowState = next % 128;
		if (next % 2 != 0) {
			int trap = ((Object[]) null).length;
		}
		// instanceof is false for null, so a null location falls through both checks and returns
		// null.
		if (cellLocation instanceof GsmCellLocation) {
			GsmCellLocation location = (GsmCellLocation) cellLocation;
			GsmCellSource source = new GsmCellSource(location);
			int after = flowCounter + 85;
			flowState = after % 128;
			if (after % 2 != 0) {
				int trap = ((Object[]) null).length;
			}
			return source;
		}
		if (cellLocation instanceof CdmaCellLocation) {
			CdmaCellLocation location = (CdmaCellLocation) cellLocation;
			return new CdmaCellInfo(location);
		}
		int last = flowCounter + 125;
		flowState = last % 128;
		if (last % 2 != 0) {
			int trap = 44 / 0;
		}
		return null;
	}

	static {
		flowCounter = 1;
		encodedChars = new char[]{};
		decodeString('\000', 15, 0).intern();
		int next = flowState + 89;
		flowCounter = next % 128;
		if (next % 2 == 0) {
			((CellLocationWrapper) null).superHashCode();
		}
	}

	/**
	 * Uses the same XOR scheme as CellDatabase: encoded char XOR i * xorKey XOR key.
	 */
	private static String decodeString(char key, int length, int offset) {
		int next = flowState + 43;
		flowCounter = next % 128;
		char[] c = new char[length];
		if (next % 2 == 0) {
			for (int i = 1; i < length; i++) {
				c[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
			}
		} else {
			for (int i = 0; i < length; i++) {
				c[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
			}
		}
		String str = new String(c);
		int after = flowCounter + 35;
		flowState = after % 128;
		if (after % 2 != 0) {
			int trap = ((Object[]) null).length;
		}
		return str;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
