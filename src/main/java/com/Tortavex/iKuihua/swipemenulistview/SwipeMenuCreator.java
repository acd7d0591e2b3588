package com.Tortavex.iKuihua.swipemenulistview;

/**
 * SwipeMenuCreator is used for create menu items.
 */
public interface SwipeMenuCreator {

    /**
     * Implementations add their items to the given menu.
     */
    void create(SwipeMenu menu);
}
