package com.Tortavex.iKuihua.view;

/**
 * Each direction is answered separately, so a view may allow just one.
 */
public interface Pullable {
    /**
     * 判断是否可以下拉，如果不需要下拉功能可以直接return false
     * return true if the view can be pulled down, false otherwise 
     */
    boolean canPullDown();
    
    /**
     * 判断是否可以上拉，如果不需要上拉功能可以直接return false
     * return true if the view can be pulled up, false otherwise
     */
    boolean canPullUp();
}
