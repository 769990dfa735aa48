/*
 * Shows an arrow pointing toward the parking spot when that spot projects outside the camera view.
 * update projects the target through an ARCamera and checks the point against the display bounds.
 * If the point is off-screen, it turns the offset from the screen centre into an angle and fades
 * the view in; otherwise it fades the view out. onDraw then draws the arrow bitmap rotated by that
 * angle around the centre of a square view.
 */
package de.zalsarix.parknow.ar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.ar.ARCamera;
import de.zalsarix.parknow.ar.ARUtil;
import de.zalsarix.parknow.tool.animation.AnimationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display Arrow to park.
 */
public class ARParkFinder extends View {
	private final Logger  log          = LoggerFactory.getLogger(ARParkFinder.class);
	private final Paint   paint        = new Paint();
	private       boolean showArrow;
	private       float   xRelativeToCenter;
	private       float   yRelativeToHorizon;
	private       float   dirToPark;
	/**
	 * Holds the previous result of isMarkerVisible so that the next check can use wider bounds.
	 */
	private       boolean wasVisible   = false;
	private       float   density;
	private       boolean hide;
	private       Bitmap arrow;

	public ARParkFinder(Context context) {
		super(context);
		this.init(context);
	}

	public ARParkFinder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context) {

		this.arrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.ar_arrow);

		this.paint.setColor(Color.WHITE);

		this.density = this.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w, h;
		w = this.measure(widthMeasureSpec);
		h = this.measure(heightMeasureSpec);
		int square = Math.min(w, h);
		this.setMeasuredDimension(square, square);
	}

	private int measure(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 200;
		} else {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A fully faded-out view skips drawing.
		if (this.getAlpha() <= 0.0f) {
			return;
		}

		this.drawDirectionToCar(canvas);
	}

	private void drawDirectionToCar(Canvas canvas) {

		canvas.save();
		int centerX = this.getMeasuredWidth() / 2;
		int centerY = this.getMeasuredHeight() / 2;
		canvas.rotate(this.dirToPark, centerX, centerY);

		// The bitmap sits centred on the top edge, so rotating about the centre swings its tip
		// around the view: dirToPark 0 points up and 90 points right.
		canvas.drawBitmap(this.arrow, centerX - this.arrow.getWidth() / 2, 0, null);

		canvas.restore();

	}

	public void update(ARCamera camera, Location locationFrom, Location locationTo) {

		// setHide takes effect only here, on the next update.
		if (locationFrom == null || locationTo == null || this.hide) {
			this.setVisible(false);
			return;
		}
		float bearingFromTo = ARUtil.getBearingFromTo(locationFrom, locationTo);
		float pixelX = camera.projectX(bearingFromTo);
		float inclinationFromTo = ARUtil.getInclinationFromTo(locationFrom, locationTo);
		float pixelY = camera.projectY(inclinationFromTo);

		if (!this.isMarkerVisible(camera, pixelX, pixelY)) {

			// Both offsets are positive toward the right and upward, since screen y grows
			// downward.
			this.xRelativeToCenter = pixelX - (camera.getDisplayWidth() / 2);

			this.yRelativeToHorizon = (camera.getDisplayHeight() / 2) - pixelY;

			this.dirToPark = this.getDirectionAngle(this.xRelativeToCenter, this.yRelativeToHorizon);

			this.setVisible(true);

		} else {
			this.setVisible(false);
		}
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	private void setVisible(boolean visible) {
		if (visible) {
			// showArrow records the last requested state, so a fade runs only when that state
			// changes.
			if (!this.showArrow) {
				AnimationUtil.fadeIn(this);
			}
		} else {
			if (this.showArrow) {
				AnimationUtil.fadeOut(this);
			}
		}
		this.showArrow = visible;
	}

	private boolean isMarkerVisible(ARCamera camera, float pixelX, float pixelY) {

		float right = camera.getDisplayWidth();
		// The bounds are x from 0 to the display width and y from 0 to the display height plus 200
		// px. If the marker was visible last time, left, right and bottom widen by 20 dp (40 px at
		// density 2), so a marker near an edge does not flicker between states.
		float bottom = camera.getDisplayHeight() + 200;
		float left = 0;
		float top = 0;

		if (this.wasVisible) {
			float offsetPixels = 20 * this.density;
			left = 0 - offsetPixels;
			right = right + offsetPixels;
			bottom = bottom + offsetPixels;
		}

		this.wasVisible = pixelX > left && pixelX < right && pixelY > top && pixelY < bottom;

		return this.wasVisible;
	}

	private float getDirectionAngle(float x, float y) {
		// Example: x=100, y=100 gives atan 45, so 45 (up-right). x=-100, y=0 gives 270 (left). x=0
		// with y>0 gives atan(+Infinity)=90, so 0 (up).
		float angleInDegree = (float) Math.toDegrees(Math.atan(y / x));
		if (x >= 0) {
			return 90f - angleInDegree;
		} else {
			return 270 - angleInDegree;
		}
	}
}
