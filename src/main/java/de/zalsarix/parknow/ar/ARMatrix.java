package de.zalsarix.parknow.ar;

/**
 * A 3x3 matrix, rows a, b, c. A new matrix is all zeros. All operations change the matrix itself.
 */
public class ARMatrix {

	float a1, a2, a3;
	float b1, b2, b3;
	float c1, c2, c3;

	public ARMatrix() {
	}

	public void set(final float a1, final float a2, final float a3, final float b1, final float b2, final float b3, final float c1,
			final float c2, final float c3) {
		this.a1 = a1;
		this.a2 = a2;
		this.a3 = a3;
		this.b1 = b1;
		this.b2 = b2;
		this.b3 = b3;
		this.c1 = c1;
		this.c2 = c2;
		this.c3 = c3;
	}

	public void set(final ARMatrix m) {
		set(m.a1, m.a2, m.a3, m.b1, m.b2, m.b3, m.c1, m.c2, m.c3);
	}

	public void toIdentity() {
		set(1, 0, 0, 0, 1, 0, 0, 0, 1);
	}

	/**
	 * Multiplies from the right: this = this * n.
	 */
	public void prod(final ARMatrix n) {
		set(a1 * n.a1 + a2 * n.b1 + a3 * n.c1, a1 * n.a2 + a2 * n.b2 + a3 * n.c2, a1 * n.a3 + a2 * n.b3 + a3 * n.c3,
				b1 * n.a1 + b2 * n.b1 + b3 * n.c1, b1 * n.a2 + b2 * n.b2 + b3 * n.c2, b1 * n.a3 + b2 * n.b3 + b3 * n.c3,
				c1 * n.a1 + c2 * n.b1 + c3 * n.c1, c1 * n.a2 + c2 * n.b2 + c3 * n.c2, c1 * n.a3 + c2 * n.b3 + c3 * n.c3);
	}

	/**
	 * Replaces the matrix by its inverse. A singular matrix has none and stays as it is.
	 */
	public void invert() {
		final float det = a1 * (b2 * c3 - b3 * c2) - a2 * (b1 * c3 - b3 * c1) + a3 * (b1 * c2 - b2 * c1);
		if (det == 0) {
			return;
		}
		final float f = 1 / det;
		set((b2 * c3 - b3 * c2) * f, (a3 * c2 - a2 * c3) * f, (a2 * b3 - a3 * b2) * f,
				(b3 * c1 - b1 * c3) * f, (a1 * c3 - a3 * c1) * f, (a3 * b1 - a1 * b3) * f,
				(b1 * c2 - b2 * c1) * f, (a2 * c1 - a1 * c2) * f, (a1 * b2 - a2 * b1) * f);
	}

	public void add(final ARMatrix n) {
		set(a1 + n.a1, a2 + n.a2, a3 + n.a3, b1 + n.b1, b2 + n.b2, b3 + n.b3, c1 + n.c1, c2 + n.c2, c3 + n.c3);
	}

	public void mult(final float f) {
		set(a1 * f, a2 * f, a3 * f, b1 * f, b2 * f, b3 * f, c1 * f, c2 * f, c3 * f);
	}

	public void transpose() {
		set(a1, b1, c1, a2, b2, c2, a3, b3, c3);
	}
}
