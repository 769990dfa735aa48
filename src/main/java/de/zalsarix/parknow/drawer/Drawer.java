package de.zalsarix.parknow.drawer;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.cocosw.undobar.UndoBarController;
import com.cocosw.undobar.UndoBarStyle;

import de.zalsarix.parknow.ParkNowActivity;
import de.zalsarix.parknow.R;
import de.zalsarix.parknow.persistence.ParkingLocationsDao;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.tool.Dialogs;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class that handles the UI for the Drawer that lists every parking entry
 * and the interaction of the drawer */
public class Drawer {

	private final Logger							log							= LoggerFactory.getLogger(Drawer.class);

	private final ParkNowActivity					activity;

	private ListView								listView;

	private DrawerLayout							drawerLayout;

	private View									drawerContent;

	private ActionBarDrawerToggle					drawerToggle;


	/**
	 * Used for both the fade-out and the slide of the remaining rows.
	 */
	private static int ANIM_DELETE_DURATION = 250;

	private boolean animatingDelete;

	/** Listener for Adapter that deletes an entry */
	private final AdapterView.OnItemClickListener onClickButtonDeleteListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

			ParkingLocation current = ServiceHub.getInstance(activity).getParkingLocation();

			// Check if the deleted entry is also the current parking and prompt a dialog
			if (current != null && id == current.getId()) {

				Dialogs.AlertDialogFragment alertFragment = new Dialogs.AlertDialogFragment();
				alertFragment.setTitle(activity.getString(R.string.action_delete_current_location_title));
				alertFragment.setMessage(activity.getString(R.string.action_delete_current_location_message));
				alertFragment.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ServiceHub.getInstance(activity).updateDismissEvent(activity);
						animateDeleteEntry(view, id, true);
					}
				});

				alertFragment.setNegativeButton(activity.getString(android.R.string.cancel), null);
				alertFragment.show(activity.getFragmentManager(), "DeleteLocationDialog");

			} else {
				animateDeleteEntry(view, id, false);
			}

		}

		/** Animate the deletion of an entry */
		private void animateDeleteEntry(final View view, final long id, final boolean wasActiveLocation) {
			// The flag makes reloadData return early and the disabled list blocks another tap, so
			// the wrapped cursor stays in place until the delete completes.
			animatingDelete = true;
			// The clicked view's parent is the row that fades and slides out by its own width.
			final View cardToDelete = ((View) view.getParent());
			listView.setEnabled(false);
			cardToDelete.animate().setDuration(ANIM_DELETE_DURATION).alpha(0)
					.translationX(cardToDelete.getWidth())
					.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.accelerate_interpolator))
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							animateDeleteEntryAfter(listView, cardToDelete, id, wasActiveLocation);
						}
					});

		}

		/** Remove the deleted card from the list, slide the remaining entries
		 * into their new positions and delete the entry afterwards */
		private void animateDeleteEntryAfter(final ListView listView, final View viewToRemove, final Long idToREmove, final boolean wasActiveLocation) {
			// Records the top of each visible row except the removed one, keyed by item id, so the
			// new layout can be animated from the old positions.
			final Map<Long, Integer> mapItemIdTop = new HashMap<Long, Integer>();
			final LocationsListAdapter listAdapter = ((LocationsListAdapter) listView.getAdapter());
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			for (int i = 0; i < listView.getChildCount(); ++i) {
				View child = listView.getChildAt(i);
				if (child != viewToRemove) {
					int position = firstVisiblePosition + i;
					long itemId = listAdapter.getItemId(position);
					mapItemIdTop.put(itemId, child.getTop());
				}
			}

			// The wrapper wraps the current cursor, so swapCursor is used: unlike changeCursor, it
			// leaves the old cursor open. Hiding the removed row's position lets the list lay out
			// without it before the database row is deleted.
			listAdapter.swapCursor(new IgnorePositionCursorWrapper(listAdapter.getCursor(), listView.getPositionForView(viewToRemove)));

			// The removed view is reset to opaque and unshifted, since the list may reuse it for
			// another row.
			viewToRemove.setAlpha(1);
			viewToRemove.setX(listView.getPaddingLeft());

			final ViewTreeObserver observer = listView.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Runs once, on the first pre-draw after the cursor swap, when the rows
					// already have their new positions but are not yet drawn.
					observer.removeOnPreDrawListener(this);
					int firstVisiblePosition = listView.getFirstVisiblePosition();
					for (int i = 0; i < listView.getChildCount(); ++i) {
						final View child = listView.getChildAt(i);
						int position = firstVisiblePosition + i;
						long itemId = listAdapter.getItemId(position);
						Integer startTop = mapItemIdTop.get(itemId);
						int top = child.getTop();
						if (startTop != null) {
							if (startTop != top) {
								// A row that moved from 300 to 200 gets translationY 100 and then
								// slides back to 0, so it appears to move up smoothly.
								int delta = startTop - top;
								child.setTranslationY(delta);
								child.animate().setDuration(ANIM_DELETE_DURATION).translationY(0);
							}
						} else {
							// Animate new views along with the others. The catch
							// is
							// that they did not exist in the start state, so we
							// must
							// calculate their starting position. In this case,
							// we compute
							// an approximation based on the position of the
							// view
							// and its height.
							int childHeight = child.getHeight() + listView.getDividerHeight();
							// Rows that were off screen before start one row height plus divider
							// away: below their slot, unless they are the first child, then above.
							// With height 80 and divider 2 they start 82 px off.
							startTop = top + (i > 0 ? childHeight : -childHeight);
							int delta = startTop - top;
							child.setTranslationY(delta);
							child.animate().setDuration(ANIM_DELETE_DURATION).translationY(0);
						}
					}

					// The database delete happens here, while the rows are still sliding;
					// returning true lets this frame draw.
					deleteEntryAfterAnimation(idToREmove, wasActiveLocation);
					return true;
				}
			});

			viewToRemove
					.animate()
					.setInterpolator(
							AnimationUtils.loadInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator));

		}
	};



	/** Public Constructor for Drawer. Takes a valid reference from the
	 * ParkNowActivity.
	 *
	 * @param activity
	 *            activity */
	public Drawer(ParkNowActivity activity) {
		this.activity = activity;
	}

	public void reloadData() {

		if (this.animatingDelete) {
			return;
		}

		// The first load creates the adapter; later loads only replace its cursor.
		if (this.listView.getAdapter() == null) {
			new LoadCursorTask().execute();
		} else {
			new ReloadCursorTask().execute();
		}
	}

	/** onResume. Refresh the list entries */
	public void onResume() {
		LocationsListAdapter adapter = (LocationsListAdapter) this.listView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/** onPostCreate */
	public void onPostCreate(final Bundle savedInstanceState) {
		this.drawerToggle.syncState();
	}

	/**
	 * Has to be pushed to the Activity so the ActionBarDrawer can react on
	 * Configuration Changes.
	 *
	 * @param newConfig
	 *            newConfig
	 */
	public void onConfigurationChanged(final Configuration newConfig) {
		this.drawerToggle.onConfigurationChanged(newConfig);
	}

	/** Get a boolean that represents whether the drawer is open or not
	 *
	 * @return boolean */
	public boolean isDrawerOpen() {
		return this.drawerLayout.isDrawerOpen(this.drawerContent);
	}

	/** Open the Drawer programmatically */
	public void openDrawer() {
		this.drawerLayout.openDrawer(this.drawerContent);
	}

	/** onOptionsItemSelected. Handle Options of the ActionBar
	 *
	 * @param item
	 *            item
	 * @return boolean */
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (this.drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	public void setupDrawer() {
		setupList();

		// Get DrawerLayout
		this.drawerLayout = (DrawerLayout) this.activity.findViewById(R.id.drawer_layout);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Get a handler for the DrawerView
		this.drawerContent = this.drawerLayout.findViewById(R.id.left_drawer);

		// Setup ActionBarDrawerToggle that shows the icon and handles the
		// behavior of the drawer
		this.drawerToggle = new ActionBarDrawerToggle(this.activity, this.drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed
			 * state. */
			@Override
			public void onDrawerClosed(final View view) {
				// Restores the app title and the address in the action bar after the drawer's own
				// title.
				Drawer.this.activity.getActionBar().setTitle(R.string.app_name);
				Drawer.this.activity.updateAddressInActionBar();
				Drawer.this.activity.invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(final View drawerView) {
				Drawer.this.activity.getActionBar().setTitle(R.string.actionbar_drawer_title);
				Drawer.this.activity.getActionBar().setSubtitle(R.string.actionbar_drawer_subtitle);
				Drawer.this.activity.invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}
		};

		this.drawerLayout.setDrawerListener(this.drawerToggle);
		// Enable ActionBar app icon to behave as action to toggle nav drawer
		this.activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.activity.getActionBar().setHomeButtonEnabled(true);

	}

	private void setupList() {
		this.listView = (ListView) this.activity.findViewById(R.id.drawer_list);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				if (!ServiceHub.getInstance(view.getContext()).isEnabled()) {
					Toast.makeText(view.getContext(), R.string.drawer_toast_hibernate_on, Toast.LENGTH_SHORT).show();
				} else {
					// Tapping an entry parks there again with the start time set to now; while the
					// service is disabled, only a toast is shown.
					final ParkingLocation location = new ParkingLocationsDao().get(Drawer.this.activity, id);
					location.setStartedAt(new Date());
					ServiceHub.getInstance(view.getContext()).updateParkingEvent(view.getContext(), location);

					Drawer.this.drawerLayout.closeDrawers();
				}
			}

		});

		new LoadCursorTask().execute();

	}

	/** Handle Minute-Tick and tell the adapter to refresh its views */
	public void onTimeTick() {
		LocationsListAdapter adapter = (LocationsListAdapter) this.listView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}


	/** Handle async loading of new Cursor for the Drawer List */
	private class ReloadCursorTask extends AsyncTask<Void, Void, Void> {

		private Cursor	cursor	= null;

		@Override
		protected Void doInBackground(final Void... params) {

			this.cursor = new ParkingLocationsDao().getCursor(Drawer.this.activity);
			// getCount makes a database cursor run its query here, off the UI thread, instead of
			// on first access.
			this.cursor.getCount();

			return null;

		}

		/**
		 * changeCursor also closes the previous cursor.
		 */
		@Override
		public void onPostExecute(final Void param) {
			((SimpleCursorAdapter) Drawer.this.listView.getAdapter()).changeCursor(this.cursor);
		}
	}

	/** Handle first loading of cursor for the Drawer List */
	private class LoadCursorTask extends AsyncTask<Void, Void, Void> {

		private Cursor	cursor	= null;

		@Override
		protected Void doInBackground(final Void... params) {

			this.cursor = new ParkingLocationsDao().getCursor(Drawer.this.activity);
			this.cursor.getCount();

			return null;

		}

		@Override
		public void onPostExecute(final Void param) {
			final LocationsListAdapter adapter = new LocationsListAdapter(Drawer.this.activity, this.cursor);
			adapter.setOnClickButtonListener(Drawer.this.onClickButtonDeleteListener);

			Drawer.this.listView.setAdapter(adapter);

		}
	}

	/** Delete an entry after the animation */
	private void deleteEntryAfterAnimation(final Long itemId, final boolean wasActiveLocation) {
		final ParkingLocationsDao pDAO = new ParkingLocationsDao();
		// The entry is read before deletion so the undo bar can carry it back.
		final ParkingLocation parkingLocation = pDAO.get(this.activity, itemId);

		pDAO.delete(this.activity, itemId);
		// The list is re-enabled and the flag cleared before reloadData, which would otherwise
		// return without reloading.
		this.listView.setEnabled(true);
		this.animatingDelete = false;

		this.reloadData();

		// Prepare the UndoBarStyle
		UndoBarStyle undoBarStyle = new UndoBarStyle(R.drawable.ic_undobar_undo, R.string.undo, 15000L);
		undoBarStyle.setAnim(
				AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in),
				AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out));

		// And show the UndoBar
		UndoBarController ubc = UndoBarController.show(this.activity, this.activity.getString(R.string.undo_deleted), new UndoBarController.UndoListener() {

			@Override
			public void onUndo(final Parcelable parcelable) {
				final ParkingLocation parkingLocation = (ParkingLocation) parcelable;
				// Undo inserts the kept copy again; its id is cleared first, so create gets it as
				// an entry without id.
				parkingLocation.setId(null);

				final ParkingLocationsDao pDAO = new ParkingLocationsDao();
				pDAO.create(Drawer.this.activity, parkingLocation);

				Drawer.this.reloadData();
			}
		}, parkingLocation, false, undoBarStyle);

		//Add margins to the UndoBar
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ubc.getLayoutParams();
		// 8 dp converted to pixels, e.g. density 2.0 gives 16 px.
		int margin = (int) (8 * this.activity.getResources().getDisplayMetrics().density);
		params.setMargins(margin, margin, margin, margin);
		ubc.setLayoutParams(params);
	}

}
