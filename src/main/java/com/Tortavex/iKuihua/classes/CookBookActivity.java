/*
 * Hosts a SchoolBullentinFragment set up for the recipe list with fromType 24 and mode 101. The
 * publish button is shown only to users of type 1 who hold menu 1017 with both MenuStatus and
 * LimitStatus equal to 1. The button opens SchoolBulletinPublicActivity with the CookBook flag
 * set.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.MyApplication;

/**
 * 食谱：SchoolBullentinFragment的食谱模式（IsMine 101），食谱管理员（1017有权限的教师）可发布
 */
public class CookBookActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cook_book_layout);
		((TextView) findViewById(R.id.tv_title)).setText("食谱");
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View publish = findViewById(R.id.title_right_tv);
		// The button starts hidden and any matching menu entry turns it on; for users whose type
		// is not 1 the menu list is not checked at all.
		publish.setVisibility(View.GONE);
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			for (MenuVO menuVO : MyApplication.menuVOs) {
				if (menuVO.getMenuID() == 1017 && menuVO.getMenuStatus() == 1 && menuVO.getLimitStatus() == 1) {
					publish.setVisibility(View.VISIBLE);
				}
			}
		}
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CookBookActivity.this, SchoolBulletinPublicActivity.class).putExtra("CookBook", true));
			}
		});
		// The NoticeVO is built locally with only its type and name set and is handed to the
		// fragment.
		NoticeVO noticeVO = new NoticeVO();
		noticeVO.setFromType("24");
		noticeVO.setGroupName("食谱");
		// The fragment is added only on first creation; after a recreate the fragment manager
		// restores the existing one, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.cook_book_content, new SchoolBullentinFragment(noticeVO, "24", null, 101)).commit();
		}
	}
}
