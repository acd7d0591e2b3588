/*
 * List adapter that shows one row per AboutMeVO, with the poster's name, a relative time, the
 * title, the comment text, an avatar and an optional thumbnail.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.AboutMeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.ViewHolder;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AboutMeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AboutMeVO> obj;
	private DbUtils db;

	public AboutMeAdapter(List<AboutMeVO> obj, Context mContext) {
		this.obj = obj;
		inflater = LayoutInflater.from(mContext);
		db=CommonUtils.getAvtarDb(mContext);
	}

	@Override
	public int getCount() {
		return obj.size();
	}

	@Override
	public Object getItem(int position) {
		return obj.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.about_me_item, null);
		AboutMeVO aboutMeVO = obj.get(position);
		TextView name_TV = ViewHolder.get(convertView, R.id.name_TV);
		TextView time_TV = ViewHolder.get(convertView, R.id.time_TV);
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView cotent_TV = ViewHolder.get(convertView, R.id.cotent_TV);
		ImageView avater_IV = ViewHolder.get(convertView, R.id.avater_IV);
		ImageView image = ViewHolder.get(convertView, R.id.image);
		image.setVisibility(View.VISIBLE);

		name_TV.setText(aboutMeVO.getTrueName());
		// AddTime is shown as "今天 HH:mm" when it falls on the current date; otherwise the day
		// distance from today picks "昨天" or "前天", and anything older shows the full yyyy-MM-dd
		// HH:mm text.
		Date date = DateUtil.str2Date(aboutMeVO.getAddTime());
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = DateUtil.date2Str(date, "yyyy-MM-dd HH:mm");
		String today= sdf.format(new Date());
		if (today.equals(DateUtil.getDay(date.getTime()))) {
			// substring(11) drops the 11-character "yyyy-MM-dd " prefix, leaving only HH:mm.
			time_TV.setText("今天 "+time.substring(11));
		} else {
			Calendar calendar = Calendar.getInstance();
			try {
				Date now = sdf.parse(today);
			// Slashes in AddTime are turned into dashes so it parses with the yyyy-MM-dd pattern;
			// if parsing throws, the time text is not set.
			String week = DateUtil.getWeekOfDay(now, sdf.parse(aboutMeVO.getAddTime().replace("/", "-")).getTime());
			if("昨天".equals(week)){
				time_TV.setText("昨天 "+time.substring(11));
			} else if("前天".equals(week)){
				time_TV.setText("前天 "+time.substring(11));
			} else{
				time_TV.setText(time.toString());
			}
			 } catch (Exception e) {
					e.printStackTrace();
				}
		}
		title.setText(aboutMeVO.getTitle());
		cotent_TV.setText(aboutMeVO.getCommentContent());
		// The avatar is resolved by user id through the avatar database opened in the constructor.
		CommonUtils.changeAvatarByByUserId(db, aboutMeVO.getURL(), aboutMeVO.getUser_ID(), avater_IV);
		// A null or empty thumbnail URL hides the image; otherwise it loads through AQuery with
		// memory and file caching, a target width of 150 and the default picture id as fallback.
		if (aboutMeVO.getThumb_Url_100() == null | "".equals(aboutMeVO.getThumb_Url_100())) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			MyApplication.AQUERY.id(image).image(aboutMeVO.getThumb_Url_100(),
					Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
			MyApplication.AQUERY.image(aboutMeVO.getThumb_Url_100());
		}
		return convertView;
	}

}
