package de.zalsarix.parknow.drawer;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Shows the wrapped cursor without the row at one position: the rows after it move up by one.
 */
public class IgnorePositionCursorWrapper extends CursorWrapper {

	private final int ignoredPosition;

	/**
	 * Position as seen through this wrapper, from -1 (before the first row) to getCount() (after
	 * the last).
	 */
	private int position = -1;

	public IgnorePositionCursorWrapper(Cursor cursor, int ignoredPosition) {
		super(cursor);
		this.ignoredPosition = ignoredPosition;
	}

	/**
	 * Positions outside the wrapped cursor hide nothing.
	 */
	private boolean hidesRow() {
		return ignoredPosition >= 0 && ignoredPosition < super.getCount();
	}

	@Override
	public int getCount() {
		return hidesRow() ? super.getCount() - 1 : super.getCount();
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public boolean moveToPosition(int position) {
		final int count = getCount();
		if (position >= count) {
			this.position = count;
			super.moveToPosition(super.getCount());
			return false;
		}
		if (position < 0) {
			this.position = -1;
			super.moveToPosition(-1);
			return false;
		}
		this.position = position;
		return super.moveToPosition(hidesRow() && position >= ignoredPosition ? position + 1 : position);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(position + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(position + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(position - 1);
	}

	@Override
	public boolean isFirst() {
		return position == 0 && getCount() != 0;
	}

	@Override
	public boolean isLast() {
		final int count = getCount();
		return position == count - 1 && count != 0;
	}

	@Override
	public boolean isBeforeFirst() {
		return getCount() == 0 || position == -1;
	}

	@Override
	public boolean isAfterLast() {
		return getCount() == 0 || position == getCount();
	}
}
