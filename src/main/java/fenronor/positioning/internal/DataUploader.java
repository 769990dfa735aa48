package fenronor.positioning.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This task exports data to server:
 * 1. runs the registered export tasks
 * 2. uploads files from storage
 */
@Singleton
public final class DataUploader implements EventManager.TimeListener {

    public final EventManager client;
    final List<ExportTask> listeners;
    final UploadManager storage;
    final EventLogger logger;

    @Inject
    public DataUploader(@NonNull EventManager client, @NonNull List<ExportTask> listeners, UploadManager storage, EventLogger logger) {
        this.client = client;
        this.listeners = listeners;
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public final void onTime(long timestamp) {
        new AsyncTask<Void, Void, Void>() {
            private static final char FIRST_KEY = '\u1138';
            private static final char SECOND_KEY = '\uc29e';
            private static final char THIRD_KEY = '\u0e46';
            private static final char FOURTH_KEY = '\u269d';

            @Override
            protected Void doInBackground(Void... voids) {
                upload();
                return null;
            }

            private Void upload() {
                logger.log(decode("").intern());
                for (ExportTask l : listeners) {
                    l.run();
                }

                if (!storage.settings.isUploadEnabled()) {
                    return null;
                }

                final SQLiteDatabase database = storage.dbHelper.getWritableDatabase();
                Cursor c = database.query(UploadManager.decodeString(new int[]{}, 7).intern(), CellSample.NamedRecord.COLUMNS2, null, null, null, null, null);
                if (c == null) {
                    storage.logger.log(UploadManager.decodeString(new int[]{}, 32).intern());
                    return null;
                }
                if (c.getCount() == 0) {
                    storage.logger.log(UploadManager.decodeString(new int[]{}, 32).intern());
                    c.close();
                    return null;
                }
                OkHttpClient client = new OkHttpClient();

                while (c.moveToNext()) {
                    CellSample.NamedRecord r = new CellSample.NamedRecord();
                    r.fillFromCursor(c);

                    storage.logger.log(UploadManager.decodeString(new int[]{}, 77).intern(), r.getRowId(), r.count, r.getMaxCount(), r.getUrl(), r.name);

                    if (r.count >= r.getMaxCount()) {
                        storage.logger.log(UploadManager.decodeString(new int[]{}, 37).intern(), r.getRowId());
                        continue;
                    }

                    String name = r.name;
                    File subfolder = storage.context.getDir(UploadManager.decodeString(new int[]{}, 7).intern(), Context.MODE_PRIVATE);
                    File f = new File(subfolder, name);

                    RequestBody body = RequestBody.create(MediaType.parse(r.kind), f);
                    Request.Builder builder = new Request.Builder();
                    builder.url(r.getUrl()).post(body);
                    Response resp;
                    try {
                        resp = client.newCall(builder.build()).execute();
                    } catch (IOException e) {
                        storage.logger.log(UploadManager.decodeString(new int[]{}, 40).intern(), e.getMessage());
                        continue;
                    }
                    if (!resp.isSuccessful()) {
                        storage.logger.log(UploadManager.decodeString(new int[]{}, 34).intern(), resp.message());
                    }
                    resp.close();
                    if (resp.isSuccessful()) {
                        storage.removeEntry(database, r);
                    }
                }
                c.close();
                return null;
            }

            private String decode(String s) {
                char[] chars = s != null ? s.toCharArray() : null;
                char[] result = new char[chars.length];
                char[] pair = new char[2];
                for (int k = 0; k < chars.length; k += 2) {
                    pair[0] = chars[k];
                    pair[1] = chars[k + 1];
                    CharPairCipher.decipher(pair, FIRST_KEY, SECOND_KEY, THIRD_KEY, FOURTH_KEY);
                    result[k] = pair[0];
                    result[k + 1] = pair[1];
                }
                // the first decoded char holds the text length
                return new String(result, 1, result[0]);
            }
        }.execute();
    }
}
