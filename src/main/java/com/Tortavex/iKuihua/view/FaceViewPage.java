/*
 * Builds the face panel of a comment bar inside the given root view and edits the given EditText
 * from it. initFacePage must run before the panel is used. It takes the face map's keys, fills the
 * pager with one seven-column grid per page, binds the circle indicator and hides the panel. A
 * grid click either inserts the chosen key as an image at the cursor or, for the last cell,
 * deletes backwards, removing a whole known key at once. The outer MyViewPager only decides
 * whether paging through faces keeps the outer pager from taking the swipe.
 */
package com.Tortavex.iKuihua.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.FaceAdapter;
import com.Tortavex.iKuihua.adapter.FacePageAdeapter;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.pageIndicator.CirclePageIndicator;

/**
 * 评论栏的表情面板：在root里的face_ll中建表情页，点表情把它的"[key]"插入输入框，
 * 每页最后一格是删除键
 */
public class FaceViewPage {
	private EditText mEditText;
	private View mRoot;
	private MyViewPager mViewPager;
	private View mFaceRoot;
	public ViewPager mFaceViewPager;
	/**
	 * Filled in initFacePage from the face map's keys. Clicks index straight into this list, so
	 * its order must match the order in which the grid cells show the faces.
	 */
	private List<String> mFaceMapKeys;

	public FaceViewPage(EditText editText, View root, MyViewPager viewPager) {
		mEditText = editText;
		mRoot = root;
		mViewPager = viewPager;
	}

	public View getmFaceRoot() {
		return mFaceRoot;
	}

	public void initFacePage() {
		Context context = mEditText.getContext();
		mFaceMapKeys = new ArrayList<String>(MyApplication.getInstance().getmFaceMap().keySet());
		mFaceRoot = mRoot.findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) mRoot.findViewById(R.id.face_pager);
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < MyApplication.getInstance().NUM_PAGE; i++) {
			lv.add(getGridView(context, i));
		}
		mFaceViewPager.setAdapter(new FacePageAdeapter(lv));
		((CirclePageIndicator) mRoot.findViewById(R.id.indicator)).setViewPager(mFaceViewPager);
		// The panel starts hidden, and its root is handed out by getmFaceRoot, which returns null
		// until initFacePage has run.
		mFaceRoot.setVisibility(View.GONE);
		if (mViewPager != null) {
			// 翻表情页时外层的页面不跟着滑动
			mFaceViewPager.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Asking the parent not to intercept keeps the outer pager from turning the
					// page. Returning false still lets the face pager handle the swipe itself.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
	}

	private GridView getGridView(Context context, final int page) {
		GridView gv = new GridView(context);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(context, page));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell of each page acts as the delete key, not as a face.
				if (position == parent.getCount() - 1) {
					deleteBack();
				} else {
					// The key index counts across pages. If NUM were 20, position 3 on page 1
					// would pick key 23.
					insertFace(mFaceMapKeys.get(page * MyApplication.getInstance().NUM + position));
				}
			}
		});
		return gv;
	}

	/** 在光标处插入表情，显示为和文字一样大的图片 */
	private void insertFace(String key) {
		Bitmap bitmap = BitmapFactory.decodeResource(mEditText.getResources(),
				MyApplication.getInstance().getmFaceMap().get(key));
		SpannableString face = new SpannableString(key);
		if (bitmap != null) {
			// The image is drawn a little larger than the text. With a text size of 30 px the
			// bitmap is scaled to 40 × 40. If decoding fails, the plain key text is inserted with
			// no image.
			int size = (int) mEditText.getTextSize() + 10;
			face.setSpan(new ImageSpan(mEditText.getContext(), Bitmap.createScaledBitmap(bitmap, size, size, true)), 0,
					key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Editable editable = mEditText.getEditableText();
		int index = mEditText.getSelectionStart();
		// getSelectionStart is negative when there is no cursor, and then the face is appended at
		// the end.
		editable.insert(index < 0 ? editable.length() : index, face);
	}

	/** 删除光标前的一个字，光标前是表情时删除整个表情 */
	private void deleteBack() {
		int selection = mEditText.getSelectionStart();
		// With the cursor at 0, or with no cursor, there is nothing to delete.
		if (selection > 0) {
			Editable text = mEditText.getText();
			int start = selection - 1;
			int open = text.toString().lastIndexOf('[', start);
			// A whole key is removed only if the character before the cursor is ']' and the text
			// from the last '[' up to the cursor is a key in the face map. For example, in
			// "hi[smile]" with the cursor at 9 and "[smile]" a known key, characters 2 to 9 are
			// deleted. Otherwise only one character goes.
			if (text.charAt(start) == ']' && open >= 0
					&& MyApplication.getInstance().getmFaceMap().containsKey(text.subSequence(open, selection).toString())) {
				start = open;
			}
			text.delete(start, selection);
		}
	}
}
