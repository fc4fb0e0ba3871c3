/*
 * Stand-in for fftpack's real FFT (ca.uol.aig.fftpack.RealDoubleFFT), which can't be had here.
 * Hands on to JTransforms and gives fftpack's packed order: x[0] the sum, then (real, imaginary)
 * of each frequency, and for an even length the last real value last. Forward, unnormalised.
 */
package ca.uol.aig.fftpack;

import org.jtransforms.fft.DoubleFFT_1D;

public class RealDoubleFFT {

	private final int n;
	private final DoubleFFT_1D fft;

	public RealDoubleFFT(int n) {
		this.n = n;
		this.fft = new DoubleFFT_1D(n);
	}

	/**
	 * Forward transform of x, in place.
	 */
	public void ft(double[] x) {
		fft.realForward(x);
		if (n < 2) {
			return;
		}
		// JTransforms keeps in x[1] the last real value (even n) or the last imaginary one (odd n);
		// fftpack keeps it at the end, after the pairs that follow x[0].
		double last = x[1];
		System.arraycopy(x, 2, x, 1, n - 2);
		x[n - 1] = last;
	}
}
