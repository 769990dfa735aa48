package fenronor.positioning.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class UploadManager {

    private static int[] KEY = {};
    public final Context context;
    public final LocationDbHelper dbHelper;
    public final EventLogger logger;
    public final Config2 settings;

    @Inject
    public UploadManager(@NonNull Context context, LocationDbHelper dbHelper, EventLogger logger, Config2 settings) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.logger = logger;
        this.settings = settings;
    }

    public final void removeEntry(@NonNull SQLiteDatabase database, @NonNull CellSample.NamedRecord r) {
        String name = r.name;
        File subfolder = context.getDir(decodeString(new int[]{}, 7).intern(), Context.MODE_PRIVATE);
        File f = new File(subfolder, name);
        f.delete();
        database.delete(decodeString(new int[]{}, 7).intern(),
                decodeString(new int[]{}, 5).intern(),
                new String[]{String.valueOf(r.getRowId())});

    }

    public static String decodeString(int[] data, int length) {
        char[] block = new char[4];
        char[] result = new char[data.length << 1];
        int[] key = KEY.clone();
        for (int k = 0; k < data.length; k += 2) {
            block[0] = (char) (data[k] >> 16);
            block[1] = (char) data[k];
            block[2] = (char) (data[k + 1] >> 16);
            block[3] = (char) data[k + 1];
            CharBlockCipher.decipher(block, key, false);
            int out = k << 1;
            result[out] = block[0];
            result[out + 1] = block[1];
            result[out + 2] = block[2];
            result[out + 3] = block[3];
        }
        return new String(result, 0, length);
    }

}
