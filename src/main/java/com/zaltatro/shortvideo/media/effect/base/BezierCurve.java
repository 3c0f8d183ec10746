package com.zaltatro.shortvideo.media.effect.base;

import java.util.Vector;

/**
 * Maps an input in [0, 1] to an output through a cubic Bezier curve fixed at (0,0) and (1,1),
 * using a sampled table and linear interpolation.
 */
public class BezierCurve {
	private Vector<Pointd> mPointVector = new Vector<Pointd>();

	public BezierCurve(double px, double py, double qx, double qy) {
		mPointVector.clear();
		// Cubic Bezier curves are defined with four control points: P0, P1,
		// P2 and P3. For this spline, P0 = (0,0) and P3 = (1, 1). P1 = (px, py)
		// and P2 = (qx, qy). A Bezier point for the parameter t in [0, 1]
		// is given by:
		// Pt = P0*(1-t)^3 + 3*P1*t*(1-t)^2 + 3*P2*t^2*(1-t) + P3*t^3
		// This simplifies to:
		// Pt = 3*P1*t*(1-t)^2 + 3*P2*t^2*(1-t) + P3*t^3
		for (double t = 0; t < 1; t += 0.01) {
			// t grows by adding 0.01, so about 100 samples are taken and t = 1 itself is never
			// sampled; the last point lies near (1,1), not on it.
			double outputX = cubicBezier(px, qx, t);
			double outputY = cubicBezier(py, qy, t);
			mPointVector.add(new Pointd(outputX, outputY));
		}
	}

	/**
	 * One coordinate of the curve with P0 = 0 and P3 = 1. For example, p = q = 0 at t = 0.5 gives
	 * 0.125.
	 */
	private double cubicBezier(double p, double q, double t) {
		return (((1) * 3 * p * Math.pow((1 - t), 2) * t + 3 * q
				* Math.pow(t, 2) * (1 - t)) + Math.pow(t, 3));
	}

	public double yoffsetAt(double x) {
		// Inputs outside [0, 1] are clamped to the curve's end values.
		if (x > 1) {
			return 1;
		} else if (x < 0) {
			return 0;
		} else {
			if (mPointVector.size() > 0) {
				Pointd p;
				int index = -1;
				// Stops one short of the end so that index + 1 below is always a valid sample.
				for (int i = 0; i < mPointVector.size() - 1; i++) {
					p = mPointVector.get(i + 1);
					if (p.x >= x) {
						index = i;
						break;
					}
				}
				// An x past the last sampled x uses the final segment, extrapolating toward 1.
				if(index < 0){
					index = mPointVector.size()-2;
				}

				Pointd p1 = mPointVector.get(index);
				Pointd p2 = mPointVector.get(index + 1);
				double k = (p2.y-p1.y)/(p2.x-p1.x);
				double b = p2.y - p2.x*k;
				return (k*x + b);
			}
		}		
		return 0;
	}
}
