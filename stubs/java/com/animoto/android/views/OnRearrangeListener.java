/*
 * Stand-in for the DraggableGridView library's listener, which no registry serves; written from
 * its callers in this app alone.
 */
package com.animoto.android.views;

public interface OnRearrangeListener {
	/** A child was dragged from oldIndex and dropped at newIndex (positions after removal). */
	void onRearrange(int oldIndex, int newIndex);
}
