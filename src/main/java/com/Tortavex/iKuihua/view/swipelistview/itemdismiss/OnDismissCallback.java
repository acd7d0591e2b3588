package com.Tortavex.iKuihua.view.swipelistview.itemdismiss;

import android.widget.AbsListView;

/**
 * Callback that has to be registered in order to react to dismiss events.
 * 
 */
public interface OnDismissCallback {
	
	/**
	 * This method is called after the items have been removed from the {@link android.widget.AbsListView}. You
	 * may perform additional operations.
	 *
	 * @param listView         The originating {@link android.widget.AbsListView}.
	 * @param reverseSortedPositions An array of positions (in descending order) to dismiss.
	 */
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions);

}
