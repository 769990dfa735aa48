/*
 * Holds the display data for one shop item (title, category, description, icon and sort priority)
 * together with its Play Store SkuDetails and, once bought, its Purchase. Subclasses can hide an
 * item through isAvailable or decorate its description view. Items order by higher listPriority
 * first, then by title using the default-locale Collator.
 */
package de.zalsarix.parknow.vending;

import android.content.Context;
import android.widget.TextView;

import de.zalsarix.parknow.vending.billing.google.Purchase;
import de.zalsarix.parknow.vending.billing.google.SkuDetails;

import java.text.Collator;

public class SkuDetailsExtended implements Comparable<SkuDetailsExtended> {
	private String title;
	private String category;
	private String description;
	private SkuDetails details;
	private Purchase purchase;
	private int iconId;
	/**
	 * A higher value sorts the item earlier in the list. It defaults to 0.
	 */
	private int listPriority;

	/**
	 * Only the details are set. Title, category and description stay null, and iconId and
	 * listPriority stay 0.
	 */
	public SkuDetailsExtended( final SkuDetails details ) {
		this.details = details;
	}

	public SkuDetailsExtended( final String title, final String category, final String description, final int iconId ) {
		this( title, category, description, iconId, 0 );
	}

	public SkuDetailsExtended( final String title, final String category, final String description, final int iconId, final int listPriority ) {
		this.title = title;
		this.category = category;
		this.description = description;
		this.iconId = iconId;
		this.listPriority = listPriority;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory( final String category ) {
		this.category = category;
	}

	public SkuDetails getDetails() {
		return details;
	}

	public void setDetails( final SkuDetails details ) {
		this.details = details;
	}

	public Purchase getPurchase() {
		return purchase;
	}

	/**
	 * Null means not purchased. ShopFragment sets this after a purchase and clears it after a
	 * consume.
	 */
	public void setPurchase( final Purchase purchase ) {
		this.purchase = purchase;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId( final int iconId ) {
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( final String title ) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription( final String description ) {
		this.description = description;
	}

	public int getListPriority() {
		return listPriority;
	}

	public void setListPriority( final int listPriority ) {
		this.listPriority = listPriority;
	}

	/**
	 * Returns whether this SKU is available to the user *currently*.
	 * Subclasses may override this.
	 */
	public boolean isAvailable( final Context ctx ) {
		// The default keeps every item in the list. ShopFragment skips any item that returns
		// false.
		return true;
	}

	/**
	 * Allows subclasses to decorate the description text view.
	 */
	public void setupDescription( final TextView tv ) {}

	@Override
	public int compareTo( final SkuDetailsExtended another ) {
		if ( listPriority != another.listPriority ) {
			// Returns the difference of the two priorities. For example, if this item has priority
			// 0 and the other has 5, the result is 5, so this item sorts after the other.
			return another.listPriority - listPriority;
		}
		// When priorities are equal, titles are compared by locale-sensitive collation rather than
		// by raw character codes.
		return Collator.getInstance().compare( getTitle(), another.getTitle() );
	}

	@Override
	public String toString() {
		return "SkuDetailsExtended [details=" + details + ", purchase=" + purchase + ", iconId=" + iconId + ", title=" + title + ", category=" + category + ", description=" + description + ", listPriority=" + listPriority + "]";
	}
}
