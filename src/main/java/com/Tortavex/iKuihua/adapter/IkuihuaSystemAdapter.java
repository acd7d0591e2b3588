package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.MyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lists system notices with sender image, title, a relative time label, intro text, read count and
 * an unread badge.
 */
public class IkuihuaSystemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NoticeVO> noticeList;
	private Context context;
	private ImageLoader imageLoader;

	public List<NoticeVO> getNoticeList() {
		return noticeList;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so the caller's edits show after
	 * notifyDataSetChanged.
	 */
	public void setNoticeList(List<NoticeVO> myFriendList) {
		this.noticeList = myFriendList;
	}

	public IkuihuaSystemAdapter(List<NoticeVO> NoticeList, Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.noticeList = NoticeList;
		this.imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ikuihua_system_list_item,
					parent, false);
			holder.title_time = (TextView) convertView
					.findViewById(R.id.title_time);
			holder.name = (TextView) convertView
					.findViewById(R.id.system_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.system_item_time);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.system_item_img);
			holder.img_text = (TextView)convertView.findViewById(R.id.system_item_img_text);
			holder.content = (MyTextView) convertView
					.findViewById(R.id.system_item_content);
			holder.msgUnReadNum = (TextView) convertView
					.findViewById(R.id.system_item_msgUnReadNum);
			holder.readed = (TextView) convertView
					.findViewById(R.id.system_readed);
			holder.detail = (TextView) convertView
					.findViewById(R.id.system_item_next);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NoticeVO noticeVO = noticeList.get(position);
		holder.title_time.setText(noticeVO.getAddDate());
		// Only an exactly empty title falls back to the sender's name. A null title is passed to
		// setText unchanged.
		if("".equals(noticeVO.getTitle())){
			holder.name.setText(noticeVO.getTrueName());
		}else{
			holder.name.setText(noticeVO.getTitle());
		}
		ImageView pView = holder.photo;
		// The timelog query value is part of the image URL, so a new MainActivity.getDataTime
		// makes the cache treat every image as a new URL.
		MyApplication.AQUERY.id(pView).image(noticeVO.getImgurl()+"?timelog="+MainActivity.getDataTime, Constant.MEMCACHE, Constant.FILECACHE, -1,Constant.defPicId);
		
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String mydate1 = sdf1.format(new java.util.Date());
		try {
			// Assumes timestampt2Date returns text that starts with "yyyy-MM-dd" and has the time
			// from index 11 on. For "yyyy-MM-dd HH:mm" the label becomes "今天 HH:mm".
			if (mydate1.equals(DateUtil.timestampt2Date(
					Long.parseLong(noticeVO.getCreateTimelog())).toString()
					.subSequence(0, 10))) {
				holder.time.setText("今天 "+DateUtil.timestampt2Date(
						Long.parseLong(noticeVO.getCreateTimelog()))
						.substring(11));
			} else {
				Calendar calendar = Calendar.getInstance();
				Date date1 = sdf1.parse(mydate1);
				String week = DateUtil.getWeekOfDay(date1,
						Long.parseLong(noticeVO.getCreateTimelog()));
				if ("昨天".equals(week)) {
					holder.time.setText("昨天 "+DateUtil.timestampt2Date(
							Long.parseLong(noticeVO.getCreateTimelog()))
							.substring(11));
				} else if ("前天".equals(week)) {
					holder.time.setText("前天 "+DateUtil.timestampt2Date(
							Long.parseLong(noticeVO.getCreateTimelog()))
							.substring(11));
				} else {
					holder.time.setText(DateUtil.timestampt2Date(
							Long.parseLong(noticeVO.getCreateTimelog())).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		
		holder.content.setSpanText(noticeVO.getSContent());
		// Only an exactly empty intro hides the text view. It is shown again on the next non-empty
		// item because views are recycled.
		if ("".equals(noticeVO.getIntro())) {
			holder.img_text.setVisibility(View.GONE);
		} else {
			holder.img_text.setVisibility(View.VISIBLE);
			holder.img_text.setText(noticeVO.getIntro());
		}
		holder.readed.setText("已阅读[" + noticeVO.getNum() + "]");
		// Only "-1" and "0" change the badge. Any other value keeps the visibility from the
		// previous bind of this view.
		if ("-1".equals(noticeVO.getIsSign())) {
			holder.msgUnReadNum.setVisibility(View.GONE);
		} else if ("0".equals(noticeVO.getIsSign())) {
			holder.msgUnReadNum.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public RelativeLayout front;
		public TextView name;
		public MyTextView content;
		public ImageView photo;
		public TextView msgUnReadNum;
		public TextView time;
		public TextView readed;
		public TextView detail;
		public TextView title_time;
		public TextView img_text;
	}
}
