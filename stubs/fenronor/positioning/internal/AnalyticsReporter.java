// Stand-in for fenronor.positioning.internal.AnalyticsReporter, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;

public class AnalyticsReporter {
    public static void report(FenronorServiceAnalyticsParams param) {
    }
}
