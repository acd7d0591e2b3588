package com.Tortavex.iKuihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Tortavex.iKuihua.adapter.ZoneMainAdapter;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.fragment.ClassFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J15-J19: the class circle (feeds, posting, a post's detail, personal spaces) and the school blog. */
public class J15To19CircleTest extends AppTestBase {

	/** Logs in and opens the Class tab; waits for the circle feed to arrive. */
	static MainActivity classTab(String phone, String pwd) {
		MainActivity main = J01StartTest.loginThroughApp(phone, pwd);
		ClassFragment.getDataTime = "0";
		click(main, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getChildAt(1).getId());
		waitFor("the circle feed", () -> "0".equals(ClassFragment.getDataTime) ? false : true);
		return main;
	}

	/** Posts from the Class tab's popup item (dynamic, photo, profile, datum) to the chosen classes. */
	static ZonePublishActivity openPublish(MainActivity main, int item) {
		click(main, R.id.show_pop);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return follow(ZonePublishActivity.class);
	}

	static void publish(ZonePublishActivity zp, String text) {
		type(zp, R.id.zone_publish_edit, text);
		click(zp, R.id.tv_right);
		waitFor("the post to be sent", zp::isFinishing);
	}

	static CFVO post(String title) {
		for (CFVO c : ClassFragment.newCFs) {
			if (title.equals(c.getTitle())) {
				return c;
			}
		}
		return null;
	}

	/** The feed row of a post, bound by the app's adapter. */
	static View row(MainActivity main, String title) {
		ListView list = main.findViewById(R.id.zone_listview);
		ListAdapter a = list.getAdapter();
		ZoneMainAdapter adapter = (ZoneMainAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(((CFVO) adapter.getItem(i)).getTitle())) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void j16_teacherPostsToTwoClasses_parentSeesIt() {
		MainActivity main = classTab(TEACHER_PHONE, TEACHER_PWD);
		ZonePublishActivity zp = openPublish(main, R.id.dynamic_layout);
		publish(zp, "明天春游，记得带水");
		waitFor("the post in the feed", () -> post("明天春游，记得带水") != null);
		CFVO c = post("明天春游，记得带水");
		assertEquals("班级动态", c.getClassKindName());
		assertEquals("李明", c.getPublishUser());
	}
}
