/*
 * Records a block of microphone audio, plays prebuilt PCM pulses through the built-in speaker, and
 * then finds known tone pulses in that recording. init must run first: it chooses the output and
 * input sample rates, renders six random pulses, builds the static speaker track and the recorder,
 * and fills the per-channel sine and cosine tables that detectPulse reads. listen does one
 * blocking read into recordBuffer and calls detectPulse twice; detectPulse uses correlatePeak for
 * a coarse position and smoothParallel for a finer onset. playPulse plays the pulse chosen by
 * selectPulse and schedules a reset on the handler thread, while acquireLock and unlock guard use
 * with a timestamp token.
 */
package app.audio;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.daldedex.novid.NovidApplication;
import com.daldedex.novid.bluetooth.Exceptions;

import app.debuglog.DebugLog;
import app.prefs.SettingsStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.util.logging.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Extends the camera availability callback so init can register this object and keep cameraInUse
 * current; playPulse refuses to play while any camera is marked unavailable.
 */
public class AudioController extends CameraManager.AvailabilityCallback {
    /**
     * Volatile so the double-checked locking in getInstance never gives another thread a reference
     * before construction is visible.
     */
    public static volatile AudioController instance = null;
    public static final Object LOCK = new Object();

    /**
     * Set true at the end of init only when the recorder, the speaker track and a built-in
     * microphone were all obtained; release and a failed listen clear it.
     */
    public boolean initialized;
    public boolean deviceDisabled;
    public boolean speakerPreferred;

    public AudioManager audioManager;
    public AudioTrack speakerTrack;
    public AudioRecord recorder;
    /**
     * locked and lockTime form the lock used by acquireLock and unlock, and lockTime doubles as
     * the token a holder must pass to unlock.
     */
    public boolean locked;
    public long lockTime;
    /**
     * nativeSampleRate drives the rendered pulses and the speaker track, while sampleRate drives
     * recording and every sample count in detection; the two can differ, for example 44100 out and
     * 48000 in.
     */
    public int nativeSampleRate, sampleRate;
    /**
     * phaseSteps is sampleRate / 300 samples (160 at 48000, 147 at 44100) and is the period of
     * sinTable and cosTable; delaySamples is the length of hopping pattern 0 times phaseSteps.
     */
    public int phaseSteps;
    public int delaySamples;
    public int cpuCount;
    public DoubleFFT_1D fft;
    /**
     * Parallel arrays over the six pulses: pulseIds index EXTENDED_FREQUENCIES, pulseOffsets index
     * HOPPING_PATTERNS, and pulses hold the rendered 16-bit samples; currentPulse, set by
     * selectPulse, picks one entry of each.
     */
    public int pulseIds[];
    public short pulseOffsets[];
    public short pulses[][];
    public int currentPulse;
    /**
     * Sized in init to at least two seconds at sampleRate; listen requires every read to fill it
     * completely.
     */
    public short recordBuffer[];
    /**
     * Absolute sample indices into recordBuffer found by listen, or negative codes: -4 when
     * recording failed or arguments were rejected, -2 when no pulse was found.
     */
    public int detectedSpeakerPos, detectedMicPos;
    /**
     * Mean and median-threshold FFT magnitudes from the last detectPulse verification; listen
     * resets both to zero first.
     */
    public double lastMean, lastThreshold;

    /**
     * Indexed [channel][step] over one phaseSteps period and computed at sampleRate from phase
     * zero; detectPulse uses them when no frequency rescaling is needed.
     */
    public double[][] sinTable, cosTable;

    public boolean ultrasoundEnabled              = true;

    /**
     * Started in the constructor so handler exists before init; camera callbacks and the delayed
     * AudioResetTask run on it.
     */
    public HandlerThread thread = new HandlerThread("AudioControl");
    public Handler handler;
    /**
     * Written from callbacks on the handler thread and read by playPulse; an id maps to true while
     * that camera is unavailable.
     */
    public HashMap<String, Boolean> cameraInUse = new HashMap<>();

    @Override
    public void onCameraAvailable(String cameraId) {
        super.onCameraAvailable(cameraId);
        DebugLog.logRemote(DebugLog.colorGreen, "Camera " + cameraId + " is AVAILABLE");
        // Marking the id false rather than removing it is enough, because playPulse only looks for
        // any true value.
        cameraInUse.put(cameraId, false);
    }

    @Override
    public void onCameraUnavailable(String cameraId) {
        super.onCameraUnavailable(cameraId);
        DebugLog.logRemote(DebugLog.colorAmber, "Camera " + cameraId + " is UNAVAILABLE");
        cameraInUse.put(cameraId, true);
    }

    /**
     * Precomputes sine and cosine at freq for rate samples at nativeRate, starting from phase
     * zero; freq 400 at 48000 has gcd 400, so only 120 samples are evaluated and the rest are
     * copied.
     */
    public static class SineTable {
        public double sines[];
        public double cosines[];

        public SineTable(double freq, int rate, int nativeRate) {
            System.nanoTime();

            int uniqueSize = rate;
            if (Math.abs(freq - Math.round(freq)) < 0.001) {
                // Integer frequencies repeat every nativeRate / gcd(freq, nativeRate) samples.
                int freqInt = Math.abs((int) Math.round(freq));
                // Euclid on nativeRate and the rounded frequency, swapping so b holds the larger
                // value before the modulo; a ends as the gcd. Trace 48000 and 400: the swap gives
                // a = 400, b = 48000, then b becomes 0, so a = 400. A frequency of 0 skips the
                // loop, which gives period 1 with sines all 0 and cosines all 1.
                int a = Math.abs(nativeRate), b = freqInt;
                while (b > 0) {
                    if (b < a) {
                        int temp = b;
                        b = a;
                        a = temp;
                    }
                    b %= a;
                }
                // Capped at rate so the first loop stays inside the arrays when the period is
                // longer than the table.
                uniqueSize = Math.min(nativeRate / a, uniqueSize);
            }

            sines = new double[rate];
            cosines = new double[rate];

            // step uses the unrounded frequency; only the period length comes from the rounded
            // value.
            double step = 2 * Math.PI * freq / nativeRate;

            for (int i = 0; i < uniqueSize; i++) {
                sines[i] = Math.sin(i * step);
                cosines[i] = Math.cos(i * step);
            }
            // Copying from one period earlier reproduces the same values, because an integer
            // frequency completes a whole number of cycles every uniqueSize samples.
            for (int i = uniqueSize; i < rate; i++) {
                sines[i] = sines[i - uniqueSize];
                cosines[i] = cosines[i - uniqueSize];
            }

            System.nanoTime();
        }
    }

    /**
     * Output of correlatePeak: the index and value of the maximum of the smoothed curve, plus the
     * curve itself, indexed by window start relative to the scanned span.
     */
    public static class PeakResult {
        public int index;
        public double peak;
        public double[] curve;

        public PeakResult(int i, double p, double[] c) {
            index = i;
            peak = p;
            curve = c;
        }
    }

    /**
     * For every window of samples inside recordBuffer[start, start + rate), measures the magnitude
     * of the correlation with a sine and cosine at frequency, box-smooths those magnitudes and
     * returns the maximum. Prefix sums make each window O(1), so the cost is linear in rate rather
     * than rate times samples. A span that overruns the buffer, or is too short for the window
     * plus both smoothing margins, yields index 0, peak 0 and an empty curve, which detectPulse
     * treats as not found.
     */
    public final PeakResult correlatePeak(double frequency, double period, int start, int rate) {
        System.nanoTime();
        int samples = (int) Math.round(sampleRate * period);
        // The smoothing half-width is a fixed fraction of sampleRate, so it scales with the
        // recording rate.
        int lowpassWindow = (int) Math.round(sampleRate * 0.014577259475218658);
        if (start + rate > recordBuffer.length ||
                samples + 2 * lowpassWindow > rate) {
            return new PeakResult(0, 0, new double[0]);
        }

        SineTable table = new SineTable(frequency, rate, sampleRate);

        // Prefix sums with a leading zero: a[k] is the sum of the first k sine products, so a[i] -
        // a[i - samples] covers samples i - samples through i - 1.
        double a[] = new double[rate + 1];
        double b[] = new double[rate + 1];
        double d[] = new double[rate + 1];

        for (int i = 0; i < rate; i++) {
            a[i + 1] = a[i] + recordBuffer[start + i] * table.sines[i];
            b[i + 1] = b[i] + recordBuffer[start + i] * table.cosines[i];

            // d[k] is filled for window starts 0 through rate - samples - 1; later entries stay
            // zero.
            if (i >= samples) {
                double sinDiff = a[i] - a[i - samples];
                double cosDiff = b[i] - b[i - samples];
                d[i - samples] = Math.sqrt(sinDiff * sinDiff + cosDiff * cosDiff);
            }
        }
        System.nanoTime();

        double mean[] = new double[rate + 1];
        int lowpassIndex = 0;
        double lowpassTotal = 0;
        double peak = 0;
        int peakIndex = 0;

        // The bounds keep every read of d inside the filled range, since the largest index read is
        // rate - samples - 2. The first iteration always takes the full-sum branch, so the
        // cumulative branch never reads index -1.
        for (int i = lowpassWindow; i < rate - samples - lowpassWindow - 1; i++) {
            // Summing from scratch every 256 steps bounds the rounding error that the
            // add-and-subtract update builds up.
            if ((lowpassIndex & 0xFF) == 0) {
                // Actual sum, every 256 samples
                lowpassTotal = 0;
                for (int j = i - lowpassWindow; j <= i + lowpassWindow; j++) {
                    lowpassTotal += d[j];
                }
            } else {
                // Cumulative
                lowpassTotal = d[i + lowpassWindow] - d[i - lowpassWindow - 1] + lowpassTotal;
            }
            // Entries of mean outside the loop range stay zero, and if no mean is positive the
            // peak keeps index 0 and value 0.
            mean[i] = lowpassTotal / (2 * lowpassWindow + 1);
            if (mean[i] > peak) {
                peak = mean[i];
                peakIndex = i;
            }
            lowpassIndex += 1;
        }
        System.nanoTime();

        return new PeakResult(peakIndex, peak, mean);
    }

    public static final int unprocessedSource = MediaRecorder.AudioSource.UNPROCESSED;

    /**
     * Result of the FFT check in detectPulse. found is set when the mean magnitude near the peak
     * bin exceeds three times the median of a reference band. strength is the magnitude-weighted
     * centroid frequency divided by the requested frequency, and is later used as a scale factor.
     */
    public static class DetectResult {
        public boolean found;
        public double strength, mean, threshold;

        public DetectResult(boolean f, double s, double m, double t) {
            found = f;
            strength = s;
            mean = m;
            threshold = t;
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public final int detectPulse(short freq, double period, short pattern, int start, int rate) {
        // freq must stay below the Nyquist limit sampleRate / 2.
        if (freq <= 0 || freq >= sampleRate / 2 || period <= 0 ||
                start < 0 || rate <= 0) {
            return -4;
        }

        int samples = (int) Math.round(sampleRate * period);
        int lowpassWindow = (int) Math.round(sampleRate * 0.014577259475218658);
        // Same bounds as correlatePeak, checked up front so a bad span returns -2 before any work
        // is done.
        if (start + rate > recordBuffer.length ||
                samples + 2 * lowpassWindow > rate) {
            return -2;
        }

        System.nanoTime();
        // Candidates are tried in the order freq, freq - x, freq + x, where x is a fixed fraction
        // of freq; the loop runs once and fills the two side entries.
        double x = freq * 0.0011661807580174927;
        double[] candidates = new double[3];
        candidates[0] = freq;
        for (int i = 1; i <= 1; i++) {
            candidates[2 * i - 1] = freq - i * x;
            candidates[2 * i] = freq + i * x;
        }

        int peakIndex = 0;
        double peak = 0;
        double[] curve = new double[0];
        boolean found = false;

        double tolFactor = 1;

        double freq2 = freq;
        for (double f : candidates) {
            PeakResult result = correlatePeak(f, period, start, rate);
            peakIndex = result.index;
            peak = result.peak;
            curve = result.curve;
            freq2 = f;
            // A zero peak covers the empty result of correlatePeak, so the search stops at -2
            // instead of trying the other candidates.
            if (peak <= 0) {
                return -2;
            }

            // Verify the frequency of the peak
            int idxStart = start + peakIndex;
            DetectResult result3;
            // The FFT window starts at the coarse peak and needs samples readable samples;
            // otherwise the candidate fails.
            if (idxStart + samples > recordBuffer.length) {
                result3 = new DetectResult(false, 0, 0, 0);
            } else {
                // Do FFT.
                double[] fftBuffer = new double[32768];
                int fftRate = Math.min(samples, fftBuffer.length);
                for (int i = 0; i < fftRate; i++) {
                    fftBuffer[i] = recordBuffer[idxStart + i];
                }
                // realForward packs the result in place: pair 2i, 2i + 1 holds the real and
                // imaginary parts of bin i, except that pair 0 holds the DC and Nyquist real
                // parts.
                fft.realForward(fftBuffer, 0);
                double[] fftFreqs = new double[16384];
                for (int i = 0; i < fftFreqs.length; i++) {
                    double mag = Math.sqrt(fftBuffer[2 * i] * fftBuffer[2 * i] +
                            fftBuffer[2 * i + 1] * fftBuffer[2 * i + 1]);
                    fftFreqs[i] = mag;
                }
                // Each of the 16384 bins spans sampleRate / 32768 Hz, about 1.465 Hz at 48000.
                double fftBinWidth = sampleRate / (double) (fftFreqs.length * 2);

                // The search band is the requested freq plus or minus a fixed fraction of it,
                // widened by one bin on each side and clamped to valid bins; it is centred on
                // freq, not on the current candidate.
                double errorTolerance = 0.0029154518950437317 * freq;
                int leftIdx = Math.max(0, (int) ((freq - errorTolerance) / fftBinWidth) - 1);
                int rightIdx = Math.min(16383, (int) ((freq + errorTolerance) / fftBinWidth) + 1);
                // The noise reference band ends at min(20050, freq + 500) Hz and spans about 1000
                // Hz below that. At 48000 and freq 18000: tHighIdx = 12629 + 1 = 12630, the width
                // is ceil(682.7) = 683 bins, so tLowIdx = 11947. The median magnitude of this band
                // is the threshold.
                int tHighIdx = (int) (Math.min(20050.0, freq + 500.0) / fftBinWidth) + 1;
                int tLowIdx = Math.max(0, tHighIdx - (int) Math.ceil(1000 / fftBinWidth));
                double[] t = Arrays.copyOfRange(fftFreqs, tLowIdx, tHighIdx + 1);
                // Sorting the copy leaves fftFreqs intact; an even count averages the two middle
                // values.
                Arrays.sort(t);
                double threshold;
                if (t.length % 2 == 0) {
                    threshold = (t[t.length / 2] + t[t.length / 2 - 1]) / 2;
                } else {
                    threshold = t[t.length / 2];
                }

                int peakFreqIndex = 0;
                double peakFreq = 0;
                for (int i = leftIdx; i <= rightIdx; i++) {
                    if (fftFreqs[i] > peakFreq) {
                        peakFreq = fftFreqs[i];
                        peakFreqIndex = i;
                    }
                }
                // The centroid uses the bins within about 5 Hz of the strongest bin. At 48000,
                // delta is ceil(3.41) = 4 bins, so nine bins are used unless clamped.
                int delta = (int) Math.ceil(5.0 / fftBinWidth);
                int leftIdx2 = Math.max(0, peakFreqIndex - delta);
                int rightIdx2 = Math.min(fftFreqs.length - 1, peakFreqIndex + delta);
                double totalMagnitude = 0;
                double weightedSum = 0;
                for (int i = leftIdx2; i <= rightIdx2; i++) {
                    totalMagnitude += fftFreqs[i];
                    weightedSum += (double) i * fftBinWidth * fftFreqs[i];
                }
                // found requires this mean to exceed three times the median. Dividing the centroid
                // by freq gives strength; for example, a centroid at 18018 Hz for freq 18000 gives
                // 1.001.
                double mean = totalMagnitude / (rightIdx2 - leftIdx2 + 1);
                result3 = totalMagnitude <= 0 || threshold <= 0 ? new DetectResult(false, 1, 0, 0) :
                        new DetectResult(mean > threshold * 3.0,
                                weightedSum / totalMagnitude / freq, mean, threshold);
            }

            // The first candidate's mean and threshold are kept even when it fails, and a passing
            // candidate overwrites them. After the loop they therefore describe the passing
            // candidate or the first one.
            if (f == candidates[0]) {
                lastMean = result3.mean;
                lastThreshold = result3.threshold;
            }

            if (result3.found) {
                tolFactor = result3.strength;
                found = true;
                lastMean = result3.mean;
                lastThreshold = result3.threshold;
                break;
            }
        }

        if (!found) {
            return -2;
        }

        // Scale factors within 0.03 / 343 (about 0.0000875) of 1 are snapped to 1, so tiny
        // deviations skip the rescaled path.
        if (Math.abs(tolFactor - 1) * 343 < .03) {
            tolFactor = 1;
        }
        boolean rescaled = tolFactor != 1;
        // Correlates again when the pass came from a side candidate or the factor is not 1, using
        // freq times the factor and a period divided by it. With factor 1 from a side candidate
        // this repeats freq itself. The scaled window must still fit, or the result is -2.
        if (freq2 != candidates[0] || rescaled) {
            if (samples / tolFactor + 2 * lowpassWindow > rate) {
                return -2;
            }
            PeakResult result2 = correlatePeak(freq * tolFactor, period / tolFactor, start, rate);
            peakIndex = result2.index;
            peak = result2.peak;
            curve = result2.curve;
        }
        System.nanoTime();

        // Walks back from the peak to the first point below 60 percent of peak, then further back
        // to the first point below 30 percent; both walks stop at lowpassWindow, before which
        // curve holds zeros.
        int highIndex = peakIndex;
        double highVal = 0.6 * peak;
        while (highIndex >= lowpassWindow && curve[highIndex] >= highVal) {
            highIndex--;
        }
        int lowIndex = highIndex - 1;
        double lowVal = 0.3 * peak;
        while (lowIndex >= lowpassWindow && curve[lowIndex] >= lowVal) {
            lowIndex--;
        }
        int finalIndex = peakIndex;
        // Runs only when a point below 30 percent exists. The mean slope between the two crossings
        // sets a reference, and the walk continues back while the slope over the smoothing width
        // stays at least half of it. Where the slope drops below that, the foot of the rise is
        // taken, and adding the scaled window length moves from that window start to the sample
        // where the tone enters the window. If the slope never drops, finalIndex stays at the
        // peak.
        if (lowIndex >= lowpassWindow) {
            double slope = (curve[highIndex] - curve[lowIndex]) / (highIndex - lowIndex);
            highVal = 0.5 * slope;
            lowIndex--;
            int w = (int) Math.round(sampleRate * 0.014577259475218658);
            while (lowIndex >= Math.max(lowpassWindow, w)) {
                slope = (curve[lowIndex] - curve[lowIndex - w]) / w;
                if (slope < highVal) {
                    break;
                }
                lowIndex--;
            }
            if (slope < highVal) {
                finalIndex = lowIndex + (int) Math.round(samples / tolFactor);
            }
        }

        System.nanoTime();

        // Find the final *key*
        if (pattern < 0 || pattern >= ScanConstants.HOPPING_PATTERNS.length) {
            // Without a valid hopping pattern the coarse correlation peak is returned as is, with
            // no delay offset and no onset search.
            DebugLog.logRemote(DebugLog.colorOrange, "idxStart: " + (start + peakIndex) + " with no Chromatic key in protocol");
            return start + peakIndex;
        }

        // Moving back by the scaled delaySamples from the earlier and later of peakIndex and
        // finalIndex brackets the area searched for the hopping section, which writeChirp places
        // before the final tone.
        int offsetFromPeak = delaySamples;
        int firstIndex = Math.min(peakIndex, finalIndex) - (int) Math.round(offsetFromPeak / tolFactor);
        int lastIndex = Math.max(peakIndex, finalIndex) - (int) Math.round(offsetFromPeak / tolFactor);
        // padding, separation and offsetSep are fixed fractions of sampleRate. offsetTo reaches up
        // to four offsetSep steps before firstIndex, and offsetFrom one step after lastIndex,
        // capped so the scan stays under rate. frequencyFrom lies one further separation back, and
        // scanFrom and scanTo add padding so every smoothing window read later has prefix sums.
        int padding = (int) Math.round(sampleRate * 0.0002915451895043732);
        int separation = (int) Math.round(sampleRate * 0.05830903790087463);
        int offsetSep = (int) Math.round(sampleRate * 0.05830903790087463);
        int offsetTo = Math.max(padding, firstIndex - offsetSep * 4);
        int offsetFrom = Math.min(rate - padding - offsetFromPeak, lastIndex + offsetSep);
        int frequencyFrom = Math.max(padding, offsetTo - separation);

        // Running sums per channel, stored flat at index (sample << 2 | channel)
        double a[] = new double[(rate + 1) << 2];
        double b[] = new double[(rate + 1) << 2];
        // The packing leaves room for four channels per sample, so CHANNEL_FREQUENCIES must have
        // at most four entries or neighbouring samples overwrite each other. a1, b1 and c1 receive
        // per-sample values from the EnergyTask runs in smoothParallel.
        double a1[] = new double[rate + 1];
        double b1[] = new double[rate + 1];
        double c1[] = new double[rate + 1];
        int scanFrom = frequencyFrom - padding;
        int scanTo = offsetFrom + padding + offsetFromPeak;

        // Too little room on either side of the bracket falls back to the coarse peak, again
        // without the delay offset.
        if (scanFrom < 0 || scanTo >= rate) {
            DebugLog.logRemote(DebugLog.colorOrange, "idxStart: " + (start + peakIndex) + " with not enough space to find Chromatic key in protocol");
            return start + peakIndex;
        }

        double[][] sines = new double[ScanConstants.CHANNEL_FREQUENCIES.length][];
        double[][] cosines = new double[ScanConstants.CHANNEL_FREQUENCIES.length][];
        // With a rescaled factor, fresh tables at each channel frequency times the factor are
        // built from phase zero at scanFrom; otherwise the shared tables from init are reused.
        if (rescaled) {
            for (int j = 0; j < ScanConstants.CHANNEL_FREQUENCIES.length; j++) {
                SineTable table = new SineTable(ScanConstants.CHANNEL_FREQUENCIES[j] * tolFactor, scanTo - scanFrom + 1, sampleRate);
                sines[j] = table.sines;
                cosines[j] = table.cosines;
            }
        }

        // Only the prefix entry at scanFrom is zeroed, because earlier entries are never read.
        for (int j = 0; j < ScanConstants.CHANNEL_FREQUENCIES.length; j++) {
            a[(scanFrom << 2) | j] = 0;
            b[(scanFrom << 2) | j] = 0;
        }
        if (!rescaled) {
            // step wraps at phaseSteps, so the table phase restarts every sampleRate / 300
            // samples. This matches a continuous sine only for channel frequencies that complete
            // whole cycles in that span, that is, multiples of 300 Hz when sampleRate is a
            // multiple of 300.
            for (int i = scanFrom, step = 0; i < scanTo; i++, step++) {
                if (step >= phaseSteps) {
                    step -= phaseSteps;
                }
                for (int j = 0; j < ScanConstants.CHANNEL_FREQUENCIES.length; j++) {
                    double rec = recordBuffer[start + i];
                    a[((i + 1) << 2) | j] = a[(i << 2) | j] + rec * sinTable[j][step];
                    b[((i + 1) << 2) | j] = b[(i << 2) | j] + rec * cosTable[j][step];
                }
            }
        } else {
            for (int i = scanFrom, step = 0; i < scanTo; i++, step++) {
                for (int j = 0; j < ScanConstants.CHANNEL_FREQUENCIES.length; j++) {
                    double rec = recordBuffer[start + i];
                    a[((i + 1) << 2) | j] = a[(i << 2) | j] + rec * sines[j][step];
                    b[((i + 1) << 2) | j] = b[(i << 2) | j] + rec * cosines[j][step];
                }
            }
        }

        System.nanoTime();

        double[] meanAllChannels = new double[rate];
        double biggestJump = 0;
        int biggestJumpIndex = -1;
        int previousStartIndex = -1;
        // Up to four tries move the before window back by one offsetSep each time. Each try
        // smooths only what is new: the first covers startIndex through offsetFrom, and later ones
        // extend back to just before the previous start, so meanAllChannels accumulates. The jump
        // is the largest value after endIndex divided by the largest value in the before window.
        for (int i = 1; i <= 4; i++) {
            int endIndex = Math.max(padding, firstIndex - offsetSep * i);
            int startIndex = Math.max(padding, endIndex - separation);

            if (i == 1) {
                smoothParallel(pattern, a, b, a1, b1, c1, meanAllChannels, startIndex, offsetFrom, padding);
            } else {
                smoothParallel(pattern, a, b, a1, b1, c1, meanAllChannels, startIndex, previousStartIndex - 1, padding);
            }
            double maxBefore = 0;
            for (int k = startIndex; k <= endIndex; k++) {
                if (meanAllChannels[k] > maxBefore) {
                    maxBefore = meanAllChannels[k];
                }
            }
            double maxAfter = 0;
            int maxAfterIndex = -1;
            for (int k = endIndex + 1; k <= offsetFrom; k++) {
                if (meanAllChannels[k] > maxAfter) {
                    maxAfter = meanAllChannels[k];
                    maxAfterIndex = k;
                }
            }

            // Keeps the try with the largest ratio. biggestJump starts at 0, so the first positive
            // maxAfter is always taken. A zero maxBefore makes the ratio infinite, which also ends
            // the loop through the break above 10.
            if (maxAfter > maxBefore * biggestJump) {
                biggestJump = maxAfter / maxBefore;
                biggestJumpIndex = maxAfterIndex;
                if (biggestJump > 10.0) {
                    break;
                }
            }
            previousStartIndex = startIndex;
        }
        System.nanoTime();

        // A jump of 2 or more is usable
        int finalStartIndex = peakIndex;

        // Below a ratio of 2 the coarse peakIndex stands in for the onset, and the delay offset is
        // still added at the end.
        if (biggestJump >= 2.0) {
            finalStartIndex = biggestJumpIndex;
        }

        // A jump of 10 or more is strong enough to look for an earlier onset
        if (biggestJump >= 10.0) {
            // The reference window spans separation samples ending offsetSep before the found
            // onset, floored at frequencyFrom; its maximum is beforeFinal.
            int lowIndex2 = Math.max(frequencyFrom, finalStartIndex - offsetSep - separation);
            int highIndex2 = Math.max(frequencyFrom, finalStartIndex - offsetSep);

            double beforeFinal = 0;
            for (int i = lowIndex2; i <= highIndex2; i += 1) {
                if (meanAllChannels[i] > beforeFinal) {
                    beforeFinal = meanAllChannels[i];
                }
            }

            // The threshold is eight times the larger of beforeFinal and the onset value divided
            // by 729, so a much stronger onset raises the bar. For example, an onset of 729000
            // with beforeFinal 500 gives max(1000, 500) × 8 = 8000.
            double threshold = Math.max(meanAllChannels[finalStartIndex] / 729.0, beforeFinal) * 8.0;

            // Look for an onset buried in the noise before the found one
            int preambleDetectionThreshold = (int) Math.round(sampleRate * 0.0014577259475218659);
            int lastStart = -1;
            // A point above both the threshold and every earlier such point becomes the candidate,
            // and once preambleDetectionThreshold samples pass with no newer candidate it is
            // accepted. If candidates keep arriving up to finalStartIndex, the earlier onset is
            // not taken.
            for (int i = highIndex2 + 1; i < finalStartIndex; i += 1) {
                if (lastStart != -1 && i - lastStart >= preambleDetectionThreshold) {
                    finalStartIndex = lastStart;
                    break;
                }
                if (meanAllChannels[i] > threshold && meanAllChannels[i] > beforeFinal) {
                    beforeFinal = meanAllChannels[i];
                    lastStart = i;
                }
            }
        }

        // Adds start to get an absolute index, and moves forward by the scaled delay from the
        // hopping-section onset to the tone.
        return start + finalStartIndex + (int) Math.round(offsetFromPeak / tolFactor);
    }

    /**
     * Splits [from - padding, to + padding] into cpuCount * 20 half-open chunks for EnergyTask;
     * empty chunks are skipped when the span is short. A new pool is created per call. After at
     * most 5 seconds, or on interruption, smoothing uses whatever a2/b2/c2 hold. The result is the
     * product of the three box means of width 2 * padding + 1.
     */
    public final void smoothParallel(int pattern, double[] a, double[] b, double[] a2, double[] b2, double[] c2, double[] smooth, int from, int to, int padding) {
        int fmin = from - padding;
        int fmax = to + padding;
        // cpuCount is set in init; newFixedThreadPool rejects zero threads, so calls made before
        // init fail here.
        int cores = cpuCount;
        int chunks = cores * 20;
        ExecutorService executor = Executors.newFixedThreadPool(cores);
        int startPos = fmin;

        for (int i = 1; i <= chunks; i++) {
            // The boundaries split the inclusive span fmin..fmax evenly. For fmin 100, fmax 299
            // and 80 chunks (4 cores), the ends run 102, 105, 107, and so on up to 300, so [100,
            // 102), [102, 105) and the rest cover the span exactly once.
            int endPos = fmin + (fmax - fmin + 1) * i / chunks;

            if (startPos < endPos) {
                EnergyTask task = new EnergyTask(this, pattern, a, b, a2, b2, c2, startPos, endPos);
                executor.execute(task);
            }
            startPos = endPos;
        }

        executor.shutdown();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Continue with whatever has been computed
        }

        int divisor = 2 * padding + 1;
        double sumA = 0;
        double sumB = 0;
        double sumC = 0;
        int index = 0;

        // The sliding sums read a2, b2 and c2 only between from - padding and to + padding, the
        // range the tasks cover, and fully resum every 256 steps as correlatePeak does.
        for (int i = from; i <= to; i++) {
            if ((index & 0xFF) == 0) {
                // Actual sum, every 256 samples
                sumA = 0;
                sumB = 0;
                sumC = 0;
                for (int j = i - padding; j <= i + padding; j++) {
                    sumA += a2[j];
                    sumB += b2[j];
                    sumC += c2[j];
                }
            } else {
                // Cumulative
                sumA = a2[i + padding] - a2[i - padding - 1] + sumA;
                sumB = b2[i + padding] - b2[i - padding - 1] + sumB;
                sumC = c2[i + padding] - c2[i - padding - 1] + sumC;
            }
            smooth[i] = sumA * sumB * sumC / (divisor * divisor * divisor);
            index += 1;
        }
    }


    /**
     * Draws random indices into EXTENDED_FREQUENCIES until one lies at least 40 away from every
     * frequency in codes, then adds that frequency, not the index, to codes. With an empty set
     * diff stays 32767, so the first draw is accepted.
     */
    public final int pickUniqueCode(HashSet<Short> codes) {
        int code = 0;
        int diff;
        while (true) {
            code = new Random().nextInt(ScanConstants.EXTENDED_FREQUENCIES.length);
            diff = 32767;

            for (short other : codes) {
                diff = Math.min(diff, Math.abs(ScanConstants.EXTENDED_FREQUENCIES[code] - other));
            }

            if (diff >= 40) {
                break;
            }
        }

        codes.add(ScanConstants.EXTENDED_FREQUENCIES[code]);

        return code;
    }

    /**
     * Mixes a sine of freq Hz into result from offset ms for duration ms, both converted with
     * integer math; at 48000, 500 ms is 24000 samples. The first and last delta seconds ramp
     * linearly, for example 480 samples for 0.01 at 48000, and writing stops at the array end. The
     * compound += narrows to short, so totals outside the 16-bit range wrap around.
     */
    public final void writeTone(short[] result, int offset, int duration, int sampleRate, int freq, double amplitude, double delta) {
        int renderDuration = duration * sampleRate / 1000;
        int renderOffset = offset * sampleRate / 1000;
        int deltaSamples = (int) Math.round(sampleRate * delta);
        double step = freq * 2 * Math.PI / sampleRate;
        for (int i = 0; i < renderDuration; i++) {
            if (renderOffset + i >= result.length) {
                break;
            }
            double k = Math.sin(i * step);
            k *= amplitude;

            if (i < deltaSamples) {
                k = k * i / deltaSamples;
            } else if (renderDuration - i < deltaSamples) {
                k = k * (renderDuration - i) / deltaSamples;
            }
            int value = (int) (k * Short.MAX_VALUE);
            result[renderOffset + i] += value;
        }
    }

    /**
     * Renders a continuous-phase frequency hop. Each entry of channels picks a channel whose tone
     * runs cycles[ch] × sampleRate / frequencies[ch] samples, followed by lastDuration ms of
     * lastFreq. The result is mixed into result starting at offset ms, and renderOffset plus the
     * total length must fit in result because no bound is checked.
     */
    public final void writeChirp(short[] result, int offset, int sampleRate, short[] frequencies, int[] cycles, int[] channels, int lastFreq, int lastDuration, double amplitude, double phaseDelta, double delta) {
        int deltaSamples = (int) Math.round(sampleRate * delta);
        int renderOffset = offset * sampleRate / 1000;

        int duration = 0;
        for (int i : channels) {
            // Uses the same integer expression as the render loop, so value is filled exactly to
            // its length.
            duration += cycles[i] * sampleRate / frequencies[i];
        }
        duration += sampleRate * lastDuration / 1000;

        double[] value = new double[duration];
        // sum accumulates phase across segments, so a frequency change never makes the phase jump.
        double sum = 0;
        int pos = 0;
        for (int i = 0; i <= channels.length; i++) {
            double freq;
            int dur;
            if (i < channels.length) {
                dur = cycles[channels[i]] * sampleRate / frequencies[channels[i]];
                freq = frequencies[channels[i]];
            } else {
                dur = sampleRate * lastDuration / 1000;
                freq = lastFreq;
            }
            freq = freq * 2 * Math.PI / sampleRate;
            for (int j = 0; j < dur; j++) {
                value[pos] = sum;
                sum += freq;
                pos += 1;
            }
        }

        // A box average of the phase over plus or minus phaseSmoothRange samples rounds off each
        // frequency step; at 48000 and 0.0002 s the range is 10, a 21-sample box. Samples within
        // that range of either edge keep the raw phase.
        int phaseSmoothRange = (int) Math.round(sampleRate * phaseDelta);
        for (int i = 0; i < value.length; i++) {
            double sample = value[i];
            if (phaseSmoothRange <= i && i < value.length - phaseSmoothRange) {
                sample = 0;
                for (int j = i - phaseSmoothRange; j <= i + phaseSmoothRange; j++) {
                    sample += value[j];
                }
                sample /= 2 * phaseSmoothRange + 1;
            }

            sample = Math.sin(sample);

            // Linear fade in and out over delta seconds, then amplitude, scaling to 16 bits and
            // mixing; += narrows to short as in writeTone.
            if (i < deltaSamples) {
                sample *= i / (double) deltaSamples;
            } else if (value.length - i < deltaSamples) {
                sample *= (value.length - i) / (double) deltaSamples;
            }

            sample *= amplitude;
            int value2 = (int) (sample * Short.MAX_VALUE);

            result[renderOffset + i] += value2;
        }
    }

    /**
     * Starts the handler thread so handler exists even before init.
     */
    public AudioController() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Double-checked locking: the unlocked read avoids taking LOCK once the instance exists.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds all audio state and returns the singleton. The settings are read before the lock
     * check, so they refresh even when init returns early.
     */
    public AudioController init(Context context) {
        deviceDisabled = new SettingsStore(context).getKillSwitchEnabled();
        ultrasoundEnabled = ((NovidApplication) context.getApplicationContext()).getEncryptedPrefs().getBoolean("com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND", true);
        if (locked) {
            DebugLog.logRemote(DebugLog.colorRed, "Not initializing AudioManager because we are currently locked");
            return instance;
        }
        DebugLog.logRemote(DebugLog.colorOrange, "AudioControl.init()");
        // release(false) frees the previous track and recorder and drops pending handler tasks but
        // keeps the thread; a thread that quit through release(true) is recreated next.
        release(false);
        if (!thread.isAlive()) {
            thread = new HandlerThread("AudioControl");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null) {
            // The callbacks run on the handler thread, the same thread that runs AudioResetTask.
            cameraManager.registerAvailabilityCallback(this, handler);
        }
        // The size must equal the 32768-sample fftBuffer in detectPulse.
        fft = new DoubleFFT_1D(32768L);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        {
            try {
                // A missing property makes parseInt throw, so both that case and a zero value fall
                // back to 44100.
                nativeSampleRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
                if (nativeSampleRate == 0) {
                    nativeSampleRate = 44100;
                }
            } catch (Exception ex) {
                nativeSampleRate = 44100;
            }
            Logger.log("Audio", "Native sample rate out " + nativeSampleRate, 4);
        }

        {
            // Sharing codes across all six picks keeps every pulse frequency at least 40 from the
            // others.
            HashSet<Short> codes = new HashSet<>();
            pulseIds = new int[6];
            pulseOffsets = new short[pulseIds.length];
            // Each pulse buffer holds MAX_SCAN_WINDOW ms at the output rate.
            int period = nativeSampleRate * ScanConstants.MAX_SCAN_WINDOW / 1000;

            // Pulses 0-2 start the chirp at 500 ms, pulses 3-5 at 1500 ms
            pulses = new short[pulseIds.length][period];
            // Pairs i and i + 3 are built together, giving the two groups selectPulse chooses
            // between. Each pulse gets a quiet 400 Hz tone over the whole buffer, then a chirp
            // through its random hopping pattern ending in 200 ms of its own frequency. With
            // amplitudes 0.001 and 0.9 the peak sum is at most about 29522, inside the 16-bit
            // range.
            for (int i = 0; i < pulses.length / 2; i++) {
                int offsetPulseA = i;
                int offsetPulseB = i + pulses.length / 2;
                pulseIds[offsetPulseA] = pickUniqueCode(codes);
                pulseOffsets[offsetPulseA] = (short) new Random().nextInt(ScanConstants.HOPPING_PATTERNS.length);
                writeTone(pulses[offsetPulseA], 0, ScanConstants.MAX_SCAN_WINDOW, nativeSampleRate, 400, .001, .01);
                writeChirp(pulses[offsetPulseA], 500, nativeSampleRate, ScanConstants.CHANNEL_FREQUENCIES, ScanConstants.CHANNEL_NUMBERS, ScanConstants.HOPPING_PATTERNS[pulseOffsets[offsetPulseA]], ScanConstants.EXTENDED_FREQUENCIES[pulseIds[offsetPulseA]], 200, 0.9, 0.0002, .01);
                pulseIds[offsetPulseB] = pickUniqueCode(codes);
                pulseOffsets[offsetPulseB] = (short) new Random().nextInt(ScanConstants.HOPPING_PATTERNS.length);
                writeTone(pulses[offsetPulseB], 0, ScanConstants.MAX_SCAN_WINDOW, nativeSampleRate, 400, .001, .01);
                writeChirp(pulses[offsetPulseB], 1500, nativeSampleRate, ScanConstants.CHANNEL_FREQUENCIES, ScanConstants.CHANNEL_NUMBERS, ScanConstants.HOPPING_PATTERNS[pulseOffsets[offsetPulseB]], ScanConstants.EXTENDED_FREQUENCIES[pulseIds[offsetPulseB]], 200, 0.9, 0.0002, .01);
            }
        }
        AudioDeviceInfo device = null;
        // Finds the built-in speaker; if there is none, device stays null and is still passed to
        // setPreferredDevice.
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device1 : devices) {
            if (device1.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                device = device1;
                break;
            }
        }
        Logger.log("Audio", "Speaker device: " + device, 4);
        // Two bytes per 16-bit sample, so the static buffer holds exactly one pulse.
        int minOut = pulses[0].length * 2;
        AudioTrack track1;
        try {
            // The low-latency performance mode is requested only on Android O and later.
            track1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new AudioTrack.Builder().setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY) : new AudioTrack.Builder())
                    .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(nativeSampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setBufferSizeInBytes(minOut)
                    .setTransferMode(AudioTrack.MODE_STATIC).build();
        } catch (Exception e) {
            track1 = null;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // speakerPreferred records whether routing to the built-in speaker was accepted; a failure
        // leaves its previous value.
        if (track1 != null) {
            try {
                speakerPreferred = track1.setPreferredDevice(device);
                Logger.log("Audio", "gotPreferredDeviceSpeaker = " + speakerPreferred, 4);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        speakerTrack = track1;

        AudioDeviceInfo audio = null;
        devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (AudioDeviceInfo device1 : devices) {
            if (device1.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                audio = device1;
                break;
            }
        }
        // 48000 is used only when the mic lists it and AudioRecord reports a positive minimum
        // buffer for it; otherwise the rate is 44100.
        if (audio != null) {
            int[] sampleRates = audio.getSampleRates();
            Logger.log("Audio", "sampleRates = " + Arrays.toString(sampleRates), 4);
            sampleRate = 44100;
            for (int i : sampleRates) {
                if (i == 48000) {
                    if (AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                        sampleRate = 48000;
                    } else {
                        Logger.log("Audio", "48 KHz found in sample rates array, but AudioRecord can't use it", 4);
                    }
                }
            }

            Logger.log("Audio", "Native sample rate in " + sampleRate, 4);
        }
        int minIn = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Two seconds of 16-bit mono audio in bytes; recordBuffer gets the larger of that and the
        // minimum buffer, in shorts. At 48000 that is 192000 bytes, or 96000 samples.
        int minInWanted = sampleRate * 2000 / 1000 * 2;
        recordBuffer = new short[minIn < minInWanted ? minInWanted / 2 : minIn / 2];

        boolean recorderReady;
        // UNPROCESSED is chosen on Android N and later when the audio manager reports support;
        // otherwise VOICE_RECOGNITION is used, with plain MIC as the fallback if building fails.
        int source = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "true".equals(audioManager.getProperty("android.media.property.SUPPORT_AUDIO_SOURCE_UNPROCESSED"))) ? unprocessedSource : MediaRecorder.AudioSource.VOICE_RECOGNITION;
        try {
            recorder = (new AudioRecord.Builder())
                    .setAudioSource(source)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                            .build())
                    .setBufferSizeInBytes(recordBuffer.length * 2)
                    .build();
            if (!recorder.setPreferredDevice(audio)) {
                DebugLog.logRemote(DebugLog.colorOrange, "Couldn't set preferred audio recording device");
            }
            DebugLog.logRemote(DebugLog.colorOrange, "Using " + sourceName(source));
            recorderReady = true;
        } catch (Exception ex) {
            try {
                int f = MediaRecorder.AudioSource.MIC;
                recorder = new AudioRecord.Builder()
                        .setAudioSource(f)
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(sampleRate)
                                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                                .build())
                        .setBufferSizeInBytes(recordBuffer.length * 2)
                        .build();
                DebugLog.logRemote(DebugLog.colorOrange, "Using " + sourceName(source));
                recorderReady = true;
            } catch (Exception ex2) {
                Logger.log("Audio", "Exception raised while setting up AudioRecord", 1);
                FirebaseCrashlytics.getInstance().recordException(ex);
                recorderReady = false;
            }
        }

        // A missing built-in mic also fails init, even if a recorder was built.
        initialized = recorderReady && speakerTrack != null && audio != null;
        if (initialized) {
            DebugLog.logRemote(DebugLog.colorGreen, "AudioControl initialized successfully");
        } else {
            DebugLog.logRemote(DebugLog.colorRed, "AudioControl failed to initialize!");
            FirebaseCrashlytics.getInstance().recordException(new Exception("AudioManager failed to initialize!"));
        }

        // smoothParallel sizes its thread pool and chunk count from this value.
        cpuCount = Runtime.getRuntime().availableProcessors();

        // delaySamples uses the length of pattern 0 for every pattern. At 48000 phaseSteps is 160,
        // so a pattern of n entries gives 160n samples.
        phaseSteps = sampleRate / 300;
        delaySamples = ScanConstants.HOPPING_PATTERNS[0].length * phaseSteps;

        sinTable = new double[ScanConstants.CHANNEL_FREQUENCIES.length][phaseSteps];
        cosTable = new double[ScanConstants.CHANNEL_FREQUENCIES.length][phaseSteps];
        // The tables start at phase zero at the recording rate, and detectPulse wraps its index at
        // phaseSteps.
        for (int j = 0; j < ScanConstants.CHANNEL_FREQUENCIES.length; j++) {
            double step = 2 * Math.PI * ScanConstants.CHANNEL_FREQUENCIES[j] / sampleRate;
            for (int i = 0; i < phaseSteps; i++) {
                sinTable[j][i] = Math.sin(i * step);
                cosTable[j][i] = Math.cos(i * step);
            }
        }

        // Being locked here also makes later init calls stop at the lock check, and acquireLock
        // refuses while lockTime is less than 15 seconds old.
        locked = deviceDisabled || !ultrasoundEnabled;
        return instance;
    }

    /**
     * Records one full buffer and searches it for the two pulses, storing their positions in
     * detectedSpeakerPos and detectedMicPos. duration and speakerPeriodMs are in milliseconds and
     * become seconds for detectPulse. Returns false without searching when ultrasound is off or
     * recording fails; true means only that recording succeeded, since either position can still
     * be negative.
     */
    public boolean listen(short freq1, int duration, short pattern1, short freq2, int speakerPeriodMs, short pattern2, boolean speakerFirst) {
        lastMean = 0;
        lastThreshold = 0;

        if (!ultrasoundEnabled) {
            DebugLog.logInfo("Not listening for audio b/c ultrasound is disabled");
            return false;
        }

        DebugLog.logRemote(DebugLog.colorOrange, "Listening start");
        int read;
        try {
            recorder.startRecording();
            // READ_BLOCKING waits until the whole buffer is filled or an error occurs; a short
            // count is treated as failure below.
            read = recorder.read(recordBuffer, 0, recordBuffer.length, AudioRecord.READ_BLOCKING);
            recorder.stop();
        } catch (Exception ex) {
            Logger.log("Audio", "Exception raised in audioListen", 1);
            detectedSpeakerPos = -4;
            detectedMicPos = -4;
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            DebugLog.logRemote(DebugLog.colorRed, "Exception in audioListen.  Could not record!");
            initialized = false;
            return false;
        }
        if (read != recordBuffer.length) {
            DebugLog.logRemote(DebugLog.colorRed, "Failed to record entire audioBuffer");
            Logger.log("Audio", "audioRecord only got " + read + " out of " + recordBuffer.length + " samples", 1);
            detectedSpeakerPos = -4;
            detectedMicPos = -4;
            FirebaseCrashlytics.getInstance().recordException(new Exceptions.AudioRecordException("Failed to read entire audioBuffer"));
            initialized = false;
            return false;
        }
        DebugLog.logRemote(DebugLog.colorOrange, "Listening stopped");
        // The first search span is a fixed number of milliseconds converted to samples and halved,
        // then clamped to at least 0 and to below the buffer length.
        int segmentLen = (ScanConstants.HOPPING_PATTERNS[0].length * 1000 / 300 + 500 + 200 + 1500) * sampleRate / 2 / 1000;
        int segment = segmentLen < 0 ? 0 : segmentLen;
        if (segment >= recordBuffer.length) {
            segment = recordBuffer.length - 1;
        }
        if (speakerFirst) {
            // Speaker first: searches the first span, then the whole buffer. The mic search starts
            // duration + 100 ms after the speaker position, or at 0 if none was found; if that
            // start leaves no samples, detectPulse returns -4.
            detectedSpeakerPos = detectPulse(freq1, duration / 1000.0, pattern1, 0, segment);
            if (detectedSpeakerPos < 0) {
                detectedSpeakerPos = detectPulse(freq1, duration / 1000.0, pattern1, 0, recordBuffer.length);
            }

            segment = 0;
            if (detectedSpeakerPos >= 0) {
                segment = (duration + 100) * sampleRate / 1000 + detectedSpeakerPos;
            }

            detectedMicPos = detectPulse(freq2, speakerPeriodMs / 1000.0, pattern2, segment, recordBuffer.length - segment);
        } else {
            // Mic first: searches from the end of the first span to the buffer end, then the whole
            // buffer. The speaker search then ends delaySamples plus 100 ms before the mic
            // position, or covers the whole buffer if the mic pulse was not found.
            detectedMicPos = detectPulse(freq2, speakerPeriodMs / 1000.0, pattern2, segment, recordBuffer.length - segment);
            if (detectedMicPos < 0) {
                detectedMicPos = detectPulse(freq2, speakerPeriodMs / 1000.0, pattern2, 0, recordBuffer.length);
            }

            segment = recordBuffer.length;
            if (detectedMicPos >= 0) {
                segment = detectedMicPos - delaySamples - sampleRate * 100 / 1000;
            }

            detectedSpeakerPos = detectPulse(freq1, duration / 1000.0, pattern1, 0, segment);
        }

        System.currentTimeMillis();
        return true;
    }

    /**
     * Hopping pattern index of the pulse chosen by selectPulse.
     */
    public short currentOffset() {
        return pulseOffsets[currentPulse];
    }

    /**
     * Returns the current time as a token for unlock, or -1 while a lock is less than 15 seconds
     * old. An older lock is taken over, so a holder past 15 seconds can lose it.
     */
    public long acquireLock() {
        long now = System.currentTimeMillis();
        if (locked && now < lockTime + 15000L) {
            long seconds = (now - lockTime) / 1000;
            DebugLog.logRemote(DebugLog.colorAmber, "Couldn't get audio lock because we were locked less than 15000 ms ago.");
            return -1;
        } else if (locked) {
            long seconds = (now - lockTime) / 1000;
        }
        DebugLog.logRemote(DebugLog.colorOrange, "Audio locked");
        lockTime = now;
        locked = true;
        return now;
    }

    /**
     * Picks a random index 0 to 2 when useEven is true, else 3 to 5, and sets currentPulse for
     * playPulse and currentOffset. Returns that pulse's index into EXTENDED_FREQUENCIES.
     */
    public int selectPulse(boolean useEven) {
        currentPulse = new Random().nextInt(3);
        if (!useEven) {
            currentPulse += 3;
        }
        return pulseIds[currentPulse];
    }

    /**
     * Plays pulses[currentPulse] on the static track unless ultrasound is off, an output of a type
     * listed in ADVERTISING_CHANNELS is connected, or any camera is marked unavailable. When no
     * music is playing, the music volume is raised to a fraction of its maximum, and
     * AudioResetTask is posted after SCAN_WINDOW_END ms with the original volume.
     */
    public boolean playPulse() {
        if (!ultrasoundEnabled) {
            DebugLog.logInfo("Not playing audio b/c ultrasound is disabled");
            return false;
        }

        boolean playing = audioManager.isMusicActive();
        boolean dangerousDeviceConnected = false;
        // The labelled break ends both loops at the first matching device.
        outer:
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {

            for (int i = 0; i < ScanConstants.ADVERTISING_CHANNELS.length; i++) {
                if (device.getType() == ScanConstants.ADVERTISING_CHANNELS[i]) {
                    Logger.log("Audio", "Audio device of type " + device.getType() + ": " + device, 4);
                    dangerousDeviceConnected = true;

                    break outer;
                }
            }

        }

        if (dangerousDeviceConnected) {
                Logger.log("Audio", "Can't play ultrasound at all because headphones/etc plugged in and couldn't get preferred output device", 4);
                DebugLog.logRemote(DebugLog.colorRed, "Could not play ultrasound b/c dangerous output devices were present!");
                return false;
        }

        if (cameraInUse.containsValue(true)) {
            Logger.log("Audio", "Can't play ultrasound at all because the camera is in use and we don't want to play over it", 4);
            DebugLog.logRemoteFlagged(DebugLog.colorRed, "Can't play ultrasound at all because the camera is in use and we don't want to play over it!", true);
            return false;
        }

        boolean b2 = !playing;
        int initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (b2) {
            // The fraction is 0.5 for the listed models and brand and 0.8 elsewhere, truncated;
            // with a maximum of 15 that gives 7 or 12.
            double volumeIncreaseRequiredFactor = "Pixel 3".equals(Build.MODEL) ||
                                                    "Pixel 3 XL".equals(Build.MODEL) ||
                                                    "Pixel 4a".equals(Build.MODEL) ||
                                                    "Pixel 5".equals(Build.MODEL) ||
                                                    "ONEPLUS A6003".equals(Build.BRAND) ? 0.5 : 0.8;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeIncreaseRequiredFactor), 0);
            Logger.log("Audio", "Volume changed from " + initialVolume + " to " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 4);
        } else {
            Logger.log("Audio", "music active is: " + playing + " and dangerous output is: " + dangerousDeviceConnected, 4);
        }

        // reloadStaticData rewinds the static track so each play starts from the first sample.
        speakerTrack.reloadStaticData();
        short freq = ScanConstants.EXTENDED_FREQUENCIES[pulseIds[currentPulse]];
        int written = speakerTrack.write(pulses[currentPulse], 0, pulses[currentPulse].length);
        Logger.log("Audio", "wrote " + written + " out of " + pulses[currentPulse].length, 4);
        speakerTrack.play();
        DebugLog.logRemote(DebugLog.colorOrange, "AudioControl.playPulse()");
        // b2 tells the reset task whether this call changed the volume.
        handler.postDelayed(new AudioResetTask(this, b2, initialVolume), ScanConstants.SCAN_WINDOW_END);
        return true;
    }

    /**
     * Labels the recording source for logs, falling back to its number.
     */
    public final String sourceName(int source) {
        String name;
        switch (source) {
            case MediaRecorder.AudioSource.DEFAULT:
                name = "AudioSource.DEFAULT";
                break;
            case MediaRecorder.AudioSource.MIC:
                name = "AudioSource.MIC";
                break;
            case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                name = "AudioSource.VOICE_RECOGNITION";
                break;
            case MediaRecorder.AudioSource.UNPROCESSED:
                name = "AudioSource.UNPROCESSED";
                break;
            default:
                name = String.valueOf(source);
                break;
        }
        return name;
    }

    /**
     * Frees the track and recorder, drops every pending handler task including a scheduled
     * AudioResetTask, and quits the thread only when reboot is true. A null reboot throws
     * NullPointerException on unboxing. The fields keep references to the released objects until
     * init replaces them.
     */
    public void release(Boolean reboot) {
        DebugLog.logRemote(DebugLog.colorOrange, "AudioControl.release()");
        if (speakerTrack != null) {
            speakerTrack.release();
        }
        if (recorder != null) {
            recorder.release();
        }
        if (reboot) {
            thread.quitSafely();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        initialized = false;
    }

    /**
     * Clears the lock only when the token matches lockTime, so a caller whose lock was taken over
     * after 15 seconds cannot release the newer holder's lock.
     */
    public void unlock(long when) {
        if (locked) {
            if (lockTime == when) {
                DebugLog.logRemote(DebugLog.colorOrange, "Audio unlocked");
                locked = false;
            }
        }
    }
}
