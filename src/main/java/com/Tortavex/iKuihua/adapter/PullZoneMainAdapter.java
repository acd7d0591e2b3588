package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import com.Tortavex.iKuihua.view.PullableListView;

/**
 * The class-zone feed of MyZoneActivity, which lists it in a PullableListView inside a
 * PullToRefreshLayout. Rows, taps and handler messages are those of ZoneMainAdapter, which keeps
 * its list only as a field it never reads, so none is passed on. time is the moment the screen
 * opened; avatars are already refreshed through the avatar database, so it is not needed here.
 */
public class PullZoneMainAdapter extends ZoneMainAdapter {

	public PullZoneMainAdapter(Context context, PullableListView listView, Handler handler, int type,
			LinearLayout mBottomView, long time) {
		super(context, null, handler, type, mBottomView);
	}

	/**
	 * Called when a row is tapped while the bottom input bar is visible.
	 */
	public interface HideSoftListener extends ZoneMainAdapter.HideSoftListener {
	}
}
