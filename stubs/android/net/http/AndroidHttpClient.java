// Stand-in for android.net.http.AndroidHttpClient, which is in no artifact served here and not in android-all 35
// (only Android's optional org.apache.http.legacy library has it). Declares the one member the fenronor SDK calls.
package android.net.http;

import android.content.ContentResolver;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class AndroidHttpClient {

    private AndroidHttpClient() {
    }

    /** The data as an entity, uncompressed. */
    public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver) {
        return new ByteArrayEntity(data);
    }
}
