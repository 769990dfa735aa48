package de.zalsarix.parknow.tool.animation;

import android.view.View;

/**
 * Fades views in and out.
 */
public final class AnimationUtil {

	private AnimationUtil() {
		throw new AssertionError();
	}

	/**
	 * Makes the view visible at once and fades it to full opacity. A hidden view starts from
	 * transparent; a fade-out still running is cancelled before its end hides the view.
	 */
	public static void fadeIn(final View view) {
		view.animate().cancel();
		if (view.getVisibility() != View.VISIBLE) {
			view.setAlpha(0f);
			view.setVisibility(View.VISIBLE);
		}
		view.animate().alpha(1f).setDuration(duration(view));
	}

	/**
	 * Fades the view to transparent and hides it (INVISIBLE, so the layout keeps its place) at the
	 * end.
	 */
	public static void fadeOut(final View view) {
		view.animate().cancel();
		if (view.getVisibility() != View.VISIBLE) {
			view.setAlpha(0f);
			return;
		}
		view.animate().alpha(0f).setDuration(duration(view)).withEndAction(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.INVISIBLE);
			}
		});
	}

	private static long duration(final View view) {
		return view.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}
}
