/*
 * Lists the purchasable items and drives purchases. On view creation it registers a receiver for
 * billing update and error broadcasts, then asks Billing to requery the Play Store. An update
 * broadcast rebuilds a sorted list of available items, and an error broadcast sets the empty-view
 * text. Tapping an item that is not yet owned starts a purchase through the InAppBilling object
 * shared with ShopActivity. The purchase and consume listeners record or clear the Purchase on the
 * item that Billing holds.
 */
package de.zalsarix.parknow.vending;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.tool.Dialogs;
import de.zalsarix.parknow.vending.billing.InAppBilling;
import de.zalsarix.parknow.vending.billing.google.IabHelper;
import de.zalsarix.parknow.vending.billing.google.IabResult;
import de.zalsarix.parknow.vending.billing.google.Purchase;
import de.zalsarix.parknow.vending.billing.google.SkuDetails;
import de.zalsarix.parknow.vending.billing.service.Billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopFragment extends Fragment {

	private final Logger log = LoggerFactory.getLogger( ShopFragment.class );

	private final BroadcastReceiver billingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( final Context context, final Intent intent ) {
			onBillingUpdate( intent );
		}
	};

	private ListView list;
	private InAppBilling iab;

	/**
	 * On success it stores the Purchase on the Billing item and broadcasts an update, so the list
	 * is rebuilt by onBillingUpdate rather than refreshed here.
	 */
	private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished( final IabResult result, final Purchase purchase ) {
			log.debug( "In-App-Billing purchase finished: " + result + ", purchase: " + purchase );
			// The result can arrive after the fragment left its activity, and getString and the
			// dialog both need a live activity.
			if ( getActivity() == null || getActivity().isFinishing() ) {
				// user left while purchase in progress
				return;
			}

			// Check if the purchase was unsuccessful
			if ( result.isFailure() ) {
				// -1005: the user cancelled
				if ( result.getResponse() != -1005 )
				{
					log.error( "In-App-Billing failed to purchase: " + result );
					Dialogs.showOkDialog( getActivity(), "BillingPurchaseErrorDlg", getString( R.string.shop_error_purchase, result ) );
				}
				return;
			}

			// Security check to ensure that the purchase was originated by us.
			if ( !iab.verifyDeveloperPayload( purchase ) ) {
				log.error( "In-App-Billing error purchasing. Authenticity verification failed." );
				return;
			}

			// We have purchased an item. Broadcast this, so the ListView is updated.
			log.debug( "In-App-Billing purchase successful." );

			final Billing billing = Billing.getInstance( getActivity() );
			final SkuDetailsExtended item = billing.getSKUDetails( getActivity(), purchase.getSku() );
			item.setPurchase( purchase );

			// Save the newly purchased sku to the Billing instance and broadcast the update.
			billing.broadcastSkusUpdated( getActivity() );

			Toast.makeText( getActivity(), getString( R.string.shop_thankyou, item.getTitle() ), Toast.LENGTH_SHORT ).show();
		}
	};

	/**
	 * Clears the stored Purchase so the item can be bought again, then redraws the existing
	 * adapter in place instead of broadcasting.
	 */
	private final IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished( final Purchase purchase, final IabResult result ) {
			if ( getActivity() == null || getActivity().isFinishing() ) {
				// user left while consume in progress
				return;
			}

			// Check if the consume was unsuccessful
			if ( result.isFailure() ) {
				// -1005: the user cancelled
				if ( result.getResponse() != -1005 )
				{
					log.error( "In-App-Billing failed to consume: " + result );
					Dialogs.showOkDialog( getActivity(), "ConsumeErrorDlg", getString( R.string.shop_error_purchase, result ) );
				}
				return;
			}

			final Billing billing = Billing.getInstance( getActivity() );
			final SkuDetailsExtended item = billing.getSKUDetails( getActivity(), purchase.getSku() );
			item.setPurchase( null );

			// Redrawing makes the row's price column switch from the purchased text back to the
			// Play Store price.
			final ShopListAdapter adapter = (ShopListAdapter)list.getAdapter();
			adapter.notifyDataSetChanged();

			Toast.makeText( getActivity(), "Consumed: " + purchase.getSku(), Toast.LENGTH_LONG ).show();
		}
	};

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.fragment_shop, container, false );

		list = (ListView)view.findViewById( R.id.shop_list );
		// The empty view shows the loading text until the first update broadcast sets an adapter
		// or an error text.
		list.setEmptyView( view.findViewById( R.id.empty ) );
		( (TextView)list.getEmptyView() ).setText( R.string.shop_loading );

		// The cast requires the hosting activity to be a ShopActivity.
		iab = ( (ShopActivity)getActivity() ).getInAppBilling();

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( "com.example.parknow.billing.ACTION_BILLING_UPDATED" );
		intentFilter.addAction( "com.example.parknow.billing.ACTION_BILLING_ERROR" );
		// The receiver is unregistered in onDestroyView, so broadcasts are only handled while the
		// list view exists.
		getActivity().registerReceiver( billingReceiver, intentFilter );

		// The receiver is registered first, so a broadcast sent in answer to this requery can be
		// received.
		Billing.getInstance( getActivity() ).requeryPlayStore( getActivity() );
		return view;
	}

	@Override
	public void onDestroyView() {

		if ( billingReceiver != null ) {
			getActivity().unregisterReceiver( billingReceiver );
		}
		super.onDestroyView();
	}

	private void onBillingUpdate( final Intent intent ) {

		final String action = intent.getAction();
		if ( "com.example.parknow.billing.ACTION_BILLING_UPDATED".equals( action ) ) {

			final Billing billing = Billing.getInstance( getActivity() );
			final List<SkuDetailsExtended> data = new ArrayList<SkuDetailsExtended>();
			for ( final String sku : billing.getAllSKUIds( getActivity() ) ) {
				final SkuDetailsExtended details = billing.getSKUDetails( getActivity(), sku );
				// Items without Play Store details are dropped, because the adapter reads the
				// price from the details and a tap passes them to onPressSku.
				if ( details.isAvailable( getActivity() ) && details.getDetails() != null ) {
					data.add( details );
				}
			}
			// Uses SkuDetailsExtended.compareTo: a higher listPriority comes first, then titles in
			// collation order.
			Collections.sort( data );

			final ShopListAdapter adapter = new ShopListAdapter( getActivity(), data );

			list.setAdapter( adapter );
			list.setDrawSelectorOnTop( true );
			list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id ) {

					final SkuDetailsExtended item = (SkuDetailsExtended)list.getAdapter().getItem( position );

					final Billing billing = Billing.getInstance( getActivity() );
					// Owning premium blocks every item, which matches the adapter showing the
					// premium text for unpurchased rows.
					if ( billing.isPremiumPurchased( getActivity() ) || item.getPurchase() != null ) {
						Toast.makeText( getActivity(), getString( R.string.shop_already_purchased ), Toast.LENGTH_SHORT ).show();
						return;
					}

					onPressSku( item.getDetails() );
				}
			} );

			final String selectedSku = getActivity().getIntent().getStringExtra( ShopActivity.KEY_SELECTED_SKU );
			if ( selectedSku != null && !selectedSku.isEmpty() ) {
				// Only the first match is used. For example, if the extra names the third item in
				// the sorted list, setSelection(2) scrolls to it.
				for ( int i = 0; i < data.size(); ++i ) {
					if ( data.get( i ).getDetails().getSku().equals( selectedSku ) ) {
						list.setSelection( i );
						break;
					}
				}
			}

			// An update that leaves no usable items is shown as a loading error, not as a
			// permanent loading text.
			if ( data.isEmpty() ) {
				( (TextView)list.getEmptyView() ).setText( R.string.shop_loading_error );
			}

		} else if ( "com.example.parknow.billing.ACTION_BILLING_ERROR".equals( action ) ) {

			( (TextView)list.getEmptyView() ).setText( R.string.shop_loading_error );

		}
	}

	/**
	 * ShopActivity calls this when billing setup finishes. If billing is supported nothing happens
	 * here, because the list content arrives through broadcasts.
	 */
	public void onIAPPrepared( final boolean supported ) {
		if ( !supported ) {
			Toast.makeText( getActivity(), R.string.shop_loading_error, Toast.LENGTH_LONG ).show();
			getActivity().finish();
		}
	}

	/**
	 * The outcome is delivered to purchaseFinishedListener.
	 */
	public void onPressSku( final SkuDetails sku ) {
		iab.showSkuInPlayStoreDialog( sku.getSku(), purchaseFinishedListener );
	}

	private void onPressConsumeAll( final View v ) {

		final Billing billing = Billing.getInstance( getActivity() );

		// A consume is started for each item with a recorded purchase, and each result arrives
		// separately in consumeFinishedListener.
		for ( final String skuId : billing.getAllSKUIds( getActivity() ) ) {
			final SkuDetailsExtended sku = billing.getSKUDetails( getActivity(), skuId );
			if ( sku.getPurchase() == null ) {
				continue;
			}

			iab.consumeSku( sku.getPurchase(), consumeFinishedListener );
		}
	}
}
