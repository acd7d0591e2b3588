/*
 * Shows departments and their members in a pull-to-refresh expandable list. This fragment never
 * loads data itself. onRefresh sends FRAGMENT_REFRESH, and a GET_DEPART_LIST broadcast carrying
 * the list replaces departVOs and redraws through setAdapter; AVATAR_UPDATE only redraws. The
 * receiver is registered in onCreateView and unregistered in onDestroyView, so it lives exactly as
 * long as the views that setAdapter touches.
 */
package com.Tortavex.iKuihua.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.DepartmentAdapter;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.view.xlistview.EXListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录“部门”页：部门及其教师，数据由MemberFragment以GET_DEPART_LIST广播送来
 */
public class DepartmentFragment extends Fragment implements EXListView.IEXListViewListener {
	private EXListView memberListView;
	private TextView no_class_text;
	private DepartmentAdapter departmentAdapter;
	/**
	 * This is the one list shared by the constructor, the receiver and the adapter. It is always
	 * refilled in place with clear and addAll, never reassigned.
	 */
	private List<DepartVO> departVOs = new ArrayList<DepartVO>();
	private View topView;
	private int type;

	public DepartmentFragment() {
	}

	/**
	 * Only type goes into the arguments. The department list and topView come from this
	 * constructor alone, so a fragment rebuilt from its arguments starts with an empty list until
	 * a GET_DEPART_LIST broadcast arrives.
	 */
	public DepartmentFragment(LinearLayout top_view, List<DepartVO> departs, int type) {
		this.topView = top_view;
		this.type = type;
		if (departs != null) {
			departVOs.addAll(departs);
		}
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.department_fragment_layout, container, false);
		no_class_text = (TextView) view.findViewById(R.id.no_class_text);
		memberListView = (EXListView) view.findViewById(R.id.member_list);
		memberListView.setDividerHeight(0);
		memberListView.setPullLoadEnable(false);
		memberListView.setPullRefreshEnable(true);
		memberListView.setXListViewListener(this);
		departmentAdapter = new DepartmentAdapter(getActivity(), topView, type);
		memberListView.setAdapter(departmentAdapter);
		// The handler toggles the group itself and returns true so the list's default click
		// handling does not toggle it a second time. The two-argument expandGroup animates the
		// expansion, which is why NewApi is suppressed.
		memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					parent.expandGroup(groupPosition, true);
				}
				return true;
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("GET_DEPART_LIST");
		filter.addAction("AVATAR_UPDATE");
		getActivity().registerReceiver(broadcastReceiver, filter);
		setAdapter();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("GET_DEPART_LIST".equals(intent.getAction())) {
				// A missing "classes" extra leaves the list empty, and setAdapter then shows
				// no_class_text.
				List<DepartVO> list = (List<DepartVO>) intent.getSerializableExtra("classes");
				departVOs.clear();
				if (list != null) {
					departVOs.addAll(list);
				}
				setAdapter();
			}
			if ("AVATAR_UPDATE".equals(intent.getAction())) {
				// Avatars changed elsewhere are redrawn by rebinding the rows; the department data
				// is left untouched.
				departmentAdapter.notifyDataSetChanged();
			}
		}
	};

	private void setAdapter() {
		// Stopping the refresh indicator first ends a pull-to-refresh as soon as data arrives. On
		// the first call from onCreateView there is nothing to stop.
		memberListView.stopRefresh();
		departmentAdapter.setClasses(departVOs);
		departmentAdapter.notifyDataSetChanged();
		// With exactly one department, group 0 is opened automatically. With two or more, every
		// group keeps its current state.
		if (departVOs.size() == 1) {
			memberListView.expandGroup(0);
		}
		no_class_text.setVisibility(departVOs.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRefresh() {
		// MemberFragment重新获取班级与部门，再以GET_DEPART_LIST送回
		getActivity().sendBroadcast(new Intent("FRAGMENT_REFRESH"));
	}

	@Override
	public void onLoadMore() {
	}
}
