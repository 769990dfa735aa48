/*
 * Binds a cursor of parking-location rows to list rows, showing each row's address and its start
 * time as a relative date, with a delete button per row. Column indices are looked up once from
 * the constructor's cursor, and getView reuses inflated rows through a ViewHolder kept as the view
 * tag. A tap on a delete button is passed to an optional OnItemClickListener with the row position
 * and the cursor id. The button is shown only while ServiceHub's isEnabled() returns true.
 */
package de.zalsarix.parknow.drawer;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.persistence.ParkingLocationsTableMetadata;
import de.zalsarix.parknow.service.ServiceHub;

public class LocationsListAdapter extends SimpleCursorAdapter{

	private final LayoutInflater inflater;
	
	private final int colAddress;
	private final int colStarted;
	
	/**
	 * Receives delete-button taps instead of row taps; its AdapterView argument is null when it
	 * fires.
	 */
	private AdapterView.OnItemClickListener onClickButtonListener;

	public LocationsListAdapter(Context context, Cursor c) {
		// The empty from/to arrays leave every column unmapped in the base class, so getView below
		// does all of the binding.
		super(context, R.layout.row_parkinglocations, c, new String[]{}, new int[]{}, 0);
		
		inflater = LayoutInflater.from(context);
		
		// The indices come from this cursor, so any cursor used later must have the same column
		// layout; getColumnIndex returns -1 for a missing column.
		colAddress = c.getColumnIndex(ParkingLocationsTableMetadata.COL_ADDRESS);
		colStarted = c.getColumnIndex(ParkingLocationsTableMetadata.COL_STARTED_AT);
	}

	public AdapterView.OnItemClickListener getOnClickButtonListener() {
		return onClickButtonListener;
	}

	public void setOnClickButtonListener(AdapterView.OnItemClickListener onClickButtonListener) {
		this.onClickButtonListener = onClickButtonListener;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		
		ViewHolder vh = null;

		// A fresh row gets the shared click listener once; recycled rows keep it and only have
		// their tag refreshed below.
		if(view == null){
			view = inflater.inflate(R.layout.row_parkinglocations, parent,false);
			vh = new ViewHolder();
			vh.text1 = (TextView) view.findViewById(R.id.text1);
			vh.text2 = (TextView) view.findViewById(R.id.text2);
			vh.btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
			vh.btnDelete.setOnClickListener(clickDeleteListener);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		// A recycled view still carries the position of its previous row, so the tag is rewritten
		// on every bind; clickDeleteListener reads it back.
		vh.btnDelete.setTag(position);
		
		final Cursor c = getCursor();
		// A failed move means the cursor holds fewer rows than the list asked for.
		if(!c.moveToPosition(position)){
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		
		String address = c.getString(colAddress);
		vh.text1.setText(address);
		
		long value = c.getLong(colStarted);
		// The stored value is epoch millis, shown at minute resolution: a start two hours ago
		// reads as a relative phrase, while one more than a week ago shows as a date and time
		// without the year.
		vh.text2.setText(DateUtils.getRelativeDateTimeString(view.getContext(), value, 1L*DateUtils.MINUTE_IN_MILLIS,  1L*DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_NO_YEAR));
		
		// GONE rather than INVISIBLE, so a hidden button takes up no room in the row.
		vh.btnDelete.setVisibility(ServiceHub.getInstance(view.getContext()).isEnabled() ? View.VISIBLE : View.GONE);
		
		return view;
	}
	
	  /**
	   * One listener instance serves every row; the row is identified only by the position stored
	   * in the button's tag.
	   */
	  private final View.OnClickListener clickDeleteListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if (onClickButtonListener != null) {
	            	Integer position = (Integer) v.getTag();
	            	// getItemId reads the _id column of the row at that position, so the id
	            	// matches the database row shown.
	            	Long id = getItemId(position);
	                onClickButtonListener.onItemClick(null, v, position, id);
	            }
	        }
	    };
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static final class ViewHolder {
		public ImageButton btnDelete;
		public TextView text1;
		public TextView text2;
	}
}
