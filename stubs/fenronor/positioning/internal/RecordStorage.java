// Stand-in for fenronor.positioning.internal.RecordStorage, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.List;

public class RecordStorage {
    public static boolean storeRecords(List<LocationSnapshot> snapshots, TableDatabaseHelper helper) {
        return false;
    }
}
