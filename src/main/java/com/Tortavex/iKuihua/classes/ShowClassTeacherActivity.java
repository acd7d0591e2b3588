/*
 * Shows a read-only member list for one class. It reads the type, title, className and a
 * serialized list from the starting intent. Each teacher, parent or student object becomes a
 * ContactVO row, and the rows go to OrderByAttributeAdapter together with the app's shared
 * preferences and the raw type. The screen keeps no state of its own after onCreate; everything it
 * shows comes from the intent.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.OrderByAttributeAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员列表（只读）：type 1 教师，2 家长，3 学生；title 可替换标题
 */
public class ShowClassTeacherActivity extends UMBaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mange_class_teacher);
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		int type = getIntent().getIntExtra("type", 1);
		String title = getIntent().getStringExtra("title");
		String className = getIntent().getStringExtra("className");
		// Index 0 is an unused placeholder so type can index the array directly. A type outside
		// 1..3 gives an empty kind: for example, type 5 titles the screen with just the class
		// name, while the adapter still receives 5.
		String[] kinds = { "", "教师", "家长", "学生" };
		String kind = type >= 1 && type <= 3 ? kinds[type] : "";
		TextView tv_title = (TextView) getView(R.id.tv_title);
		// A non-empty title extra wins. Otherwise the class name (empty if missing) is followed by
		// the kind, so className 初一(2)班 with type 2 gives 初一(2)班家长.
		tv_title.setText(title != null && !"".equals(title) ? title
				: (className == null ? "" : className) + kind);

		List<?> list = (List<?>) getIntent().getSerializableExtra("list");
		List<ContactVO> contacts = new ArrayList<ContactVO>();
		if (list != null) {
			for (Object obj : list) {
				ContactVO contactVO = new ContactVO();
				if (obj instanceof TeacherVO) {
					TeacherVO teacherVO = (TeacherVO) obj;
					contactVO.setName(teacherVO.getTrueName());
					contactVO.setPhoneNumber(teacherVO.getUserName());
					contactVO.setUrl(teacherVO.getURL());
					contactVO.setIsInitialize(teacherVO.getIsInitialize());
				} else if (obj instanceof ParentVO) {
					ParentVO parentVO = (ParentVO) obj;
					// Parents are labelled by getRela, not by their TrueName.
					contactVO.setName(parentVO.getRela());
					contactVO.setPhoneNumber(parentVO.getUserName());
					contactVO.setUrl(parentVO.getURL());
					contactVO.setIsInitialize(parentVO.getIsInitialize());
				} else if (obj instanceof StudentVO) {
					StudentVO studentVO = (StudentVO) obj;
					contactVO.setName(studentVO.getSName());
					// For students the phone slot carries the number of linked parents as text, so
					// a student with two parents shows 2 and one without a parent list shows 0.
					contactVO.setPhoneNumber((studentVO.getParent() == null ? 0 : studentVO.getParent().size()) + "");
					contactVO.setUrl(studentVO.getURL());
					contactVO.setIsInitialize(studentVO.getIsInitialize());
				} else {
					// Objects of any other type are skipped before a position is assigned, so
					// positions stay consecutive over the rows actually added.
					continue;
				}
				// A missing user name becomes an empty string, so every row that reaches the
				// adapter has a non-null phone number.
				if (contactVO.getPhoneNumber() == null) {
					contactVO.setPhoneNumber("");
				}
				// 第一行显示分组名
				contactVO.setPosition(contacts.size());
				// Every row gets the same kind label, because the whole list is built for one
				// type.
				contactVO.setType(kind);
				contacts.add(contactVO);
			}
		}
		TextView no_data = (TextView) getView(R.id.no_data_text);
		// An absent or empty list, or one holding only unknown types, shows the no-data text
		// instead of rows.
		no_data.setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) getView(R.id.member_listview);
		listView.setAdapter(new OrderByAttributeAdapter(this, contacts, getSharedPreferences(Constant.PREFS_NAME, 0), type));
	}
}
