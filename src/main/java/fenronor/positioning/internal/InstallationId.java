/*
 * Gives the app installation a lasting random id. The constructor reads the id from a private
 * preferences file; on first run it makes a UUID, strips the parts matched by a decoded pattern,
 * and saves it. The result is exposed through both id and installId.
 */
package fenronor.positioning.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Saves a generated UUID as an installation id.
 */
public final class InstallationId {
	private static long key = 5872040372989999067L;
	private static char[] table = {};
	public String installId = null;
	public String id = "";
	private SettingsStore rgSettings;

	private InstallationId(final Context context, final SettingsStore rgSettings) {
		this.rgSettings = rgSettings;
		id = null;
		if (id == null) {
			SharedPreferences prefs = context.getSharedPreferences(
                    decode('\0', 6, 16).intern(), Context.MODE_PRIVATE);
            // This local id hides the field; a null result means no id was saved yet.
            String id = prefs.getString(decode('\0', 2, 22).intern(), null);
			if (id == null) {
					// Generate random id, if none exists:
					id = UUID.randomUUID().toString().replaceAll(decode('\uB435', 1, 24).intern(), "");
							// commit() writes at once, so later starts read back this same id.
							prefs.edit().putString(decode('\0', 2, 22).intern(), id).commit();
			}
			this.id = id;
            this.installId = this.id;
		} else {
            this.installId = decode('\uA263', 16, 0).intern() + this.id;
		}
	}

	public InstallationId(final Context context) {
		this(context, new SettingsStore(context));
	}

   // Decodes a string constant from the table.
   private static String decode(char xor, int string_length, int table_start) {
        char[] ret = new char[string_length];
        for (int i = 0; i < string_length; i++) {
            // The long XOR result is cut to its low 16 bits by the char cast.
            ret[i] = (char)(int)(table[table_start+i] ^ i * key ^ xor);
        }
        return (new String(ret));
    }
}
