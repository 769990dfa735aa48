/*
 * Builds a LocationRecord snapshot of the phone's mobile network. readOperatorState fills in the
 * operator name, the network type and the two parts of the operator code from TelephonyManager.
 * collectNetworkState adds a CellObservation holding the wrapped cell location and the dBm of the
 * first registered cell of a known type, then records the active connection's type.
 * readCellLocation passes the cell location to CellLocationWrapper and returns null when access is
 * refused. Service names and fallback strings come from decodeString.
 */
package fenronor.positioning.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

public final class CellInfoReader {
	// Read by LocationReports.
	public int networkType;

	public static CellInfoReader getInstance(Context context) {
		return null;
	}

	private static int flowCounter = 1;
	private static long xorKey = -267483695345561610L;
	private static int flowState;

	static {
		decodeString("").intern();
		flowState = (flowCounter + 59) % 128;
	}

	/**
	 * With readCell false, the method returns null and never touches telephony.
	 */
	public static LocationRecord collectNetworkState(Context context, boolean readCell) {
		if (!readCell) {
			int next = flowState + 93;
			flowCounter = next % 128;
			// do not read cell info
			if (next % 2 != 0) {
				return null;
			}
			int trap = 77 / 0;
			return null;
		}
		LocationRecord record = readOperatorState(context);
		CellObservation observation = new CellObservation();
		observation.valid = true;
		observation.provider = readCellLocation(context);
		// get all data available in AOSP version >= JELLY_BEAN_MR1
		int signal = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(CellInfoReader.decodeString("")
					.intern());
			List<CellInfo> cells = tm.getAllCellInfo();
			if (cells != null) {
				// The loop stops at the first registered cell of a known type. WCDMA is tested
				// only on API 18 and up, because CellInfoWcdma exists only from that level.
				for (int i = 0; i < cells.size(); i++) {
					flowCounter = (flowState + 69) % 128;
					if (cells.get(i).isRegistered()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							flowCounter = (flowState + 19) % 128;
							if (cells.get(i) instanceof CellInfoWcdma) {
								signal = ((CellInfoWcdma) cells.get(i)).getCellSignalStrength().getDbm();
								break;
							}
						}
						if (cells.get(i) instanceof CellInfoGsm) {
							signal = ((CellInfoGsm) cells.get(i)).getCellSignalStrength().getDbm();
							break;
						}
						if (cells.get(i) instanceof CellInfoLte) {
							signal = ((CellInfoLte) cells.get(i)).getCellSignalStrength().getDbm();
							break;
						}
						if (cells.get(i) instanceof CellInfoCdma) {
							int next = flowCounter + 49;
							flowState = next % 128;
							if (next % 2 != 0) {
								// CDMA cells report through getCdmaDbm rather than getDbm.
								signal = ((CellInfoCdma) cells.get(i)).getCellSignalStrength().getCdmaDbm();
								int trap = ((Object[]) null).length;
								break;
							}
							signal = ((CellInfoCdma) cells.get(i)).getCellSignalStrength().getCdmaDbm();
							break;
						}
					}
				}
			}
		}
		observation.count = signal;
		record.cell = observation;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CellInfoReader.decodeString("")
					.intern());
		NetworkInfo info = cm.getActiveNetworkInfo();
		// count holds ConnectivityManager's type constant for the active network. With no active
		// network it is 0, the same value as TYPE_MOBILE.
		record.count = info != null ? info.getType() : 0;
		return record;
	}

	/**
	 * BitPermutation rearranges the input first. The first four chars of the result then act as a
	 * repeating key, and the returned string drops them.
	 */
	private static String decodeString(String encoded) {
		char[] input = null;
		if (encoded != null) {
			flowCounter = (flowState + 47) % 128;
			input = encoded.toCharArray();
		}
		char[] chars = BitPermutation.permuteChars(xorKey, input);
		flowCounter = (flowState + 61) % 128;
		for (int i = 4; i < chars.length; i++) {
			// For example, index 6 is XORed with chars[2] and with 2 * xorKey.
			chars[i] = (char) (int) (chars[i] ^ chars[i % 4] ^ (i - 4) * xorKey);
		}
		String result = new String(chars, 4, chars.length - 4);
		int next = flowState + 119;
		flowCounter = next % 128;
		if (next % 2 == 0) {
			int trap = 98 / 0;
		}
		return result;
	}

	/**
	 * Reads the network operator name, the network type and the operator code,
	 * split after its third character.
	 */
	public static LocationRecord readOperatorState(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(CellInfoReader.decodeString("")
					.intern());
		LocationRecord record = new LocationRecord();
		// operator name
		if (!TextUtils.isEmpty(tm.getNetworkOperatorName())) {
			record.type = tm.getNetworkOperatorName();
			flowCounter = (flowState + 47) % 128;
		} else {
			record.type = CellInfoReader.decodeString("")
					.intern();
		}
		// tag also takes the operator name, read a second time from TelephonyManager.
		String type = tm.getNetworkOperatorName();
		if (!TextUtils.isEmpty(type)) {
			record.tag = type;
		} else {
			record.tag = CellInfoReader.decodeString("")
					.intern();
		}
		// network type (e.g. GSM/CDMA/LTE)
		record.id = tm.getNetworkType();
		String providerName = tm.getNetworkOperator();
		if (!TextUtils.isEmpty(providerName)) {
			int next = flowState + 39;
			flowCounter = next % 128;
			// The numeric operator code is the mobile country code followed by the network code.
			// For example, "310260" gives description "310" and title "260". The counter's parity
			// chooses whether the minimum length is 4 or 6 characters.
			if (next % 2 == 0 ? providerName.length() > 5 : providerName.length() > 3) {
				flowState = (flowCounter + 57) % 128;
				record.description = providerName.substring(0, 3);
				record.title = providerName.substring(3);
				return record;
			}
		}
		// Both parts fall back to decoded defaults when the code is empty or too short.
		record.description = CellInfoReader.decodeString("")
				.intern();
		record.title = CellInfoReader.decodeString("")
				.intern();
		return record;
	}

	/**
	 * getCellLocation throws SecurityException when the app lacks location permission, and that
	 * case yields null.
	 */
	private static CellInfoSource readCellLocation(Context context) {
		int next = flowState + 65;
		flowCounter = next % 128;
		CellInfoSource source;
		if (next % 2 != 0) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(CellInfoReader.decodeString("")
					.intern());
			try {
				source = CellLocationWrapper.wrapLocation(tm.getCellLocation());
			} catch (SecurityException e) {
				return null;
			}
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(CellInfoReader.decodeString("")
					.intern());
			try {
				source = CellLocationWrapper.wrapLocation(tm.getCellLocation());
				int trap = 87 / 0;
			} catch (SecurityException e) {
				return null;
			}
		}
		int after = flowCounter + 77;
		flowState = after % 128;
		if (after % 2 != 0) {
			int trap = 80 / 0;
		}
		return source;
	}
}
