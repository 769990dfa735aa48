// Stand-in for fenronor.pd.service.analytics.AnalyticsType, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.analytics;

public enum AnalyticsType {
    FLAG, COUNTER
}
