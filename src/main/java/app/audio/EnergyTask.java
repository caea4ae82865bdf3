/*
 * Computes three energy values for each index from start to end-1. The input is complex rows
 * stored as parallel real and imag arrays, and the steps follow the channel sequence of one
 * hopping pattern. All arrays belong to the caller. Each task writes only its own index range of
 * energy0, energy1 and energy2, so one range can be split across several tasks with disjoint start
 * and end bounds.
 */
package app.audio;

public final class EnergyTask implements Runnable {
    public final AudioController grid;
    public final int patternIndex;
    public final double[] real;
    public final double[] imag;
    public final double[] energy0;
    public final double[] energy1;
    public final double[] energy2;
    public final int start;
    public final int end;

    @Override
    public final void run() {
        AudioController grid = this.grid;
        int patternIndex = this.patternIndex;
        double[] real = this.real;
        double[] imag = this.imag;
        double[] energy0 = this.energy0;
        double[] energy1 = this.energy1;
        double[] energy2 = this.energy2;
        int end = this.end;
        // Sums the differences between successive rows for each channel of the pattern
        // and stores their squared magnitudes.
        for (int index = this.start; index < end; index++) {
            // Each row takes four slots, so slot r << 2 starts row r. For example, with phaseSteps
            // 10, index 3 and pattern {0, 2}, the first step takes real[52] minus real[12] into
            // the channel-0 sums. The second step takes real[94] minus real[54] into the third
            // sums.
            int current = (grid.phaseSteps + index) << 2;
            int previous = index << 2;
            int[] pattern = ScanConstants.HOPPING_PATTERNS[patternIndex];
            double real0 = 0.0;
            double imag0 = 0.0;
            double real1 = 0.0;
            double imag1 = 0.0;
            double real2 = 0.0;
            double imag2 = 0.0;
            // Channel 0 feeds the first sums, channel 1 the second, and any other value the third.
            // The channel is ORed into the two low bits, so it must be 0 to 3.
            for (int channel : pattern) {
                int currentIndex = current | channel;
                int previousIndex = channel | previous;
                if (channel == 0) {
                    real0 = real[currentIndex] - real[previousIndex] + real0;
                    imag0 = imag[currentIndex] - imag[previousIndex] + imag0;
                } else if (channel == 1) {
                    real1 = real[currentIndex] - real[previousIndex] + real1;
                    imag1 = imag[currentIndex] - imag[previousIndex] + imag1;
                } else {
                    real2 = real[currentIndex] - real[previousIndex] + real2;
                    imag2 = imag[currentIndex] - imag[previousIndex] + imag2;
                }
                // Each step moves forward by phaseSteps rows. For a pattern of length L, real and
                // imag must hold more than ((L * phaseSteps) + end - 1) * 4 + 3 elements.
                previous = current;
                current = (grid.phaseSteps << 2) + current;
            }
            energy0[index] = imag0 * imag0 + real0 * real0;
            energy1[index] = imag1 * imag1 + real1 * real1;
            energy2[index] = imag2 * imag2 + real2 * real2;
        }
    }

    public EnergyTask(AudioController grid, int patternIndex, double[] real, double[] imag, double[] energy0, double[] energy1, double[] energy2, int start, int end) {
        this.grid = grid;
        this.patternIndex = patternIndex;
        this.real = real;
        this.imag = imag;
        this.energy0 = energy0;
        this.energy1 = energy1;
        this.energy2 = energy2;
        this.start = start;
        this.end = end;
    }
}
