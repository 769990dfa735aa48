/*
 * Handles the finished query that setWorkPoint starts. A non-null address is ignored if the work
 * point was cleared to latitude -1000; otherwise it is cached on the owner, logged and saved
 * serialized in the owner's preferences.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;

final class WorkGeocodeTask extends LocationQueryTask {
 private static int seedA = -359401674;
private static int offset = 72;
private static int seedC = 1653313666;
private static byte[] keyBytes = new byte[] {}; 
private LocationPreferences owner;

WorkGeocodeTask(LocationPreferences owner, double lat, double lon) {
	super(lat, lon);
	this.owner = owner;
}


		@Override
		protected final void onPostExecute(Object result) {
			GeoAddress workAddress = (GeoAddress) result;
			super.onPostExecute(workAddress);		
	    if (workAddress != null) {
			if (owner.getWorkPoint().getLat() == -1000) {
				
				return;
			}
	    	owner.workAddress = workAddress;
	    	AppLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(-35, (byte) -11, (short) -13, -1653313584, 359401674).intern(), workAddress);
	    	owner.prefs.edit().putString(decodeString(-60, (byte) -64, (short) 84, -1653313594, 359401710).intern(), AppUtils.serialize(workAddress)).commit();
	    	}
		}
		
        /**
         * Decodes a string from the embedded byte table, walking it backwards from the given position.
         */
        private static String decodeString(int length, byte mask, short shift, int firstChar, int position) {
        	StringBuilder builder = new StringBuilder();
        	// The real count is length plus offset, so -35 gives 37 chars and -60 gives 12. The
        	// first char is firstChar + seedC, and each later char adds (table byte + shift) XOR
        	// mask to the previous one, while the index walks down from position + count - 2 +
        	// seedA.
        	int count = length + offset;
        	// A count of -1 means the real length is stored in the table itself.
        	boolean storedLength = count == -1;
        	if (storedLength) {
        		count = (byte) (keyBytes[seedA + position] + offset);
        	}
			if (count > 0) {
				int index = position + count - 2 + seedA + (storedLength ? 1 : 0);
				char current = (char) (firstChar + seedC);
				builder.append(current);
				for (int i = 1; i < count; i++) {
					current += (byte) (keyBytes[index] + shift) ^ mask;
					index--;
					builder.append(current);
				}
			}
		return builder.toString();
		}
}
