package fenronor.positioning.internal;

import java.util.Arrays;
import java.util.List;

final class SampleStats {
    int count;
    boolean sorted = true;
    double[] values;

    public SampleStats() {
        this.values         = null;
        this.sorted         = true;
    }

    public SampleStats(double[] values) {
        this.values         = Arrays.copyOf(values, values.length);
        this.count          = values.length;
    }

    public SampleStats(List<Double> values) {
        this.count          = values.size();
        this.values         = new double[count];

        for (int i = 0, n = count; i < n; i++) {
            this.values[i]  = values.get(i);
        }
    }

    public final double median() {
        if (values.length == 0) {
            return Double.NaN;
        }
        if (sorted) {
            Arrays.sort(values);
        }

        return values.length % 2 == 0 ? ((values[values.length / 2 - 1]
                + values[values.length / 2]) / 2) : (values[values.length / 2]);
    }

    public final double mean() {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / count;
    }

    public final double variance() {
        double avg = mean();

        double sum = 0;
        for (double value : values) {
            final double val = avg - value;
            sum += val * val;
        }
        return sum / (count - 1);
    }

    public final double medianAbsoluteDeviation() {
        double[] deviations = Arrays.copyOf(values, values.length);

        double median = median();
        for (int i = 0; i < deviations.length; i++) {
            deviations[i] = Math.abs(deviations[i] - median);
        }

        Arrays.sort(deviations);
        return deviations.length % 2 == 0 ? (deviations[deviations.length / 2 - 1] + deviations[deviations.length / 2]) / 2 : deviations[deviations.length / 2];
    }
}
