package fenronor.positioning.internal;

import java.lang.reflect.Array;
import java.util.Arrays;

final class Solver extends SignalProcessor {
    private static int counterA = 1;
    private static long xorKey = 9100032596283044359L;
    private static int counterB;
    private int numComponents;
    private int dimension;
    private double[][] pairwise;
    private int states;
    private final double[] coefficients01 = {0.4774411191d, 0.2499458236d, 0.6901287539d, 0.699221451d, 0.1131959652d, 0.1834845997d, 0.2215653015d, 0.3268248113d, 0.06233161712d, -0.02875734011d, 1.018516806d, 0.1000168725d, 0.1510711265d, -0.4405456794d, 0.3352504602d};
    private final double[] coefficients02 = {1.395675564d, -0.2352103622d, 1.917296389d, 2.097780417d, 0.2674312904d, -0.4034051267d, -0.1684184958d, 0.415080648d, 1.519134569d, 0.5864237632d, -0.2954798164d, -0.6104127587d, 0.1871506723d, -0.5597234936d, -1.211471206d};
    private final double[] coefficients03 = {1.091919357d, 0.333128773d, 0.7938233842d, 1.007088456d, 0.5505184634d, -0.5145102842d, -0.4271563163d, 0.4656662532d, -0.03457166628d, 0.4671866367d, -0.2518874756d, -0.6893265447d, 0.3131978842d, -0.1565993847d, -0.2042111051d};
    private final double[] coefficients04 = {0.4219872093d, 0.1708011037d, 0.592190575d, 0.98092353d, 0.1546713727d, -0.09233586505d, 0.006635214764d, 0.6259611603d, 0.1218478698d, 0.3638585357d, 0.08495985454d, 0.5793852808d, 0.2588638728d, -0.6447394567d, -2.775557562E-17d};
    private final double[] coefficients12 = {-1.957693473d, -1.927419768d, -1.179730585d, -1.839023293d, 0.2613699615d, 0.7859797811d, 0.1578853068d, -1.12474469d, 0.01347891072d, 0.2042179261d, -0.6758514247d, 0.381774947d, -0.2180085209d, -0.01782903431d, -0.6991155056d};
    private final double[] coefficients13 = {-3.969443831d, -1.796361848d, -2.649925458d, -4.2834697d, 0.8059196511d, 1.050786552d, -0.3954016588d, 0.3929833451d, 0.8844724519d, 0.9559837374d, -0.8783810107d, -0.7051613077d, -0.1126710489d, -0.1348855134d, 0.6106786024d};
    private final double[] coefficients14 = {4.82923446d, 1.141499943d, 5.559304574d, 4.677298508d, -0.1741081882d, -0.07311296778d, -0.4256356301d, 9.219172641d, -0.202799637d, 0.07266927017d, 0.06124069481d, 0.5413814005d, 6.105943308d, 0.001610755671d, -7.993605777E-15d};
    private final double[] coefficients23 = {2.019655825d, 3.868788335d, 2.031700923d, 1.783691186d, 2.259464105d, -2.024371969d, -0.9246256563d, 2.641869856d, -2.455580844d, 0.2524864757d, -0.9070045953d, -1.646862189d, -0.02410988273d, 0.1082213098d, -0.2411143553d};
    private final double[] coefficients24 = {0.8863116934d, 0.3313889806d, 0.5206139751d, 0.7555510671d, -0.08723230814d, -0.1074117378d, -0.06257983222d, 1.173878432d, -0.3085322581d, 0.05373748028d, 0.008257931096d, 0.9449238216d, 0.5650298836d, 0.02770998845d, 0.0129566826d};
    private final double[] coefficients34 = {0.9028908123d, 0.3147870918d, 1.153838665d, 1.092875023d, -0.2766198785d, -0.1477520077d, -0.1844265857d, 1.680313396d, -0.2047150238d, -0.03182979378d, 0.08378497618d, 1.993377733d, 0.7170102584d, -0.04251201479d, 1.110223025E-16d};
    private final double intercept01 = -1.191855735d;
    private final double intercept02 = -3.038129131d;
    private final double intercept03 = -1.633123433d;
    private final double intercept04 = -0.2910439866d;
    private final double intercept12 = 0.2609634321d;
    private final double intercept13 = -0.7334778212d;
    private final double intercept14 = 10.36174957d;
    private final double intercept23 = -2.092376319d;
    private final double intercept24 = 0.5750686315d;
    private final double intercept34 = 1.695016433d;
    private final double[] featureOffsets = {2.639540673d, 66.37068306d, 0.9304847423d, 1.137345369d, 2.991222587d, 0.6418846945d, 38.15396873d, 0.783271528d, 6.477990431d, 0.3665795259d, 51.65208202d, 18.70164116d, 1.597902764d, 0.4735891547d, 4.768209478d};
    private final double[] featureScales = {3.590780284d, 35.79138351d, 1.458792469d, 1.57863239d, 6.129226097d, 0.3614805846d, 21.19645277d, 0.9238816117d, 3.121592621d, 5.422303542d, 36.3127737d, 20.2650514d, 2.494414282d, 4.204949709d, 8.374704577d};
    private final double scaleMultiplier = 2.0d;
    private final double[] sigmoidSlopes = {-3.38527331d, -2.544546658d, -2.94354636d, -3.350648597d, -3.327759789d, -3.080413146d, -4.936290924d, -2.646425329d, -4.420538243d, -4.039228179d};
    private final double[] sigmoidOffsets = {0.7818085735d, 0.01542654915d, 0.2042679284d, 1.5342346d, -0.187154841d, 0.153642693d, -0.337162398d, 0.1296424917d, 0.4912493518d, 0.8674858001d};
    private final int[] order = {};
    private PairwiseClassifier[] components = null;
    private double[] inputVector = null;
    private double[] weights = null;
    private double[] result = null;
    private double[] activations = null;

    public Solver() {
    }

    @Override // fenronor.positioning.internal.SignalProcessor
    public final void setOrder(int dimension) {
        int counterB2 = counterA + 125;
        counterB = counterB2 % 128;
        int i = counterB2 % 2;
        this.states = 5;
        this.numComponents = 10;
        this.dimension = dimension;
        this.weights = new double[this.states];
        this.result = new double[this.states];
        this.components = new PairwiseClassifier[this.numComponents];
        this.activations = new double[this.numComponents];
        this.pairwise = (double[][]) Array.newInstance(double.class, this.states, this.states);
        if (this.states != 5) {
            throw new IllegalArgumentException(
                    decodeString("").intern());
        }
        // One classifier per class pair, in the order (0,1), (0,2), ..., (3,4)
        this.components[0] = new PairwiseClassifier(this.coefficients01, this.intercept01, this.sigmoidSlopes[0], this.sigmoidOffsets[0]);
        this.components[1] = new PairwiseClassifier(this.coefficients02, this.intercept02, this.sigmoidSlopes[1], this.sigmoidOffsets[1]);
        this.components[2] = new PairwiseClassifier(this.coefficients03, this.intercept03, this.sigmoidSlopes[2], this.sigmoidOffsets[2]);
        this.components[3] = new PairwiseClassifier(this.coefficients04, this.intercept04, this.sigmoidSlopes[3], this.sigmoidOffsets[3]);
        this.components[4] = new PairwiseClassifier(this.coefficients12, this.intercept12, this.sigmoidSlopes[4], this.sigmoidOffsets[4]);
        this.components[5] = new PairwiseClassifier(this.coefficients13, this.intercept13, this.sigmoidSlopes[5], this.sigmoidOffsets[5]);
        this.components[6] = new PairwiseClassifier(this.coefficients14, this.intercept14, this.sigmoidSlopes[6], this.sigmoidOffsets[6]);
        this.components[7] = new PairwiseClassifier(this.coefficients23, this.intercept23, this.sigmoidSlopes[7], this.sigmoidOffsets[7]);
        this.components[8] = new PairwiseClassifier(this.coefficients24, this.intercept24, this.sigmoidSlopes[8], this.sigmoidOffsets[8]);
        this.components[9] = new PairwiseClassifier(this.coefficients34, this.intercept34, this.sigmoidSlopes[9], this.sigmoidOffsets[9]);
        int counterB3 = counterA + 105;
        counterB = counterB3 % 128;
        if ((counterB3 % 2 != 0 ? '?' : '7') != '7') {
            int length = 38 / 0;
        }
    }

    @Override // fenronor.positioning.internal.SignalProcessor
    public final double[] process(double[] samples) {
        int counterA2 = counterB + 11;
        counterA = counterA2 % 128;
        if (counterA2 % 2 != 0) {
        }
        double[] defaultResult = new double[this.states];
        Arrays.fill(defaultResult, -1.0d);
        if (samples.length < this.dimension) {
            int counterA3 = counterB + 65;
            counterA = counterA3 % 128;
            if ((counterA3 % 2 != 0 ? (char) 1 : '\u0000') != 0) {
                this.weights = Arrays.copyOf(defaultResult, this.states);
                this.result = Arrays.copyOf(defaultResult, this.states);
                return defaultResult;
            }
            this.weights = Arrays.copyOf(defaultResult, this.states);
            this.result = Arrays.copyOf(defaultResult, this.states);
            ((Solver) null).super$hashCode();
            return defaultResult;
        }
        this.inputVector = Arrays.copyOf(samples, this.dimension);
        for (int i = 0; (i < this.dimension ? '_' : 'Y') == '_'; i++) {
            double[] normalized = this.inputVector;
            normalized[i] = (normalized[i] - this.featureOffsets[i]) / (this.featureScales[i] * this.scaleMultiplier);
        }
        for (int i2 = 0; (i2 < this.numComponents ? '`' : '2') == '`'; i2++) {
            int counterB2 = counterA + 39;
            counterB = counterB2 % 128;
            if (counterB2 % 2 != 0) {
            }
            double[] scores = this.activations;
            PairwiseClassifier[] classifiers = this.components;
            double[] input = this.inputVector;
            if ((classifiers[i2].coefficients != null ? (char) 1 : '\r') != 1) {
                scores[i2] = 0.0d;
            } else if (input.length < classifiers[i2].featureCount) {
                scores[i2] = 0.0d;
            } else {
                double agg = 0.0d;
                for (int j = 0; j < classifiers[i2].featureCount; j++) {
                    agg += classifiers[i2].coefficients[j] * input[j];
                }
                scores[i2] = agg + classifiers[i2].intercept;
            }
        }
        int c = 0;
        for (int i3 = 0; i3 < this.states; i3++) {
            for (int j2 = i3 + 1; j2 < this.states; j2++) {
                int counterA4 = counterB + 115;
                counterA = counterA4 % 128;
                int i4 = counterA4 % 2;
                double[] row = this.pairwise[i3];
                double decision = (this.activations[c] * this.sigmoidSlopes[c]) + this.sigmoidOffsets[c];
                double prob;
                // Numerically stable sigmoid of the scaled decision value
                if ((decision >= 0.0d ? 0 : 1) != 0) {
                    prob = 1.0d / (Math.exp(decision) + 1.0d);
                } else {
                    double negated = -decision;
                    prob = Math.exp(negated) / (Math.exp(negated) + 1.0d);
                }
                row[j2] = Math.min(Math.max(prob, 1.0E-7d), 0.9999999d);
                this.pairwise[j2][i3] = 1.0d - this.pairwise[i3][j2];
                c++;
            }
        }
        double[][] problem = (double[][]) Array.newInstance(double.class, this.states, this.states);
        double[] max = new double[this.states];
        double stopVal = 0.005d / ((double) this.states);
        for (int i5 = 0; i5 < this.states; i5++) {
            this.weights[i5] = 1.0d / ((double) this.states);
            problem[i5][i5] = 0.0d;
            for (int j3 = 0; j3 < i5; j3++) {
                int counterA5 = counterB + 57;
                counterA = counterA5 % 128;
                int i6 = counterA5 % 2;
                problem[i5][i5] = problem[i5][i5] + (this.pairwise[j3][i5] * this.pairwise[j3][i5]);
                problem[i5][j3] = problem[j3][i5];
            }
            for (int j4 = i5 + 1; j4 < this.states; j4++) {
                problem[i5][i5] = problem[i5][i5] + (this.pairwise[j4][i5] * this.pairwise[j4][i5]);
                problem[i5][j4] = (-this.pairwise[j4][i5]) * this.pairwise[i5][j4];
            }
            int counterB3 = counterA + 63;
            counterB = counterB3 % 128;
            int i7 = counterB3 % 2;
        }
        // Iteratively couple the pairwise probabilities into class probabilities
        double mid_val = 0.0d;
        int iter = 0;
        while ((iter < 100 ? '\"' : 'W') != 'W') {
            mid_val = 0.0d;
            for (int j5 = 0; j5 < this.states; j5++) {
                int counterA6 = counterB + 95;
                counterA = counterA6 % 128;
                int i8 = counterA6 % 2;
                max[j5] = 0.0d;
                for (int i5 = 0; i5 < this.states; i5++) {
                    int counterB4 = counterA + 73;
                    counterB = counterB4 % 128;
                    int i9 = counterB4 % 2;
                    max[j5] = max[j5] + (problem[j5][i5] * this.weights[i5]);
                }
                mid_val += this.weights[j5] * max[j5];
            }
            double abs_val = 0.0d;
            int j6 = 0;
            while ((j6 < this.states ? 'J' : '6') == 'J') {
                double d = Math.abs(max[j6] - mid_val);
                if (d > abs_val) {
                    abs_val = d;
                }
                j6++;
            }
            if (abs_val < stopVal) {
                break;
            }
            for (int j7 = 0; (j7 < this.states ? 6 : 'B') != 'B'; j7++) {
                double delta = (-max[j7] + mid_val) / problem[j7][j7];
                this.weights[j7] = this.weights[j7] + delta;
                double sc = (problem[j7][j7] * delta) + (max[j7] * 2.0d);
                double lf = (sc * delta) + mid_val;
                double s = delta + 1.0d;
                mid_val = (lf / s) / s;
                int k = 0;
                while (k < this.states) {
                    int counterB5 = counterA + 39;
                    counterB = counterB5 % 128;
                    int i10 = counterB5 % 2;
                    max[k] = (max[k] + (problem[j7][k] * delta)) / s;
                    this.weights[k] = this.weights[k] / s;
                    k++;
                }
            }
            iter++;
        }
        for (int i11 = 0; i11 < this.states; i11++) {
            this.result[i11] = this.weights[this.order[i11]];
        }
        return Arrays.copyOf(this.result, this.states);
    }

    private static String decodeString(String encoded) {
        char[] mask = null;
        if ((encoded != null ? (char) 1 : '\b') == 1) {
            int counterB2 = counterB + 121;
            counterA = counterB2 % 128;
            int i = counterB2 % 2;
            mask = encoded.toCharArray();
        }
        char[] decoded = BitPermutation.permuteChars(xorKey, mask);
        for (int i2 = 4; (i2 < decoded.length ? 'X' : 'T') == 'X'; i2++) {
            int counterA3 = counterA + 21;
            counterB = counterA3 % 128;
            int i3 = counterA3 % 2;
            decoded[i2] = (char) ((decoded[i2] ^ decoded[i2 % 4]) ^ (xorKey * ((long) (i2 - 4))));
        }
        String text = new String(decoded, 4, decoded.length - 4);
        int counterI = counterA + 27;
        counterB = counterI % 128;
        if (counterI % 2 != 0) {
        }
        return text;
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
