/*
 * Captures the base station, network and system ids of a CDMA cell location once, at construction,
 * and serializes them on request as a JSON array of three objects. Each object pairs a type-like
 * entry with the id, stored as a decimal string. All keys and fixed values come from decodeString,
 * which reverses a character-level XOR transform using a static key.
 */
package fenronor.positioning.internal;

import android.telephony.cdma.CdmaCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CdmaCellInfo implements CellInfoSource
{

	/**
	 * Plain int copies of the ids, so later changes to the CdmaCellLocation are not reflected
	 * here.
	 */
	private int baseStationId;
	private int networkId;
	private int systemId;

	public CdmaCellInfo(CdmaCellLocation location)
	{
		baseStationId = location.getBaseStationId();
		networkId = location.getNetworkId();
		systemId = location.getSystemId();
	}

	/**
	 * Objects are appended in the fixed order base station, network, system, and each id becomes a
	 * decimal string through String.valueOf, e.g. 4660 becomes "4660". On a JSONException the
	 * array is returned with only the objects appended before the failure, so callers may see
	 * fewer than three entries.
	 */
	@Override
	public final JSONArray toJsonArray() {

        JSONArray result = new JSONArray();

		try {
			JSONObject jo = new JSONObject();
			jo.put(decodeString("").intern(), decodeString("").intern());
			jo.put(decodeString("").intern(), String.valueOf(this.baseStationId));
			result.put(jo);

			jo = new JSONObject();
			jo.put(decodeString("").intern(), decodeString("").intern());
			jo.put(decodeString("").intern(), String.valueOf(this.networkId));
			result.put(jo);

			jo = new JSONObject();
			jo.put(decodeString("").intern(), decodeString("").intern());
			jo.put(decodeString("").intern(), String.valueOf(this.systemId));
			result.put(jo);
		} catch (JSONException exc) {
			return result;
		}

		int counter = pages + 93;
		nextIndex = counter % 128;
		if (counter % 2 == 0) {
		}
		return result;
	}

    		/** Key for string decoding */
    		private static long decodeKey = -640373761407041200L;
    		/** Counters */
    		private static int pages = 0, nextIndex = 1;
    		
    /**
     * The first input char is the per-string key; every later char at position i is XORed with i
     * times that key and with decodeKey, and the cast to char keeps only the low 16 bits, so the
     * result is one char shorter than the input.
     */
    private static String decodeString(String str) {

        int counter;
        char[] encKey = null;

        counter = pages + 79;
        nextIndex = counter % 128;
        int parity = counter % 2;
        if (str != null) {
            counter = pages + 15;
            nextIndex = counter % 128;
            parity = counter % 2;
            encKey = str.toCharArray();
        }

        char key = encKey[0];
        
        char[] data = new char[encKey.length - 1];
                
        int i = 1;
        while (i < encKey.length) {
        
          data[i - 1] = (char) (int) (encKey[i] ^ i * key ^ decodeKey);
          i++;
          
          counter = nextIndex + 45;
          pages = counter % 128;
          if (counter % 2 != 0) {
          }
          
         }
         
        return new String(data);
    }
}
