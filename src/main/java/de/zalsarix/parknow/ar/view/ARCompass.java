/*
 * Draws two white reference lines over the camera view using the ARCamera shared through
 * ARContext: a horizontal line where inclination 0 projects and a vertical line where bearing 0
 * projects.
 */
package de.zalsarix.parknow.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.zalsarix.parknow.ar.ARCamera;
import de.zalsarix.parknow.ar.ARContext;

public class ARCompass extends View {

	private final Paint paintHorizon = new Paint();

	public ARCompass(Context context) {
		super(context);
		this.init(context);
	}

	public ARCompass(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context) {
		this.paintHorizon.setColor(context.getResources().getColor(android.R.color.white));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(
				this.measure(widthMeasureSpec),
				this.measure(heightMeasureSpec));
	}

	private int measure(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Only an unspecified size gets the 200 px default; exact and at-most specs both take the
		// full offered size.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 200;
		} else {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This is the camera ARCameraView stores in surfaceChanged.
		ARCamera camera = ARContext.getARCamera();

		float y = camera.projectY(0);
		canvas.drawLine(0, y, this.getMeasuredWidth(), y, this.paintHorizon);
		float x = camera.projectX(0);
		canvas.drawLine(x, 0, x, this.getMeasuredHeight(), this.paintHorizon);

	}
}
