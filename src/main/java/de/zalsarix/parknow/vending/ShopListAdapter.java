/*
 * Binds each SkuDetailsExtended to a row_skudetail row and reuses recycled rows through a
 * ViewHolder stored as the view's tag. The price column shows the purchased text, the premium text
 * or the Play Store price, checked in that order.
 */
package de.zalsarix.parknow.vending;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.vending.billing.service.Billing;

import java.util.List;

public class ShopListAdapter extends ArrayAdapter<SkuDetailsExtended> {
	private final LayoutInflater inflator;

	public ShopListAdapter( final Context context, final List<SkuDetailsExtended> sku ) {
		super( context, R.layout.row_skudetail, sku );
		inflator = LayoutInflater.from( context );
	}

	private static final class ViewHolder {
		public RelativeLayout layout;
		public ImageView imageIcon;
		public TextView textTitle;
		public TextView textCategory;
		public TextView textPrice;
		public TextView textDescription;
	}

	@Override
	public View getView( final int position, final View convertView, final ViewGroup parent ) {

		View view;
		ViewHolder holder;

		// A new row is inflated and its children are looked up once. A recycled row carries the
		// holder that was made for it earlier.
		if ( convertView == null ) {
			view = createView();

			holder = new ViewHolder();
			holder.layout = (RelativeLayout)view.findViewById( R.id.layout );
			holder.imageIcon = (ImageView)view.findViewById( R.id.icon );
			holder.textTitle = (TextView)view.findViewById( R.id.title );
			holder.textCategory = (TextView)view.findViewById( R.id.category );
			holder.textPrice = (TextView)view.findViewById( R.id.price );
			holder.textDescription = (TextView)view.findViewById( R.id.description );

			view.setTag( holder );
		} else {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}

		final SkuDetailsExtended item = getItem( position );
		holder.textTitle.setText( item.getTitle() );
		holder.textCategory.setText( item.getCategory() );

		final Billing billing = Billing.getInstance( getContext() );
		// The item's own purchase wins over premium, so an item bought while premium is also owned
		// shows the purchased text. Only when neither applies is the price read from the details,
		// which must then be non-null.
		if ( item.getPurchase() != null ) {
			holder.textPrice.setText( R.string.shop_purchased );
		} else if ( billing.isPremiumPurchased( getContext() ) ) {
			holder.textPrice.setText( R.string.shop_premium );
		} else {
			holder.textPrice.setText( item.getDetails().getPrice() );
		}

		// Every field is set on each call because recycled rows still hold the previous item's
		// values. The text is set before the hook runs, so a subclass can decorate it.
		holder.textDescription.setText( item.getDescription() );
		item.setupDescription( holder.textDescription );
		holder.imageIcon.setImageResource( item.getIconId() );
		return view;
	}

	private View createView() {
		return inflator.inflate( R.layout.row_skudetail, null );
	}
}
