// Stand-in for fenronor.pd.service.userprofile.config.ConfigStatus, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userprofile.config;

public enum ConfigStatus {
    ADDED, REMOVED
}
