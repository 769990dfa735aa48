package fenronor.pd.service;

import fenronor.positioning.internal.BitPermutation;
import fenronor.positioning.internal.LocationVisitTracker;
import fenronor.pd.service.api.common.Point;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * class to handle location specific alert and to keep track of 
 * all the alert.
 *
 */
public final class LocationAlert {

	
	static Context appContext;
	private boolean busy = false;
	private boolean  alertPending = false;
	private Location lastLocation = null;
	private SaveData saveData;
	public LocationAlert(Context context) {
		appContext = context;
		saveData = SaveData.load(this);
		if (saveData == null) {
			saveData = SaveData.getInstance();
		}
	}

	/**
	 * get the status of whether any alert is stored or not.
	 * @return	true - if no alert is stored.
	 * 			false - if one or more alerts are stored.
	 */
	public static boolean hasNoAlerts() {
	return SaveData.alerts.size() == 0;
	}

	//key and table used to decode the intent action and extra names.
	private static long scrambleKey = 7129146621431294233L;
	/**
	 * encoded characters decoded by decodeString.
	 */
	private static char[] scrambleTable = {
	};

	/**
	 * class made for storing of data for alert is there or not ,and restores saved alerts.
	 *
	 */
	static class SaveData implements Serializable {
		private static SaveData instance;

		private SaveData() {
		}

		public static SaveData getInstance() {
			if (instance == null) {
				instance = new SaveData();
			}
			return instance;
		}

		private static final long serialVersionUID = 1L;

		static HashMap<Long, Alert> alerts = new HashMap<Long, Alert>();
		
		/**
		 * encryption and decryption key to decode string used as name of the file.
		 */
		private static long cipherKey = 1347119928513577482L;
		/**
		 * This method is used to store all alerts in the save file.
		 */
		
		public static void save() {
			try {

				ObjectOutput out = new ObjectOutputStream(appContext.getApplicationContext().openFileOutput(decodeFileName("").intern(), 0));
				out.writeInt(alerts.size());
				for (Alert alert : alerts.values()) {
					out.writeDouble(alert.latitude);
					out.writeDouble(alert.longitude);
					out.writeLong(alert.radius);
					out.writeDouble(alert.ingressLatitude);
					out.writeDouble(alert.ingressLongitude);
					out.writeFloat(alert.ingressAccuracy);
					out.writeLong(alert.expireTime);
					out.writeLong(alert.id);
					out.writeBoolean(alert.notifyOnEntry);
					out.writeBoolean(alert.notifyOnExit);
					out.writeBoolean(alert.persistent);
				}
				out.close();

			} catch (Exception ex) {
			}

		}

		public static SaveData load(LocationAlert owner) {
			if (instance == null) {
				instance = new SaveData();
			}
			try {
				ObjectInput in = new ObjectInputStream(appContext.getApplicationContext().openFileInput(decodeFileName("").intern()));
				int length = 0;
				length = in.readInt();

				for (int i = 0; i < length; i++) {
					Alert alert = owner.new Alert();
					alert.latitude = in.readDouble();
					alert.longitude = in.readDouble();
					alert.radius = in.readLong();
					alert.ingressLatitude = in.readDouble();
					alert.ingressLongitude = in.readDouble();
					alert.ingressAccuracy = in.readFloat();
					alert.expireTime = in.readLong();
					alert.id = in.readLong();
					alert.notifyOnEntry = in.readBoolean();
					alert.notifyOnExit = in.readBoolean();
					alert.persistent = in.readBoolean();
					alerts.put(alert.id, alert);

				}
				in.close();

			} catch (Exception ex) {
			}

			return instance;
		}

		// permutes the characters, then unmasks everything after the first four with them and the key
		private static String decodeFileName(String str) {
			char strTemp[] = (str != null) ? str.toCharArray() : null;
			char[] retStr = BitPermutation.permuteChars(cipherKey, strTemp);
			for (int i = 4; i < retStr.length; i++) {
				retStr[i] ^= retStr[i % 4] ^ (i - 4) * cipherKey;
			}
			return new String(retStr, 4, retStr.length - 4);
		}
	}

	/**
	 * class used as a holder for each alert.
	 * this class contains all the information specified to a alert
	 *
	 */
	class Alert implements Serializable {

		private static final long serialVersionUID = 1L;
		
		double latitude;			// alert latitude
		double ingressLatitude;		// ingress latitude
		double ingressLongitude;	// ingress longitude
		long radius;				// fence radius in meters
		double longitude;			// alert longitude
		long id;					// alert id
		long expireTime;			// stored with the alert
		boolean notifyOnExit;		// if we need to issue an alert when leaving the fence
		float ingressAccuracy;		// location accuracy at ingress
		boolean notifyOnEntry;		// if we need to issue an alert when entering the fence
		boolean persistent;			// stored with the alert

		private LocationAlert owner = LocationAlert.this;
		boolean inside = false;
		private long lastEnterTime = 0;
		boolean outside = false;
		private long lastExitTime = 0;
		boolean forceCheck = false;

	}

	// checks every stored alert against the current location, broadcasts entry and exit
	// alerts and updates the ingress state of each alert.
	public final void evaluateAlerts(int alarmType, boolean isAutoCancellable, boolean isRefLoc,
			Location curLoc) {

		alertPending = false;

		if (lastLocation == null) {
			lastLocation = curLoc;
		}

		if (curLoc != null) {
			boolean save = false;

			for (Alert alert : SaveData.alerts.values()) {

				Point alertPoint = new Point(alert.latitude, alert.longitude);
				Point ingressPoint = new Point(alert.ingressLatitude, alert.ingressLongitude);

				double curDistFromAlertCtr = LocationVisitTracker.distanceTo(curLoc, alertPoint);
				double curDistFromCurLoc = curDistFromAlertCtr - curLoc.getAccuracy() - alert.radius;
				double curDistFromIngress = LocationVisitTracker.distanceTo(curLoc, ingressPoint)
						- curLoc.getAccuracy() - alert.ingressAccuracy;

				if ((alert.notifyOnExit) && ((alert.inside ? curDistFromIngress >= 0 : false) || (alert.forceCheck)) && curDistFromCurLoc >= 0) {
					Intent intent = new Intent(decodeString('\uedaa', 39, 204).intern());
					intent.putExtra(decodeString('\000', 8, 243).intern(), curLoc.getLatitude());
					intent.putExtra(decodeString('\000', 9, 251).intern(), curLoc.getLongitude());
					intent.putExtra(decodeString('\u0809', 8, 260).intern(), curLoc.getAccuracy());
					intent.putExtra(decodeString('\000', 13, 268).intern(), alert.latitude);
					intent.putExtra(decodeString('\000', 14, 281).intern(), alert.longitude);
					intent.putExtra(decodeString('\ue683', 11, 295).intern(), alert.radius);
					intent.putExtra(decodeString('\ubaec', 2, 306).intern(), alert.id);
					intent.putExtra(decodeString('\000', 4, 308).intern(), true);
					intent.putExtra(decodeString('\ud26b', 5, 312).intern(), false);
					appContext.sendBroadcast(intent);
					// message strings decoded without further use
					decodeString('\000', 21, 317).intern();
					decodeString('\u4847', 5, 338).intern();
					decodeString('\u1dbc', 5, 80).intern();
					MobilityService.onAlertIssued();
				} else if ((alert.notifyOnEntry) && ((alert.outside) || (alert.forceCheck)) && curDistFromCurLoc < 0) {
					Intent intent = new Intent(decodeString('\uedaa', 39, 204).intern());
					intent.putExtra(decodeString('\000', 8, 243).intern(), curLoc.getLatitude());
					intent.putExtra(decodeString('\000', 9, 251).intern(), curLoc.getLongitude());
					intent.putExtra(decodeString('\u0809', 8, 260).intern(), curLoc.getAccuracy());
					intent.putExtra(decodeString('\000', 13, 268).intern(), alert.latitude);
					intent.putExtra(decodeString('\000', 14, 281).intern(), alert.longitude);
					intent.putExtra(decodeString('\ue683', 11, 295).intern(), alert.radius);
					intent.putExtra(decodeString('\ubaec', 2, 306).intern(), alert.id);
					intent.putExtra(decodeString('\000', 4, 308).intern(), false);
					intent.putExtra(decodeString('\ud26b', 5, 312).intern(), true);
					appContext.sendBroadcast(intent);
					// message strings decoded without further use
					decodeString('\u2d96', 22, 343).intern();
					decodeString('\u4847', 5, 338).intern();
					decodeString('\u1dbc', 5, 80).intern();
					MobilityService.onAlertIssued();
				}

				if (curDistFromCurLoc >= 0) {
					if (!alert.inside || curDistFromIngress >= 0 || alert.forceCheck) {
						if (alert.inside || !(alert.outside)) {
							save = true;
						}
						alert.inside = false;
						alert.outside = true;

						if (alert.notifyOnEntry) {
							if (alarmType == 1) {
								double offset = (curDistFromCurLoc / 50.0) * 1000 - 1000 * 30;

								if (curLoc.getTime() + offset < System.currentTimeMillis()) {
									alertPending = true;
								}
							} else if (isAutoCancellable) {
								double offset = (curDistFromCurLoc / 2.0) * 1000 - 1000 * 60;

								if (curLoc.getTime() + offset < System.currentTimeMillis()) {
									alertPending = true;
								}
							}
						}
					}
				} else {
					if (!(alert.inside) || alert.outside) {
						save = true;
					}
					alert.inside = true;
					alert.outside = false;
					alert.ingressLatitude = curLoc.getLatitude();
					alert.ingressLongitude = curLoc.getLongitude();
					alert.ingressAccuracy = curLoc.getAccuracy();

					if ((alarmType == 1) && (!isRefLoc)) {
						double offset = ((alert.radius - curDistFromAlertCtr - curLoc.getAccuracy()) / 50.0) * 1000 - 1000 * 30;

						if (curLoc.getTime() + offset < System.currentTimeMillis()) {
							alertPending = true;
						}
					} else if ((isAutoCancellable) && !(isRefLoc)) {
						double offset = ((alert.radius - curDistFromAlertCtr - curLoc.getAccuracy()) / 2.0) * 1000 - 1000 * 60;

						if (curLoc.getTime() + offset < System.currentTimeMillis()) {
							alertPending = true;
						}
					}

				}

				lastLocation = curLoc;
				alert.forceCheck = false;

				if (save) {
					SaveData.save();
				}
			}
		}
	}

	/**
	 * decoded value of encrypted string.
	 * @param fixed		character xored into every decoded character.
	 * @param len		length of the encrypted string.
	 * @param index		start index of the string in the scramble table
	 * @return			decoded value of the string.
	 */
	static String decodeString(char fixed, int len, int index) {
		char[] chars = new char[len];
		for (int k = 0; k < len; k++) {
			chars[k] = (char) (scrambleTable[index + k] ^ (k * scrambleKey) ^ fixed);
		}
		String ret = new String(chars);
		return ret;
	}

}
