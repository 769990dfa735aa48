// Stand-in for fenronor.positioning.internal.PairwiseClassifier, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.positioning.internal;

public class PairwiseClassifier {
    public double[] coefficients;
    public double intercept;
    public int featureCount;

    public PairwiseClassifier(double[] coefficients, double intercept, double slope, double offset) {
    }
}
