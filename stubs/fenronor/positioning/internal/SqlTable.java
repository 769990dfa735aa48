// Stand-in for fenronor.positioning.internal.SqlTable, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import java.util.List;

public interface SqlTable {
    String getCreateSql();

    List<String> getUpgradeStatements();
}
