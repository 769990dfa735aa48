package de.zalsarix.parknow.termsofuse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.service.ServiceHub;

import java.util.Date;

/**
 * Full-screen dialog showing the terms of use. Accepting stores the current version. Declining or
 * cancelling finishes the host activity.
 */
public class UserConsentDialogFragment extends DialogFragment {

	private DialogInterface.OnClickListener positiveListener = null;

	public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}

	@Override
	public void onCancel(DialogInterface d) {
		super.onCancel(d);

		// Cancelling counts as declining and closes the host activity.
		handleDecline();
	}

	@Override
	public void onResume() {
		// Dismisses a retained dialog if the current version has been accepted by the time it
		// resumes.
		super.onResume();

		// Wenn die Nuzungsbedingungen bereit akzeptiert wurden, schließen wir
		// diesen Dialog
		if (!TermsOfUse.needsToBeAccepted(getActivity()))
			dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Behält diese Dialog-Instanz über Configuration changes hinweg.
		setRetainInstance(true);

		// Create the dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// get the dialogs webview layout
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_webview, null);
		WebView webView = (WebView) dialogView.findViewById(R.id.text);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 0x00 as ARGB is fully transparent, so the dialog background shows through the WebView.
		webView.setBackgroundColor(0x00);
		webView.loadUrl("file:///android_asset/agreement.html");

		builder.setView(dialogView).setTitle(R.string.tos_title)
				.setIcon(R.mipmap.ic_launcher);

		// The positive button of the alert dialog.
		builder.setPositiveButton(R.string.tos_accept,
				new DialogInterface.OnClickListener() {
					// The optional listener runs before the acceptance is written, so it still
					// sees needsToBeAccepted as true.
					public void onClick(DialogInterface dialog, int id) {
						// Accept the EULA in the SharedPreferences. Future app
						// cold starts can check this preference instead of
						// re-showing the EULA.
						if (positiveListener != null)
							positiveListener.onClick(dialog, id);
						// Stores the current version resource, which makes needsToBeAccepted
						// return false from now on.
						TermsOfUse.writeTermsOfUseAccepted(getActivity(),
								new Date(),
								getActivity().getString(
										R.string.terms_of_use_version));

						// Da die nutzungsbedingungen akzeptiert wurden, sind
						// jetzt die Diensten aktiv (falls nicht per Nutzer
						// deaktiviert)
						ServiceHub.getInstance(getActivity())
								.readEnabledState(getActivity());
					}
				});

		// The negative button of the alert dialog.
		builder.setNegativeButton(R.string.tos_decline,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handleDecline();
					}
				});

		builder.setCancelable(false);

		Dialog dialog = builder.create();

		// Zeige den Dialog fullscreen an
		dialog.show();
		// The size is set after show() so that MATCH_PARENT makes the window fill the screen.
		android.view.WindowManager.LayoutParams lp = dialog
				.getWindow().getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}

	private void handleDecline() {
		// Beendet die App mit der Akteivität als Host.
		UserConsentDialogFragment.this.getActivity().finish();
	}
}
