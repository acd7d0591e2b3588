/*
 * Fills the inherited read/unread screen from two student lists carried in the intent. loadReads
 * sets the title and tab labels, converts each list into Read items with toReads, and passes the
 * read list before the unread one to showReads.
 */
package com.Tortavex.iKuihua.classes;

import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.Read;
import com.Tortavex.iKuihua.entry.StudentVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业的已读/未读学生：名单由作业详情带来（readList、unReadList），read 选已读页
 */
public class HomeWorkReadFeedbackActivity extends ReadFeedbackActivity {

	@Override
	protected void loadReads() {
		((TextView) findViewById(R.id.tv_title)).setText("阅读情况");
		((TextView) findViewById(R.id.department_tv)).setText("未读");
		((TextView) findViewById(R.id.parent_tv)).setText("已读");
		showReads(toReads("readList"), toReads("unReadList"));
	}

	@SuppressWarnings("unchecked")
	private List<Read> toReads(String extra) {
		List<Read> reads = new ArrayList<Read>();
		List<StudentVO> students = (List<StudentVO>) getIntent().getSerializableExtra(extra);
		// A missing extra gives an empty list instead of failing.
		if (students != null) {
			for (StudentVO s : students) {
				Read read = new Read();
				read.setTrueName(s.getTrueName());
				// 没有头像时用学生默认头像（同作业完成情况）
				read.setURL(s.getURL() == null || s.getURL().length() == 0 ? "http://homework.example:8080/Assets/img/student.png" : s.getURL());
				// The student's SID is used as the user id of the Read.
				read.setUserID(s.getSID());
				reads.add(read);
			}
		}
		return reads;
	}
}
