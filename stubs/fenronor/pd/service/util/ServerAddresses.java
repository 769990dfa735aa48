// Stand-in for fenronor.pd.service.util.ServerAddresses, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.util;

public enum ServerAddresses {
    POI_CONFIG, REGISTRY_CONFIG
}
