package se.nornevan.software.trafficbuilder.model.logic.geom;

import java.io.Serializable;

/**
 * A 2D affine transform supporting rotations and point transformation.
 */

public class AffineTransform
    implements Serializable, Cloneable
{
    
    double m00;
    double m01;
    double m02;
    double m10;
    double m11;
    double m12;
    /**
     * Bit set of the APPLY_* flags that picks the path taken in transformPoints. It is transient,
     * so it reads 0 (identity) after deserialization until a setTo method sets it again.
     */
    transient int state;
    private static final int APPLY_IDENTITY = 0;
    private static final int APPLY_TRANSLATE = 1;
    private static final int APPLY_SCALE = 2;
    private static final int APPLY_SHEAR = 4;
    private static final long serialVersionUID = -275626583795290067L;
    

	/**
     * Sets this transform to a rotation transformation.
     * The angle of rotation is specified in radians.
     * @param theta the angle of rotation in radians.
     */
    public void setToRotation(double theta) {
        double sin;
        double cos;
        sin = Math.sin(theta);
        // A sine of exactly ±1 forces cos to exactly 0, so a quarter turn is stored as a pure
        // shear. For example, theta = π/2 gives m01 = -1 and m10 = 1.
        if (sin == 1.0 || sin == -1.0) {
            cos = 0.0;
            state = APPLY_SHEAR;
        } else {
            cos = Math.cos(theta);
            // A half turn keeps only the diagonal (m00 = m11 = -1) and is marked as scale. A cos
            // of exactly 1 is marked as identity.
            if (cos == -1.0) {
                sin = 0.0;
                state = APPLY_SCALE;
            } else if (cos == 1.0) {
                sin = 0.0;
                state = APPLY_IDENTITY;
            } else {
                state = APPLY_SHEAR | APPLY_SCALE;
            }
        }
        m00 = cos; m01 = -sin;
        m10 = sin; m11 = cos;
        m02 = 0.0; m12 = 0.0;
    }

    /**
     * Sets this transform to a rotation about a specified anchor point.
     * @param theta the angle of rotation in radians.
     * @param x the X coordinate of the anchor point.
     * @param y the Y coordinate of the anchor point.
     */
    public void setToRotationAbout(double theta, double x, double y) {
        setToRotation(theta);
        double sin = m10;
        // The translation is the anchor minus the rotated anchor. Example: theta = π about (1, 0)
        // gives cos -1, sin 0, m02 = 2 and m12 = 0, so the origin maps to (2, 0).
        double oneMinusCos = 1.0 - m00;
        m02 = x * oneMinusCos + y * sin;
        m12 = y * oneMinusCos - x * sin;
        // update flags if we added a translation...
        if (m02 != 0.0 || m12 != 0.0) {
            state |= APPLY_TRANSLATE;
        }
    }

    /**
     * Transforms an array of points stored as consecutive x, y pairs.
     */
    public void transformPoints(float[] srcPts,
                                int srcOff,
                                float[] dstPts,
                                int dstOff,
                                int numPts)
{
    // The copy is needed only when the destination starts after the source and inside its run.
    // With a lower or equal offset, each value is read before it can be overwritten.
    if (dstPts == srcPts &&
        dstOff > srcOff && dstOff < srcOff + numPts * 2)
    {
        // If the arrays overlap partially with the destination higher
        // than the source and we transform the coordinates normally
        // we would overwrite some of the later source coordinates
        // with results of previous transforms.
        // To get around this we use arraycopy to copy the points
        // to their final destination with correct overwrite
        // handling and then transform them in place in the new
        // safer location.
        System.arraycopy(srcPts, srcOff, dstPts, dstOff, numPts * 2);
        srcOff = dstOff;                // Everything is relative to dstOff
    }

    double x, y;
    switch (state) {
    // missingCase always throws, so falling through into the next case never happens.
    default:
        missingCase();
    case (APPLY_SHEAR | APPLY_SCALE | APPLY_TRANSLATE):
        // Each loop consumes numPts x,y pairs; a numPts of zero or less writes nothing.
        while (--numPts >= 0) {
            x = srcPts[srcOff++];
            y = srcPts[srcOff++];
            dstPts[dstOff++] = (float) (x*m00 + y*m01 + m02);
            dstPts[dstOff++] = (float) (y*m11 + x*m10 + m12);
        }
        return;
    case (APPLY_SHEAR | APPLY_SCALE):
        while (--numPts >= 0) {
            x = srcPts[srcOff++];
            y = srcPts[srcOff++];
            dstPts[dstOff++] = (float) (x*m00 + y*m01);
            dstPts[dstOff++] = (float) (y*m11 + x*m10);
        }
        return;
    case (APPLY_SHEAR | APPLY_TRANSLATE):
        while (--numPts >= 0) {
            x = srcPts[srcOff++];
            y = srcPts[srcOff++];
            // In the shear-only states the diagonal terms are zero, so only the off-diagonal terms
            // are used.
            dstPts[dstOff++] = (float) (y*m01 + m02);
            dstPts[dstOff++] = (float) (x*m10 + m12);
        }
        return;
    case (APPLY_SHEAR):
        while (--numPts >= 0) {
            x = srcPts[srcOff++];
            y = srcPts[srcOff++];
            dstPts[dstOff++] = (float) (y*m01);
            dstPts[dstOff++] = (float) (x*m10);
        }
        return;
    case (APPLY_SCALE | APPLY_TRANSLATE):
        while (--numPts >= 0) {
            dstPts[dstOff++] = (float) (srcPts[srcOff++]*m00+m02);
            dstPts[dstOff++] = (float) (srcPts[srcOff++]*m11+m12);
        }
        return;
    case (APPLY_SCALE):
        while (--numPts >= 0) {
            dstPts[dstOff++] = (float) (srcPts[srcOff++]*m00);
            dstPts[dstOff++] = (float) (srcPts[srcOff++]*m11);
        }
        return;
    case (APPLY_TRANSLATE):
        while (--numPts >= 0) {
            dstPts[dstOff++] = (float) (srcPts[srcOff++]+m02);
            dstPts[dstOff++] = (float) (srcPts[srcOff++]+m12);
        }
        return;
    case (APPLY_IDENTITY):
        if (srcPts != dstPts || srcOff != dstOff) {
            // No loop ran, so numPts is still the caller's count. The copy is skipped when source
            // and destination are the same slots.
            System.arraycopy(srcPts, srcOff, dstPts, dstOff, numPts * 2);
        }
        return;
    }
}

	
	private void missingCase()
	{
		 throw new InternalError("missing case in transform state switch");
	}

	  /**
     * Creates a new object of the same class and with the same contents
     * as this object.
     * @return     a clone of this instance.
     * @see        java.lang.Cloneable
     */
    @Override
    public Object clone() {
        try {
            // All fields are primitives, so the copy from Object.clone is independent of this
            // transform, state included.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * Returns the hashcode for this <code>AffineTransform</code>.
     * @return     the hash code for this <code>AffineTransform</code>.
     */
    @Override
	public int hashCode() {
        long bits = Double.doubleToLongBits(m00);
        bits = bits * 31L + Double.doubleToLongBits(m01);
        bits = bits * 31L + Double.doubleToLongBits(m02);
        bits = bits * 31L + Double.doubleToLongBits(m10);
        bits = bits * 31L + Double.doubleToLongBits(m11);
        bits = bits * 31L + Double.doubleToLongBits(m12);
        // Folds the 64-bit accumulation into an int by XOR of its upper and lower halves.
        return (((int) bits) ^ ((int) (bits >> 32)));
    }

    /**
     * Returns <code>true</code> if this <code>AffineTransform</code> is
     * equal to the argument <code>Object</code>.
     * @param     obj the <code>Object</code> to test for equality with this
     * <code>AffineTransform</code>
     * @return    <code>true</code> if <code>obj</code> equals this
     * <code>AffineTransform</code> object; <code>false</code> otherwise.
     */
    @Override
	public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof AffineTransform) {
            AffineTransform a = (AffineTransform) obj;
            // Only the six matrix entries are compared; state is ignored.
            result = ((m00 == a.m00)
                        && (m01 == a.m01)
                        && (m02 == a.m02)
                        && (m10 == a.m10)
                        && (m11 == a.m11)
                        && (m12 == a.m12));
        }
        return result;
    }
}
