package com.Tortavex.iKuihua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.HomeWorkActivity;
import com.Tortavex.iKuihua.classes.HomeWorkDetailActivity;
import com.Tortavex.iKuihua.entry.HomewokVO;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.androidquery.AQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists homework items. Each row shows a today/yesterday icon, a title built from the publish
 * date, the class name, and a dot for unread items.
 */
public class HomeworkAdapter extends BaseAdapter {
	private List<HomewokVO> homeworks;

	private Context context;
	AQuery aq;
	float width;

	public HomeworkAdapter(Context context) {
		this.context = context;
		aq = new AQuery(context);

		// The context is cast to Activity, so building this adapter from any other kind of Context
		// throws ClassCastException.
		Display d = ((Activity) context).getWindowManager()
				.getDefaultDisplay(); // 为获取屏幕宽、高
		DisplayMetrics metric = new DisplayMetrics();
		d.getMetrics(metric);
		float dpWidth = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		width = metric.widthPixels; // 屏幕宽度（像素）
	}

	public List<HomewokVO> getHomeworks() {
		return homeworks;
	}

	/**
	 * Copies into a new list, so later edits to the caller's list reach the rows only after
	 * another call here. A null argument throws from addAll.
	 */
	public void setHomeworks(List<HomewokVO> homeworks) {
		this.homeworks = new ArrayList<HomewokVO>();
		this.homeworks.clear();
		this.homeworks.addAll(homeworks);
	}

	@Override
	public int getCount() {
		// Until setHomeworks is called the list is null and the adapter reports no rows.
		return homeworks == null ? 0 : homeworks.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 视图按位置打标签，仅复用同一位置的视图
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.home_work_item, parent , false);
				holder.home_work_name = (TextView) convertView
						.findViewById(R.id.home_work_name);
				holder.home_work_time = (ImageView) convertView
						.findViewById(R.id.home_work_icon1);
				holder.home_work_class = (TextView) convertView
						.findViewById(R.id.home_work_class);
				holder.home_work_icon = (ImageView) convertView
						.findViewById(R.id.home_work_icon);
				holder.home_work_dian = (TextView) convertView
						.findViewById(R.id.home_work_dian);
				convertView.setTag(2130838327 + position, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(2130838327 + position);
		}
		final HomewokVO homework = homeworks.get(position);
		// Only the exact string "0" shows the unread dot. Any other value, including null, hides
		// it.
		if ("0".equals(homework.getIsSign())) {
			holder.home_work_dian.setVisibility(View.VISIBLE);
		} else {
			holder.home_work_dian.setVisibility(View.GONE);
		}
		holder.home_work_class.setText(homework.getClassName());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat mystyl1 = new SimpleDateFormat("yyyy-MM-dd");

		String mydate1 = sdf.format(new java.util.Date());

		// Only today and yesterday set an icon. For other dates, or when the date fails to parse,
		// the icon keeps whatever this view already had.
		try {
			if (mydate1.equals(mystyl1
					.format(sdf.parse(homework.getPublicDate())))) {
				holder.home_work_time
						.setBackgroundResource(R.drawable.icon_date_today);
			} else {
				Calendar calendar = Calendar.getInstance();
				Date date1 = sdf.parse(mydate1);
				String week = DateUtil.getWeekOfDay(date1,
						Long.parseLong(homework.getPublishTimeLog()));
				if ("昨天".equals(week)) {
					holder.home_work_time
							.setBackgroundResource(R.drawable.icon_date_yesterday);
				}
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		try {
			if (mydate1.equals(mystyl1
					.format(sdf.parse(homework.getPublicDate())))) {
				holder.home_work_name.setText("今天作业");
			} else {
				Calendar calendar = Calendar.getInstance();
				Date date1 = sdf.parse(mydate1);
				String week = DateUtil.getWeekOfDay(date1,
						Long.parseLong(homework.getPublishTimeLog()));
				if ("昨天".equals(week)) {
					holder.home_work_name.setText("昨天作业");
				} else {
					// Older items reformat publicDate from "yyyy-MM-dd" to "yyyy年MM月dd日" and
					// append "作业".
					holder.home_work_name.setText(sdf2.format(sdf.parse(homework.getPublicDate()))+"作业");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dot is hidden on this view only. The item's isSign is not changed, so a later bind
		// of the row shows the dot again while it is still "0".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.findViewById(R.id.home_work_dian).setVisibility(View.INVISIBLE);
				Intent i = new Intent();
				i.setClass(context, HomeWorkDetailActivity.class);
				i.putExtra("homeworkvo", homework);
				// While the shared popup is showing, a tap only dismisses it. The detail screen
				// opens on the next tap.
				if (HomeWorkActivity.popupWindow.isShowing()) {
					HomeWorkActivity.popupWindow.dismiss();
				} else {
					context.startActivity(i);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView home_work_name;
		ImageView home_work_icon;
		ImageView home_work_time;
		TextView home_work_class;
		TextView home_work_dian;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
