// Stand-in for fenronor.positioning.internal.CipherGrid, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

/** Its members are CharGrid's, under the name the SDK files call. */
public class CipherGrid extends CharGrid {
}
