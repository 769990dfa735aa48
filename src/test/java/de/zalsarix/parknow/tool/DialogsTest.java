package de.zalsarix.parknow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.zalsarix.parknow.R;

/**
 * The dialog fragments that screens show through Dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void htmlContentReachesTheWebViewUnchanged() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String html = "<p style=\"color:#ff0000\">100% <a href=\"#end\">end</a></p>";
		final Dialogs.AlertDialogFragment alert = new Dialogs.AlertDialogFragment();
		alert.setWebViewHtml(html);
		alert.show(activity.getFragmentManager(), "html");
		activity.getFragmentManager().executePendingTransactions();

		final WebView webView = (WebView) alert.getDialog().findViewById(R.id.text);
		assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aWrappedDialogClosesWhenItsScreenIsRecreated() {
		final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		final Dialogs.DialogInDialogFragment wrapper = new Dialogs.DialogInDialogFragment();
		wrapper.setDialog(new AlertDialog.Builder(controller.get()).setMessage("Parked").create());
		wrapper.show(controller.get().getFragmentManager(), "wrapped");
		controller.get().getFragmentManager().executePendingTransactions();

		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.get().getFragmentManager().findFragmentByTag("wrapped"));
	}
}
