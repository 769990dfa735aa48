/*
 * Configuration screen shown when a widget is placed. It reads the widget id from the launching
 * intent and sets a cancelled result first. It returns OK with the id only once the terms of use
 * are accepted, either already or through a consent dialog. Without a valid id it finishes at
 * once.
 */
package de.zalsarix.parknow.homescreen;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.zalsarix.parknow.termsofuse.TermsOfUse;
import de.zalsarix.parknow.termsofuse.UserConsentDialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomescreenWidgetActivity extends Activity{
	private final Logger log = LoggerFactory.getLogger(HomescreenWidgetActivity.class);
	
	private int widgetId;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Stays invalid unless the launching intent carries an id.
		widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;;
		
		final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // With no usable id there is nothing to configure, so the activity ends before any result
        // is set.
        if( widgetId == AppWidgetManager.INVALID_APPWIDGET_ID ){
            finish();
            return;
        }
	        
        // Set before any dialog, so leaving early reports the placement as cancelled.
        setResult(RESULT_CANCELED);
	        
		openAgreementDialogIfRequired();
	}
	
	private void openAgreementDialogIfRequired() {
		if(TermsOfUse.needsToBeAccepted(this)){
			openDialog();
		}else {
			finishAgreed();
		}
	}
	
	private void openDialog() {
		UserConsentDialogFragment fragment = new UserConsentDialogFragment();
		// Only a positive choice is wired; any other outcome leaves the cancelled result in place.
		fragment.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishAgreed();
			}
		});
		fragment.show(getFragmentManager(), "AgreementDialog");
	}
	
	private void finishAgreed() {
		log.info("Widget is allowed to run");
		final Intent resultValue = new Intent();
        // The result echoes the widget id back with RESULT_OK, which confirms the placement of
        // that widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
	}
}
