// Stand-in for fenronor.positioning.internal.BlowfishSBoxes, a helper of the fenronor SDK's hidden-string decoders that is
// not in this source tree. Declares only what the SDK files here use; it decodes nothing.
package fenronor.positioning.internal;

public enum BlowfishSBoxes {
    instance;

    public final int[][] sBoxes = new int[4][256];
}
