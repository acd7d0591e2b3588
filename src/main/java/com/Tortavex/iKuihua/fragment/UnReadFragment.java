/*
 * Reuses ReadFragment's list and empty view but builds its ReadListAdapter from fromHomework, the
 * homework detail and readStudent. A later detail update is passed on to the adapter once it
 * exists.
 */
package com.Tortavex.iKuihua.fragment;

import com.Tortavex.iKuihua.adapter.ReadListAdapter;
import com.Tortavex.iKuihua.entry.HomewokDetailVO;
import com.Tortavex.iKuihua.entry.WorkSubmitVo;

import java.util.List;

/**
 * 未读（未投票）名单；作业完成情况里是已提交的学生，点击去评价或看评价
 */
public class UnReadFragment extends ReadFragment {

	private boolean fromHomework;
	private HomewokDetailVO homewokDetailVO;
	private List<WorkSubmitVo> readStudent;

	public UnReadFragment() {
	}

	public UnReadFragment(boolean fromHomework, HomewokDetailVO homewokDetailVO, List<WorkSubmitVo> readStudent) {
		this.fromHomework = fromHomework;
		this.homewokDetailVO = homewokDetailVO;
		this.readStudent = readStudent;
	}

	public void setHomewokDetailVO(HomewokDetailVO homewokDetailVO) {
		this.homewokDetailVO = homewokDetailVO;
		// Before the view exists, the detail is only stored, and createAdapter hands it to the new
		// adapter.
		if (adapter != null) {
			adapter.setHomewokDetailVO(homewokDetailVO);
		}
	}

	@Override
	protected ReadListAdapter createAdapter() {
		// This uses the constructor's values. A fragment built through the empty constructor
		// passes false and nulls.
		ReadListAdapter readListAdapter = new ReadListAdapter(getActivity(), fromHomework, readStudent);
		readListAdapter.setHomewokDetailVO(homewokDetailVO);
		return readListAdapter;
	}
}
