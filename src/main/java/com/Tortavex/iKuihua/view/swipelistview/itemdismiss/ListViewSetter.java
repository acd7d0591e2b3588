package com.Tortavex.iKuihua.view.swipelistview.itemdismiss;

import android.widget.AbsListView;

/**
 * Typically an ItemDismiss only needs an AbsListView. However, when it comes dealing with AbsListViews that involve
 * insertion of additional items, a suitable decorator has to be provided.
 * <p/>
 * The default implementation makes use of {@link AbsListView}.
 * 
 */
public interface ListViewSetter {
	/**
	 * Method is invoked when the item dismiss handler is attached
	 * to an {@link AbsListView} or detached.
	 *
	 * @param absListView the list view being set
	 */
	public void setAbsListView(AbsListView absListView);
}
