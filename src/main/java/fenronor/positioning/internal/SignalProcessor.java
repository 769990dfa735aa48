/*
 * Base type for processors that map a sample array to a new array.
 */
package fenronor.positioning.internal;

abstract class SignalProcessor extends SignalBase {

    public SignalProcessor() {}

    public void setOrder(int order) {
    }

    public abstract double[] process(double[] samples);


}
