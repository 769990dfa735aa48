package de.zalsarix.parknow.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import de.zalsarix.parknow.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einige Dialog helfer.
 */
public final class Dialogs {

	/**
	 * Static helpers only. The constructor throws to block instantiation.
	 */
	private Dialogs() {
		throw new AssertionError();
	}

	/**
	 * Argument key for the text of the negative button.
	 */
	public static final String KEY_BUTTON_NEGATIVE = "button_negative";

	/**
	 * Argument key for the icon resource id.
	 */
	public static final String KEY_ICON_ID = "icon";

	/**
	 * Argument key for the text of the positive button.
	 */
	public static final String KEY_BUTTON_POSITIVE = "button_positive";

	/**
	 * Argument key for the dialog message.
	 */
	public static final String KEY_MESSAGE = "message";

	/**
	 * Shows a WebView dialog
	 */
	public static final String KEY_WEBVIEW_URL = "webviewurl";

	/**
	 * Shows a WebView dialog
	 */
	public static final String KEY_WEBVIEW_HTML = "webviewhtml";

	/**
	 * Argument key for the dialog title. A null or empty title shows no title.
	 */
	public static final String KEY_TITLE = "title";

	/**
	 * Zeig einen Dialog mit einer Nachricht und einem Ok-Button an.
	 * 
	 * @param activity
	 *            Die Activity, die den Dialog als Managerin besitzt.
	 * @param dialogtag
	 *            Der Tag des Dialog-Fragments.
	 * @param message
	 *            Die anzuzeigende Nachricht.
	 */
	public static void showOkDialog(Activity activity, String dialogtag,
			String message) {
		// Shows only an OK button with no listener, so a click just closes the dialog.
		final AlertDialogFragment alert = new AlertDialogFragment();
		final Bundle args = new Bundle();
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_BUTTON_POSITIVE, activity.getString(android.R.string.ok));
		alert.setArguments(args);

		alert.show(activity.getFragmentManager(), dialogtag);
	}

	/**
	 * Wraps a prepared Dialog. mDialog is a plain field, so setDialog must run before showing, and
	 * a fragment recreated by the system holds no dialog and closes itself.
	 */
	public static class DialogInDialogFragment extends DialogFragment {

		private Dialog mDialog = null;

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (mDialog == null) {
				setShowsDialog(false);
				dismiss();
			}
			return mDialog;
		}

	}

	/**
	 * An AlertDialog fragment whose content is configured through its
	 * arguments. A button is only shown if a text has been set for it.
	 */
	public static class AlertDialogFragment extends DialogFragment {

		/**
		 * Texts, title, icon and content travel in the arguments bundle and survive recreation.
		 * Listeners and layout flags are plain fields and do not.
		 */
		private final Logger log = LoggerFactory
				.getLogger(AlertDialogFragment.class);

		private DialogInterface.OnClickListener positiveListener = null;
		private DialogInterface.OnClickListener negativeListener = null;
		private DialogInterface.OnDismissListener dismissListener = null;
		private boolean fillActivity = false;
		private boolean positionBelowActionBar = false;

		/**
		 * Fügt einen neuen Positiven Button dem Dialog hinzu.
		 * 
		 * @param text
		 *            Der Text des Buttons.
		 * @param listener
		 *            Der Leistener, welcher bei einem Klick ausgeführt wird.
		 */
		public void setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			// After recreation the button is still shown, because its text is in the arguments,
			// but its listener is null.
			positiveListener = listener;
			setArgument(KEY_BUTTON_POSITIVE, text);
		}

		/**
		 * Fügt einen neuen Negativen Button dem Dialog hinzu.
		 * 
		 * @param text
		 *            Der Text des Buttons.
		 * @param listener
		 *            Der Leistener, welcher bei einem Klick ausgeführt wird.
		 */
		public void setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			negativeListener = listener;
			setArgument(KEY_BUTTON_NEGATIVE, text);
		}

		/**
		 * Setze den DismissListener.
		 * 
		 * @param listener
		 *            Der Listener, welcher beim Schließen des Dialogs
		 *            ausgeführt wird.
		 */
		public void setDismissListener(DialogInterface.OnDismissListener listener) {
			dismissListener = listener;
		}

		/**
		 * Definiere den Text der Dialogue Nachricht
		 * 
		 * @param text
		 */
		public void setMessage(String text) {
			setArgument(KEY_MESSAGE, text);
		}

		/**
		 * Definiere die URL, die im WebView des Dialogs geladen wird.
		 * 
		 * @param url
		 */
		public void setWebViewUrl(String url) {
			setArgument(KEY_WEBVIEW_URL, url);
		}

		public void setWebViewHtml(String html) {
			setArgument(KEY_WEBVIEW_HTML, html);
		}

		public void setTitle(String title) {
			setArgument(KEY_TITLE, title);
		}

		/**
		 * Set this true is you want to show the dialog fillActivity.
		 * 
		 * @param fill
		 *            true if dialog shall fill activity.
		 */
		public void setFillActivity(boolean fill) {
			fillActivity = fill;
		}

		public void setIconId(int iconId) {
			Bundle args = getArguments();
			if (args == null)
				args = new Bundle();
			args.putInt(KEY_ICON_ID, iconId);
			setArguments(args);
		}

		/**
		 * Adds to any existing bundle, so earlier keys are kept. setArguments cannot be called
		 * once the fragment is active, so all setters that write arguments must run before show.
		 */
		private void setArgument(String tag, String value) {
			Bundle args = getArguments();
			if (args == null)
				args = new Bundle();

			args.putString(tag, value);
			setArguments(args);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The optional listener runs after the fragment's own dismiss handling.
			super.onDismiss(dialog);
			if (dismissListener != null)
				dismissListener.onDismiss(dialog);
		}

		public void setPositionBelowActionBar(boolean positionBelowActionBar) {
			this.positionBelowActionBar = positionBelowActionBar;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Configure the dialog and apply the listeners to it.
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());

			// getArguments() must be non-null here, so at least one argument setter has to run
			// before the dialog is shown.
			String title = getArguments().getString(KEY_TITLE);
			if (title != null && !title.isEmpty())
				builder.setTitle(title);

			// getInt returns 0 for a missing key, so 0 means no icon.
			int iconId = getArguments().getInt(KEY_ICON_ID);
			if (iconId != 0)
				builder.setIcon(iconId);

			// The positive button of the alert dialog.
			{
				// A button appears only if its text was set. A null listener just closes the
				// dialog.
				String positive = getArguments().getString(KEY_BUTTON_POSITIVE);
				if (positive != null)
					builder.setPositiveButton(positive, positiveListener);
			}

			// The negative button of the alert dialog.
			{
				String negative = getArguments().getString(KEY_BUTTON_NEGATIVE);
				if (negative != null)
					builder.setNegativeButton(negative, negativeListener);
			}

			// Only one content type is used: a URL wins over HTML, and HTML wins over the plain
			// message.
			String webViewUrl = getArguments().getString(KEY_WEBVIEW_URL);
			String webViewHtml = getArguments().getString(KEY_WEBVIEW_HTML);
			if (webViewUrl != null) {
				// get the dialogs webview layout
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// With a null root, the attachToRoot flag has no effect.
				View dialogView = inflater.inflate(R.layout.dialog_webview,
						null, true);
				WebView webView = (WebView) dialogView.findViewById(R.id.text);
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				webView.setBackgroundColor(0x00);
				webView.loadUrl(webViewUrl);
				builder.setView(dialogView);
			} else if (webViewHtml != null) {
				// get the dialogs webview layout
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.dialog_webview,
						null);
				WebView webView = (WebView) dialogView.findViewById(R.id.text);
				// Only HTML content gets zoom and a wide viewport. Only URL content gets a default
				// encoding; the HTML content passes its charset to loadDataWithBaseURL instead.
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.setBackgroundColor(0x00);
				webView.loadDataWithBaseURL(null, webViewHtml,
						"text/html; charset=utf-8", "utf-8", null);
				builder.setView(dialogView);
			} else {
				// The message of the dialog.
				builder.setMessage(getArguments().getString(KEY_MESSAGE));
			}

			// Create the dialog object and return it.
			final Dialog d = builder.create();

			// Falls gewünscht, platziere den Dialog weiter oben.
			if (positionBelowActionBar) {
				// Places the dialog at the top, offset by the theme's action bar height in pixels.
				// For example, 56dp at density 2.0 gives y = 112.
				android.view.WindowManager.LayoutParams params = d.getWindow()
						.getAttributes();
				params.gravity = Gravity.TOP;

				TypedValue tv = new TypedValue();
				d.getContext().getTheme()
						.resolveAttribute(android.R.attr.actionBarSize, tv, true);
				params.y = TypedValue
						.complexToDimensionPixelSize(
								tv.data,
								d.getContext().getResources()
										.getDisplayMetrics());
			}

			// Falls gewünscht, zeige den Dialog fullscreen an.

			if (fillActivity) {
				// The window is resized after show() so that MATCH_PARENT makes it fill the
				// activity. This is applied after the positioning above.
				d.show();
				android.view.WindowManager.LayoutParams lp = d.getWindow()
						.getAttributes();
				lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				d.getWindow().setAttributes(lp);
			}

			return d;
		}
	}
}
