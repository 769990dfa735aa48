// Stand-in for fenronor.positioning.internal.GridMath, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

/** Same helper shape as CharGridMath, under the name the SDK files call. */
public class GridMath extends CharGridMath {
}
