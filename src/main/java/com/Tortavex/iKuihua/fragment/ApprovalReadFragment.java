/*
 * Shows a list of ApprovlaPeson entries in a ListView built in code, with no layout file. The list
 * goes in through the constructor and is stored in the fragment arguments. onCreateView reads it
 * back from there, so a fragment rebuilt by the system through the empty constructor still gets
 * it.
 */
package com.Tortavex.iKuihua.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Tortavex.iKuihua.adapter.ApprovalReadListAdapter;
import com.Tortavex.iKuihua.entry.ApprovlaPeson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 批文的已阅/未阅人或承办人列表（含各人的处理意见和附件）
 */
public class ApprovalReadFragment extends Fragment {

	private List<ApprovlaPeson> persons;

	public ApprovalReadFragment() {
	}

	public ApprovalReadFragment(List<ApprovlaPeson> persons) {
		// A null list becomes an empty one, so the adapter never receives null. The cast works
		// only for a Serializable list implementation such as ArrayList; any other list throws
		// ClassCastException here.
		this.persons = persons == null ? new ArrayList<ApprovlaPeson>() : persons;
		Bundle args = new Bundle();
		args.putSerializable("persons", (Serializable) this.persons);
		setArguments(args);
	}

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		persons = (List<ApprovlaPeson>) getArguments().getSerializable("persons");
		ListView listView = new ListView(getActivity());
		// The adapter receives the full screen width in pixels as a float.
		float width = getResources().getDisplayMetrics().widthPixels;
		listView.setAdapter(new ApprovalReadListAdapter(getActivity(), persons, width));
		return listView;
	}
}
