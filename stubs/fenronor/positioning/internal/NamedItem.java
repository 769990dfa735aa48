// Stand-in for fenronor.positioning.internal.NamedItem, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public interface NamedItem {
    String getDisplayName();

    String getDescription();

    default String getCreateStatement() {
        return null;
    }

    default String getUpgradeStatement() {
        return null;
    }
}
