/*
 * Lists readers with avatar and name. In homework mode each row also shows a review-status label
 * and opens a follow-up screen when tapped. readList drives the rows. It starts empty and is
 * replaced through setReadList. readStudent is read by the same position only on a tap, so both
 * lists need the same order and length. setHomewokDetailVO needs to be called before a reviewed
 * row is tapped, or the detail screen receives null.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.HomeworkParentDetailActivity;
import com.Tortavex.iKuihua.classes.HomeworkTeacherEvaluateActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.HomewokDetailVO;
import com.Tortavex.iKuihua.entry.Read;
import com.Tortavex.iKuihua.entry.WorkSubmitVo;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadListAdapter extends BaseAdapter {

	private List<Read> readList = new ArrayList<Read>();
	/**
	 * Set only by the second constructor. With the first constructor fromHomework stays false, so
	 * this list is never read.
	 */
	private List<WorkSubmitVo> readStudent;
	private Context context;
	/**
	 * Fixed at construction, so every row of one adapter shares the same label visibility and
	 * click behaviour.
	 */
	private boolean fromHomework = false;
	private HomewokDetailVO homewokDetailVO;

	public HomewokDetailVO getHomewokDetailVO() {
		return homewokDetailVO;
	}

	public void setHomewokDetailVO(HomewokDetailVO homewokDetailVO) {
		this.homewokDetailVO = homewokDetailVO;
	}

	public ReadListAdapter(Context context) {
		this.context = context;
	}

	public ReadListAdapter(Context context, boolean fromHomework,
			List<WorkSubmitVo> readStudent) {
		this.context = context;
		this.fromHomework = fromHomework;
		this.readStudent = readStudent;
	}

	public List<Read> getReadList() {
		return readList;
	}

	public void setReadList(List<Read> readList) {
		this.readList = readList;
	}

	@Override
	public int getCount() {
		return readList.size();
	}

	@Override
	public Object getItem(int position) {
		return readList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. Child views are then fetched
		// through ViewHolder.get on every bind.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.read_list_item, null);
		TextView name = (TextView) ViewHolder.get(convertView, R.id.read_name);
		ImageView avatar = (ImageView) ViewHolder.get(convertView,
				R.id.read_avatar);

		TextView next = (TextView) ViewHolder.get(convertView, R.id.next);
		if (fromHomework) {
			next.setVisibility(View.VISIBLE);
		}
		// Status "1" shows 未评 and "2" shows 已评. Any other status clears the label text.
		if ("1".equals(readList.get(position).getStatus())) {
			next.setText("未评");
		} else if ("2".equals(readList.get(position).getStatus())) {
			next.setText("已评");
		} else {
			next.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Outside homework mode, or with a status other than "1" or "2", a tap does
				// nothing.
				if (fromHomework) {
					if ("1".equals(readList.get(position).getStatus())) {
						Intent homework_detail_intent = new Intent(context,
								HomeworkTeacherEvaluateActivity.class);
						// The cast to Serializable fails with ClassCastException at tap time if
						// the WorkSubmitVo instance does not implement it.
						homework_detail_intent.putExtra("workSubmitVo",
								(Serializable) readStudent.get(position));
						context.startActivity(homework_detail_intent);
					}
					if ("2".equals(readList.get(position).getStatus())) {
						Intent homework_detail_intent = new Intent(context,
								HomeworkParentDetailActivity.class);
						homework_detail_intent.putExtra("workSubmitVo",
								(Serializable) readStudent.get(position));
						// Only the reviewed-status screen also receives the homework detail, which
						// is null if no setter call came first.
						homework_detail_intent.putExtra("homewokDetailVO",
								homewokDetailVO);
						context.startActivity(homework_detail_intent);
					}
				}

			}
		});
		// Loads the avatar from the row's URL with the two Constant cache flags, a width of 150
		// and Constant.defStuPicId.
		MyApplication.AQUERY.id(avatar).image(readList.get(position)
				.getURL(), Constant.MEMCACHE, Constant.FILECACHE, 150,
				Constant.defStuPicId);
		name.setText(readList.get(position).getTrueName());
		return convertView;
	}

}
