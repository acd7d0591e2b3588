/*
 * Binds a list of comments into rows that show the commenter's name, the comment text and the add
 * time, plus an avatar image loaded through the shared loader from MyApplication. Rows are cached
 * per position under a view tag, and setComments supplies the list.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class CommentAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Shared holder field, reassigned on every getView call and meaningful only within that call.
	 */
	private ViewHolderChild holderChild;	
	private LayoutInflater inflater;
	private List<CommentVO> comments;
	
	public List<CommentVO> getComments() {
		return comments;
	}
	/**
	 * Does not notify the list view; callers call notifyDataSetChanged after swapping the list.
	 */
	public void setComments(List<CommentVO> comments) {
		this.comments = comments;
	}
	public CommentAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		if(comments!=null && comments.size()!=0)
		{
			return comments.size();
		}
		return 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// 以资源id加位置作为tag的key
		if (convertView != null && convertView.getTag(2130838327 + position) != null) {
			// A recycled view is reused only if it carries a holder under this position's key, a
			// fixed constant plus the position; otherwise a new row is inflated and tagged for
			// this position.
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		} else {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holderChild = new ViewHolderChild();		
			//头像
			holderChild.avator = (ImageView) convertView.findViewById(R.id.avatar);
			//姓名
			holderChild.name = (TextView) convertView.findViewById(R.id.user_name);
			//时间
			holderChild.time = (TextView) convertView.findViewById(R.id.user_time);
			//评论内容
			holderChild.commentStr = (TextView) convertView.findViewById(R.id.comment_str);
		    convertView.setTag(2130838327 + position, holderChild);
		}
		final CommentVO commentvo=comments.get(position);
		MyApplication.AQUERY.id(holderChild.avator).image("", true, true, 200, R.drawable.sunflower);
		// Name, content and time come straight from the CommentVO, and the add time is shown as
		// stored, with no formatting.
		holderChild.name.setText(commentvo.getTrueName());
		holderChild.commentStr.setText(commentvo.getCommentContent());
		holderChild.time.setText(commentvo.getAddTime());	
		return convertView;
	}
	
	class ViewHolderChild {
		ImageView avator;
		TextView name;
		TextView commentStr;
		TextView time;
	}
}
