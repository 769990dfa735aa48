package de.zalsarix.parknow.ar;

/**
 * A vector of three floats.
 */
public class ARVector {

	public float x, y, z;

	public ARVector() {
	}

	public void set(final float x, final float y, final float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Replaces the vector by m * v, the vector taken as a column.
	 */
	public void prod(final ARMatrix m) {
		set(m.a1 * x + m.a2 * y + m.a3 * z, m.b1 * x + m.b2 * y + m.b3 * z, m.c1 * x + m.c2 * y + m.c3 * z);
	}
}
