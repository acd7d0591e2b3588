/*
 * Binds a list of VotingVo records to voting_list_item rows, reusing each row's child views
 * through a ViewHolder stored as the view's tag. Each getView call first resets the status labels,
 * then sets the ended or in-progress state from isEnd and isSign. It shows or hides the vote
 * counts by the user type held in MyApplication.USER_INFO, loads the row image through the db
 * returned by CommonUtils.getAvtarDb, and formats createTimelog relative to today. getCount treats
 * a null list as empty.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.VotingVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VotingAdapter extends BaseAdapter {
	private List<VotingVo> votingVos;
	private Context context;
	private LayoutInflater mInflater;
	private DbUtils db;
	/**
	 * The db handle is fetched once per adapter and then passed to changeAvatarByByUserUrl for
	 * every row.
	 */
	public VotingAdapter(List<VotingVo> votingVos, Context context) {
		this.context=context;
		mInflater = LayoutInflater.from(context);
		this.votingVos = votingVos;
		db=CommonUtils.getAvtarDb(context);
	}

	public List<VotingVo> getVotingVos() {
		return votingVos;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the list redraws only
	 * when the caller triggers it.
	 */
	public void setVotingVos(List<VotingVo> votingVos) {
		this.votingVos = votingVos;
	}

	@Override
	public int getCount() {

		return votingVos == null ? 0 : votingVos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the record when
		// the list changes.
		return position;
	}

	private boolean istoday = true;
	private boolean isyesToday = true;
	private boolean isWeek = true;
	private boolean isAgo = true;

	@Override
	public View getView(final int postion, View converView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated with attachToRoot false and its child lookups cached in the
		// holder. A recycled row keeps the previous item's values, so every field below has to be
		// set again for each position.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(
					R.layout.voting_list_item,
					parent, false);
			holder.have_voting = (TextView) converView.findViewById(R.id.have_voting);
			
			holder.recent_item_msgUnReadNum=(TextView) converView.findViewById
					(R.id.recent_item_msgUnReadNum);
			holder.have_not_voting = (TextView) converView.findViewById(R.id.have_not_voting);
			holder.line_view=converView.findViewById(R.id.line_view);
			holder.voting_name = (TextView) converView.findViewById(R.id.voting_name);
			holder.time = (TextView) converView
					.findViewById(R.id.voting_time);
			holder.voting_theme = (MyTextView) converView
					.findViewById(R.id.voting_theme);
			holder.voting_img = (ImageView)converView.findViewById(R.id.voting_img);
			holder.is_end=(TextView)converView.findViewById(R.id.is_end);
			holder.have_to_read=(TextView)converView.findViewById(R.id.have_to_read)
					;
			converView.setTag(holder);

		} else {
			holder = (ViewHolder) converView.getTag();
		}
		VotingVo voting=votingVos.get(postion);
		// Defaults are written first so that no label from a recycled row carries over. An
		// in-progress item whose isSign is not "1" shows "立即参与" only because it is set here.
		holder.is_end.setBackgroundResource(R.drawable.bg_time_tag);
		holder.have_to_read.setText("立即参与   ");
		holder.is_end.setText("已结束");
		// isEnd must be exactly "1" to count as ended; any other value, null included, takes the
		// in-progress branch.
		if("1".equals(voting.getIsEnd())){
			holder.is_end.setBackgroundResource(R.drawable.bg_time_tag);
			holder.is_end.setText("已结束");
			holder.have_to_read.setText("查看   ");
		}else{
			holder.is_end.setBackgroundResource(R.drawable.bg_time_tag2);
			holder.is_end.setText("进行中");
			if("1".equals(voting.getIsSign())){
				holder.have_to_read.setText("已参与   ");
			}
		}

		// userType "1" shows the counts and divider, and "2" hides them. Any other value leaves
		// whatever visibility the recycled row had.
		if("1".equals(MyApplication.USER_INFO.getUserType())){
			holder.have_voting.setVisibility(View.VISIBLE);
			holder.have_not_voting.setVisibility(View.VISIBLE);
			holder.line_view.setVisibility(View.VISIBLE);
		}
		if("2".equals(MyApplication.USER_INFO.getUserType())){
			holder.have_voting.setVisibility(View.GONE);
			holder.have_not_voting.setVisibility(View.GONE);
			holder.line_view.setVisibility(View.GONE);
		}
		CommonUtils.changeAvatarByByUserUrl(db, voting.getURL(), holder.voting_img);
		holder.have_voting.setText("  已投票 [" + voting.getDone() + "]");
		holder.have_not_voting.setText("  未投票 [" + voting.getNone() + "]");
		holder.voting_name.setText(voting.getTrueName());
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
		// today is in yyyy-MM-dd form, so it is compared with the first ten characters of the
		// formatted timestamp, and substring(11) keeps only the text after the date part.
		String today = sdf1.format(new Date());
		// A null or non-numeric createTimelog is caught here, and the time view is left empty.
		holder.time.setText("");
		try
		{
			if(today.equals(DateUtil.timestampt2Date(Long.parseLong(voting.getCreateTimelog())).toString().subSequence(0,10))){
				holder.time.setText("今天 "+DateUtil.timestampt2Date(Long.valueOf(Long
						.parseLong(voting.getCreateTimelog()))).substring(11));
			}else {
				Calendar.getInstance();
				Date currentDate = sdf1.parse(today);
				// currentDate is parsed back from the date-only string, so it has no time part.
				// getWeekOfDay measures the timestamp against that start of day.
				String week = DateUtil.getWeekOfDay(currentDate,Long.parseLong(voting.getCreateTimelog()));
				if("昨天".equals(week)){
					holder.time.setText("昨天 "+DateUtil.timestampt2Date(Long.valueOf(Long
							.parseLong(voting.getCreateTimelog()))).substring(11));
				}else{
					if(DateUtil.isSameDate(today,DateUtil.timestampt2Date(Long.parseLong(voting.getCreateTimelog())))){
						holder.time.setText(DateUtil.timestampt2Date(Long.valueOf(Long
								.parseLong(voting.getCreateTimelog()))).toString());
					}else{
						holder.time.setText(DateUtil.timestampt2Date(Long.valueOf(Long
								.parseLong(voting.getCreateTimelog()))).toString());
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// The unread badge starts hidden and is shown only when isSign is non-empty and exactly
		// "0".
		holder.recent_item_msgUnReadNum.setVisibility(View.GONE);
		if(StringUtil.notEmpty(voting.getIsSign())){
			if("0".equals(voting.getIsSign())) {
				holder.recent_item_msgUnReadNum.setVisibility(View.VISIBLE);
			}else{
				holder.recent_item_msgUnReadNum.setVisibility(View.GONE);
			}
		}
		// The title goes through MyTextView's setSpanText rather than a plain setText.
		holder.voting_theme.setSpanText(voting.getTitle());


		return converView;
	}

	public final class ViewHolder {
		public TextView voting_name;
		public ImageView voting_img;
		public TextView time;
		public MyTextView voting_theme;
		public Button moreBtn;
		public Button delBtn;
		private TextView have_voting;
		public TextView recent_item_msgUnReadNum;
		private TextView have_not_voting;
		public View line_view;
		public TextView is_end;
		public TextView have_to_read;

	}

}
