/*
 * Stand-in for the DraggableGridView library, which no registry serves; written from its callers
 * in this app alone. Children sit in a grid of square cells; a tap reports the child's index to
 * the item-click listener; a long press, a drag and a drop on another cell move the child there
 * and report both indices to the rearrange listener.
 */
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class DraggableGridView extends ViewGroup {

	private static int scaleDP = 150;

	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private int touchedIndex = -1;
	private boolean dragging = false;
	private float downX, downY;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			dragging = touchedIndex >= 0;
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setScaleDP(int dp) {
		scaleDP = dp;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		onRearrangeListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private int cellSize() {
		return (int) (scaleDP * getResources().getDisplayMetrics().density);
	}

	private int columns() {
		return Math.max(1, getWidth() / cellSize());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cell = cellSize();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize();
		int cols = columns();
		for (int i = 0; i < getChildCount(); i++) {
			int x = (i % cols) * cell;
			int y = (i / cols) * cell;
			getChildAt(i).layout(x, y, x + cell, y + cell);
		}
	}

	/** The index of the cell under the point, or -1 past the last child. */
	private int indexAt(float x, float y) {
		int cell = cellSize();
		int col = (int) x / cell;
		if (x < 0 || y < 0 || col >= columns()) {
			return -1;
		}
		int index = (int) y / cell * columns() + col;
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchedIndex = indexAt(event.getX(), event.getY());
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				View child = getChildAt(touchedIndex);
				child.setTranslationX(event.getX() - downX);
				child.setTranslationY(event.getY() - downY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(startDrag);
			if (dragging) {
				drop(indexAt(event.getX(), event.getY()));
			} else if (touchedIndex >= 0 && onItemClickListener != null) {
				onItemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex, touchedIndex);
			}
			dragging = false;
			touchedIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (dragging) {
				drop(-1);
			}
			dragging = false;
			touchedIndex = -1;
			return true;
		}
		return false;
	}

	private void drop(int target) {
		View child = getChildAt(touchedIndex);
		child.setTranslationX(0);
		child.setTranslationY(0);
		if (target < 0 || target == touchedIndex) {
			return;
		}
		removeViewAt(touchedIndex);
		addView(child, target);
		if (onRearrangeListener != null) {
			onRearrangeListener.onRearrange(touchedIndex, target);
		}
	}
}
