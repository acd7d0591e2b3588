package com.Tortavex.iKuihua.view.swipelistview;

/**
 * Common interface for all events in lists
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     *
     * @param position       Position of opened item
     * @param toRight        If open to right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     *
     * @param position      Position of closed item
     * @param fromRight     If close from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when open animation will start
     *
     * @param position       Position of item which will be opened
     * @param action         Current action SwipeListView
     * @param right          If open to right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when close animation will start
     *
     * @param position      Position of item which will be closed
     * @param right         If close from right
     */
    void onStartClose(int position, boolean right);
    /**
     * Called when click frontView
     *
     * @param position      Position of item clicked
     */
    void onClickFrontView(int position);
    
    /**
     * Called when click backView
     *
     * @param position      position of backview
     */
    void onClickBackView(int position);

    /**
     * Called when dismiss item
     *
     * @param reverseSortedPositions        Items IDs dismissed
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when item begin to be move
     *
     * @param position      Position of item moving
     * @param x             x patting
     */
    void onMove(int position, float x);

    
    /**
     * Called when prepare to change swipe mode
     *
     * @param position      Position of item
     */
    int onChangeSwipeMode(int position);
    
    /**
     * Called when the list changed
     */
    void onListChanged();
}
