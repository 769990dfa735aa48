// Stand-in for fenronor.positioning.internal.EventStore, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.List;

public class EventStore implements SqlTable {

    public EventStore(String name) {
    }

    @Override
    public String getCreateSql() {
        return null;
    }

    @Override
    public List<String> getUpgradeStatements() {
        return null;
    }

    public void refreshCounts(TableDatabaseHelper helper) {
    }
}
