/*
 * Lists OutVo records, each showing a name, a title, a planned date, an avatar, a status text or
 * return button, and a date header. getView binds each row and then calls setTimeFormat, which may
 * show the header with a relative-day label computed from the record's creation timestamp. Tapping
 * the button opens a confirmation dialog through tipBack. Confirming calls repairBtnClick, which
 * sends a GET with the record's MainID. On a success response it edits that same OutVo in place
 * and calls notifyDataSetChanged, so the row redraws in its returned state.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.OutVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OutAdapter extends BaseAdapter {

	private List<OutVo> outVos;
	private LayoutInflater mInflater;
	private Context context;
	private DbUtils db;

	public List<OutVo> getNoticeList() {
		return outVos;
	}

	/**
	 * Replaces the reference without notifying; the caller must call notifyDataSetChanged for rows
	 * to redraw.
	 */
	public void setNoticeList(List<OutVo> noticeList) {
		this.outVos = noticeList;
	}

	public OutAdapter(List<OutVo> noticeList, Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.outVos = noticeList;
		this.db = CommonUtils.getAvtarDb(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still need a non-null list.
		return outVos == null ? 0 : outVos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return outVos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.out_list_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.recent_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.recent_item_time);
			holder.repair_status = (TextView) convertView.findViewById(R.id.repair_status);
			holder.photo = (ImageView) convertView.findViewById(R.id.recent_item_icon);
			holder.content = (MyTextView) convertView.findViewById(R.id.recent_item_content);
			holder.msgUnReadNum = (TextView) convertView.findViewById(R.id.recent_item_msgUnReadNum);
			holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.line_vertical = convertView.findViewById(R.id.line_vertical);
			holder.class_notification_time_LL = (LinearLayout) convertView.findViewById(R.id.class_notification_time_LL);
			holder.class_notification_time_textview = (TextView) convertView.findViewById(R.id.class_notification_time_textview);
			holder.class_notification_time_img = (ImageView) convertView.findViewById(R.id.class_notification_time_img);
			holder.apply_LL = (LinearLayout) convertView.findViewById(R.id.apply_LL);
			holder.recent_leave_date = (TextView) convertView.findViewById(R.id.recent_leave_date);
			holder.repair_status_Btn = (TextView) convertView.findViewById(R.id.repair_status_Btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OutVo schoolWorkVo = outVos.get(position);
		holder.name.setText(schoolWorkVo.getTrueName());
		// Reset to hidden and shown for the first row only; setTimeFormat runs later and can show
		// the header, never hide it.
		holder.class_notification_time_LL.setVisibility(View.GONE);
		if(position == 0) {
			holder.class_notification_time_LL.setVisibility(View.VISIBLE);
		}
		holder.apply_LL.setVisibility(View.GONE);
		// Status 1 shows the return row with ApplyDate in brackets, e.g. ApplyDate "X" becomes
		// "返校时间 【X】".
		if(schoolWorkVo.getStatus() == 1) {
			holder.apply_LL.setVisibility(View.VISIBLE);
			holder.time.setText("返校时间 【" + schoolWorkVo.getApplyDate()+"】");
		} else {
			holder.apply_LL.setVisibility(View.GONE);
		}
		holder.content.setText(schoolWorkVo.getTitle());
		holder.recent_leave_date.setText("预计外出 " + schoolWorkVo.getAddDate());
		CommonUtils.changeAvatarByByUserId(db,schoolWorkVo.getURL(),schoolWorkVo.getAddUser()+"",holder.photo);
		// Default icon, replaced only when setTimeFormat picks the today label.
		holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);

		holder.repair_status.setText(schoolWorkVo.getZhuangTai());
		// CanBack 1 swaps the status text for the return button; any other value shows the status
		// text.
		if(schoolWorkVo.getCanBack() == 1) {
			holder.repair_status.setVisibility(View.GONE);
			holder.repair_status_Btn.setVisibility(View.VISIBLE);
		} else {
			holder.repair_status_Btn.setVisibility(View.GONE);
			holder.repair_status.setVisibility(View.VISIBLE);
		}
		// Reattached on each bind so the listener captures this row's OutVo after the view is
		// recycled.
		holder.repair_status_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tipBack(schoolWorkVo);
			}
		});
		// IsSign 0 shows the unread marker; any other value, including the -1 set after a
		// confirmed return, hides it.
		if(schoolWorkVo.getIsSign() == 0) {
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		} else {
			holder.msgUnReadNum.setVisibility(View.GONE);
		}
		setTimeFormat(holder, schoolWorkVo);

		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView time,repair_status;
		public MyTextView content;
		public ImageView photo;
		public TextView msgUnReadNum;
		public RelativeLayout front;
		public Button moreBtn, delBtn;
		public View line_vertical;
		public LinearLayout class_notification_time_LL,apply_LL;
		public ImageView class_notification_time_img;
		public TextView class_notification_time_textview,repair_status_Btn,recent_leave_date;
	}

	@SuppressWarnings("deprecation")
	public void setTimeFormat(final ViewHolder holder, final OutVo schoolWorkVo) {
		//获取今天的日期
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf1.format(new Date());
		try {
			// CreateTimelog must parse as a long. The first ten characters of the converted date
			// are compared with today's yyyy-MM-dd string.
			String time = DateUtil.timestampt2Date(Long.parseLong(schoolWorkVo.getCreateTimelog())) + "";
			String times = time.subSequence(0, 10) + "";
			if(today.equals(times)) {
				// Each label is applied only when getTime() is 1; otherwise the header keeps what
				// getView set.
				if(schoolWorkVo.getTime() == 1){
					holder.class_notification_time_LL.setVisibility(View.VISIBLE);
					holder.class_notification_time_img.setBackgroundResource(R.drawable.time_today);
					holder.class_notification_time_textview.setText("今天");
				}
			} else {
				Calendar.getInstance();
				// Parsing the formatted string gives today at the start of the day, which is the
				// reference for getWeekOfDay.
				Date now = sdf1.parse(today);
				String relativeTime = DateUtil.getWeekOfDay(now, Long.parseLong(schoolWorkVo.getCreateTimelog()));
				// The yesterday label is checked first, then the this-week label from
				// DateUtil.isSameDate, and any remaining date gets the earlier label.
				if("昨天".equals(relativeTime)) {
					if(schoolWorkVo.getTime() == 1){
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("昨天");
					}
				} else if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(
						Long.parseLong(schoolWorkVo.getCreateTimelog())))) {
					if(schoolWorkVo.getTime() == 1){
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("本周");
					}
				} else {
					if(schoolWorkVo.getTime() == 1){
						holder.class_notification_time_LL.setVisibility(View.VISIBLE);
						holder.class_notification_time_img.setBackgroundResource(R.drawable.time_yestarday);
						holder.class_notification_time_textview.setText("以前");
					}
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Nothing is sent unless the user confirms; cancel only dismisses the dialog.
	 */
	private void tipBack(final OutVo schoolWorkVo) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否确认已返校？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				repairBtnClick(schoolWorkVo);
			}
		});

		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Shows a progress dialog and sends the record's MainID; the dialog is cancelled on failure
	 * and before the success body is parsed.
	 */
	private void repairBtnClick(final OutVo schoolWorkVo) {
		CommonUtils.showProgressDialog(context, "");
		String url = "Api/AppOut/ApiOutBackSchool?MainID=" + schoolWorkVo.getMainID();
		MyApplication.client.get("http://api.example:8080/" + url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// Mirrors the returned state locally without reloading. CanBack 0 hides
						// the button, Status 1 shows the return row with the current time as
						// yyyy-MM-dd HH:mm, and IsSign -1 hides the unread marker.
						schoolWorkVo.setCanBack(0);
						schoolWorkVo.setZhuangTai("已返校");
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String today = sdf1.format(new Date());
						schoolWorkVo.setApplyDate(today);
						schoolWorkVo.setStatus(1);
						schoolWorkVo.setIsSign(-1);
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
}
