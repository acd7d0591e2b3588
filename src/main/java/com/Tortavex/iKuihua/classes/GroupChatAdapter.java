/*
 * Supplies one row per GroupChatVo from the list given at construction. The list is stored, not
 * copied, so changes made to it show up after notifyDataSetChanged.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.GroupChatVo;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.androidquery.AQuery;

import java.util.List;

/**
 * The chat groups of GroupChatFragment: avatar and name. The avatar is the drawable given as
 * imageURL, or else the group's URL.
 */
public class GroupChatAdapter extends BaseAdapter {

	private List<GroupChatVo> groups;
	private LayoutInflater inflater;
	private AQuery aq;

	public GroupChatAdapter(List<GroupChatVo> groups, Context context) {
		this.groups = groups;
		this.inflater = LayoutInflater.from(context);
		this.aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Every branch below sets both the name and the avatar, so a
		// reused row never keeps the previous group's drawable.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_chat_item, parent, false);
		}
		GroupChatVo group = groups.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.group_IM);
		((TextView) convertView.findViewById(R.id.group_chat_name)).setText(group.getGroupName());
		// imageURL is a drawable id, and 0 means none. A local drawable takes priority over the
		// URL. The chat icon is used when the URL is empty, and it is also the fallback image for
		// the download.
		if (group.getImageURL() != 0) {
			avatar.setImageResource(group.getImageURL());
		} else if (StringUtil.notEmpty(group.getURL())) {
			aq.id(avatar).image(group.getURL(), true, true, 0, R.drawable.icon_manger_chat);
		} else {
			avatar.setImageResource(R.drawable.icon_manger_chat);
		}
		return convertView;
	}
}
