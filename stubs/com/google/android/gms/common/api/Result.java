// Stand-in for Google Play services (play-services-basement Result), as the fenronor SDK files call it.
// The served AARs need the Google Play services app on the device, which no machine here has.
package com.google.android.gms.common.api;

/**
 * The outcome of a Play services call.
 */
public interface Result {
    Status getStatus();
}
