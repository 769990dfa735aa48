/*
 * Draws a parking icon with a distance label at the position MarkerLayout assigns. update stores
 * the formatted distance to the user. draw anchors the icon's bottom centre at the view's left and
 * top coordinates and centres the text above it.
 */
package de.zalsarix.parknow.ar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.tool.UIStrings;

public class ParkMarker extends Marker {
	private final Paint  paint = new Paint();
	private final Rect   recText = new Rect();
	private final Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.ar_parking_marker);
	private final float  density = this.getResources().getDisplayMetrics().density;
	private final UIStrings strings;
	private       String text;

	public ParkMarker(Context context) {
		super(context);

		this.paint.setColor(context.getResources().getColor(R.color.text_card));
		this.paint.setTextSize(12 * density);
		this.paint.setTypeface(Typeface.SANS_SERIF);
		this.strings = new UIStrings(context);

	}

	@Override
	public void draw(Canvas canvas) {

		// Casting a huge or infinite float to int saturates at these extremes, so they mark a
		// projection far off-screen, and nothing is drawn.
		if(this.getLeft()==Integer.MAX_VALUE || this.getLeft()==Integer.MIN_VALUE){
			return;
		}

		// Subtracting half the width and the full height puts the anchor point at the bitmap's
		// bottom centre.
		canvas.drawBitmap(this.image, this.getLeft() - this.image.getWidth() / 2, this.getTop() - this.image.getHeight(), null);

		if (this.text == null) {
			return;
		}
		paint.getTextBounds(this.text, 0, text.length(), this.recText);

		// This is 25 dp rounded to pixels, e.g. (int)(50.5) = 50 at density 2.
		int offset = (int) (25 * density + 0.5f);

		canvas.drawText(this.text, this.getLeft() - this.recText.width() / 2, this.getTop()-offset, this.paint);

	}

	@Override
	public void update(Location location) {
		super.update(location);

		// Unlike the parent, this needs a non-null location; MarkerLayout only calls update when
		// it has one.
		this.text = strings.getDistanceString(location.distanceTo(this.getLocation()));
	}
}
