/*
 * Sets a GridView's height to cover all its rows. It counts rows at four items per row, measures
 * item views from the adapter, adds the vertical spacing between rows and writes the total into
 * the grid's layout params.
 */
package com.Tortavex.iKuihua.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ViewHeightBasedOnChildren {
	Context context;

	public ViewHeightBasedOnChildren(Context context) {
		this.context = context;
	}

	/****
	 * 传入gridView即可，
	 * 自动根据item的高度获取总的高度，不用手动设置一个固定的高度
	 *
	 * @param gridView
	 */
	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(GridView gridView) {
		// 获取gridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Rows are rounded up: 10 items give 10/4 = 2 plus one for the remainder, so 3 rows. With
		// 100 px items and 8 px spacing, the height is 300 + 2*8 = 316.
		int len = listAdapter.getCount();
		int num = len / 4;// 每行四个
		if (len % 4 > 0) {
			num = num + 1;
		}
		for (int i = 0; i < num; i++) {
			// 获取gridView的每一个item
			View listItem = listAdapter.getView(i, null, gridView);
			// 测量一下每个item的高度
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// 获取gridView item之间的高度
		int px = 0;
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				px = gridView.getVerticalSpacing();
			} else {
				px = dip2px(context, 5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// gridView 总的高度等于item的高度加上item之间行距的高度
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + Math.max(num - 1, 0) * px;
		// 更新一下界面
		gridView.setLayoutParams(params);// 这一行代码必须有
	}

	public int dip2px(Context context, float dipValue) {
		if (context == null) {
			return 0;
		}
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
		return (int) (dipValue * scale + 0.5f);
	}

}
