/*
 * Hosts the shop screen. It inflates the layout that holds the shop fragment and starts in-app
 * billing setup, then tells that fragment whether billing is supported. Afterwards it passes
 * activity results to the billing helper first and releases the helper on destroy. The fragment
 * reaches the same billing object through getInAppBilling.
 */
package de.zalsarix.parknow.vending;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.vending.billing.InAppBilling;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopActivity extends Activity {

	/**
	 * Use this as intent extra to specify a singular sku which should be selected by default
	 */
	public static final String KEY_SELECTED_SKU = "sku_selected";

	private final Logger log = LoggerFactory.getLogger( ShopActivity.class );

	private ShopFragment fragShop;
	/**
	 * Created when the field is initialised, so it already exists when the layout's fragment runs
	 * onCreateView during setContentView and fetches it.
	 */
	private final InAppBilling iab = new InAppBilling( this );

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_shop );
		setupActionBar();

		// The fragment must be looked up before billing setup starts, because the setup callback
		// dereferences fragShop.
		fragShop = (ShopFragment)getFragmentManager().findFragmentById( R.id.fragment_shop );

		iab.prepareInAppBilling( new InAppBilling.OnIABPrepareFinishedListener() {
			@Override
			public void onFinished( final boolean supported ) {
				fragShop.onIAPPrepared( supported );
			}
		} );
	}

	InAppBilling getInAppBilling() {
		return iab;
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled( true );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// very important:
		iab.destroy();
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		log.debug( "onActivityResult(" + requestCode + "," + resultCode + "," + data );
		// The helper returns true for results it consumed, and only the other results reach super.
		if ( !iab.onActivityResult( requestCode, resultCode, data ) ) {
			super.onActivityResult( requestCode, resultCode, data );
		}
	}
}
