/*
 * Runs a file picker with two switchable modes. One is a local pager of three
 * FileNewFilterActivity pages under three underlined tabs; the other is a collection pager of five
 * fragments under five tabs, with a confirm bar. Tab clicks and page swipes both route to the set*
 * helpers, which recolour the tabs and, on the collection side, also move the pager. The static
 * collectionListVos and confirm_TV are shared with the collection adapters, which fill the list
 * and update the label. This activity broadcasts the list on confirm, or broadcasts a path for a
 * file picked through the system chooser; either result finishes it.
 */
package com.Tortavex.iKuihua.choosefile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.utils.FileUtils;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileChooseViewPage extends FragmentActivity implements
		OnClickListener {
	private ViewPager vpPages;
	private ViewPager collection_pages;
	/**
	 * Read from the "read" intent extra. When it is true, the local pager opens on its second
	 * page.
	 */
	private boolean isRead = false;
	private TextView department_tv;
	private TextView parent_tv;
	private TextView video_tv;
	private View department_view;
	private View video_view;
	private View parent_view;
	private TextView collection_IM;
	private TextView collecetion_word;
	private TextView collection_video;
	private TextView collection_audio;
	private TextView collection_other;

	private ColorStateList zone_green_color;
	private ColorStateList grey_black;
	private int group_size = 0;
	private View collection_IM_view;
	private View collecetion_word_view;
	private View collection_video_view;
	private View collection_audio_view;
	private View collection_other_view;
	private LinearLayout collection_tab_LL;
	private LinearLayout local_tab_LL;
	private TextView local_TV;
	private TextView collection_TV;
	private FrameLayout tv_center;
	private TextView all_file;
	private RelativeLayout top_view;
	/**
	 * Selection shared across all collection pages. The adapters add and remove items, the confirm
	 * click sends it, and onDestroy clears it so the next picker starts empty.
	 */
	public static List<CollectionListVo> collectionListVos = new ArrayList<CollectionListVo>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<Fragment> collection_fragments = new ArrayList<Fragment>();
	/**
	 * Static so the adapters can rewrite its count. initView sets it for the newest instance.
	 */
	public static TextView confirm_TV;
	private RelativeLayout confirm_RL;
	private LinearLayout tv_right_view;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and above, the status bar is made translucent and tinted with top_bar_color
		// before the layout is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.file_choose_viewpage_layout);
		// initView must run after setContentView, because every findViewById lookup in it needs
		// the inflated layout.
		initView();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		confirm_TV = (TextView) findViewById(R.id.confirm_TV);
		confirm_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole static list goes out as a Serializable extra of the
				// "CHOOSE_COLLECTION" broadcast, and then the picker closes.
				sendBroadcast(new Intent("CHOOSE_COLLECTION").putExtra("collectionList", (Serializable)collectionListVos));
				finish();
			}
		});
		confirm_RL = (RelativeLayout) findViewById(R.id.confirm_RL);
		collection_IM = (TextView) findViewById(R.id.collection_IM);
		collecetion_word = (TextView) findViewById(R.id.collecetion_word);
		collection_video = (TextView) findViewById(R.id.collection_video);
		collection_audio = (TextView) findViewById(R.id.collection_audio);
		collection_other = (TextView) findViewById(R.id.collection_other);
		collection_IM.setOnClickListener(this);
		collecetion_word.setOnClickListener(this);
		collection_video.setOnClickListener(this);
		collection_audio.setOnClickListener(this);
		collection_other.setOnClickListener(this);
		collection_IM_view = findViewById(R.id.collection_IM_view);
		collecetion_word_view = findViewById(R.id.collecetion_word_view);
		collection_video_view = findViewById(R.id.collection_video_view);
		collection_audio_view = findViewById(R.id.collection_audio_view);
		collection_other_view = findViewById(R.id.collection_other_view);
		collection_tab_LL = (LinearLayout) findViewById(R.id.collection_tab_LL);
		tv_right_view = (LinearLayout) findViewById(R.id.tv_right_view);
		local_tab_LL = (LinearLayout) findViewById(R.id.local_tab_LL);
		collection_pages = (ViewPager) findViewById(R.id.collection_pages);
		local_TV = (TextView) findViewById(R.id.local_TV);
		collection_TV = (TextView) findViewById(R.id.collection_TV);
		tv_center = (FrameLayout) findViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		local_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Local mode shows the local pager, its tabs and the right-hand view, and hides
				// the collection pager and the confirm bar. The collection click below reverses
				// all six visibilities and swaps the title background.
				tv_center.setBackgroundResource(R.drawable.btn_topnav_title_fav);
				collection_pages.setVisibility(View.GONE);
				collection_tab_LL.setVisibility(View.GONE);
				vpPages.setVisibility(View.VISIBLE);
				local_tab_LL.setVisibility(View.VISIBLE);
				tv_right_view.setVisibility(View.VISIBLE);
				confirm_RL.setVisibility(View.GONE);
			}
		});
		collection_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_center.setBackgroundResource(R.drawable.btn_topnav_title_place);
				collection_pages.setVisibility(View.VISIBLE);
				collection_tab_LL.setVisibility(View.VISIBLE);
				vpPages.setVisibility(View.GONE);
				local_tab_LL.setVisibility(View.GONE);
				tv_right_view.setVisibility(View.GONE);
				confirm_RL.setVisibility(View.VISIBLE);
			}
		});
		all_file = (TextView) findViewById(R.id.all_file);
		all_file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chooser's result comes back to onActivityResult as request 101.
				Intent intentSelectFile = Intent.createChooser(
						FileUtils.createGetContentIntent(), "请选择需要上传的文件");
				startActivityForResult(intentSelectFile, 101);
			}
		});
		Resources resource = getBaseContext().getResources();
		// Both colour lists must be loaded before any set* helper runs, including the one reached
		// through performClick below, because those helpers paint every tab with them.
		zone_green_color = resource
				.getColorStateList(R.color.zone_green_color);
		grey_black = resource
				.getColorStateList(R.color.grey_black);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		video_tv = (TextView) findViewById(R.id.video_tv);
		video_view = findViewById(R.id.video_view);
		video_tv.setOnClickListener(this);
		parent_tv.setOnClickListener(this);
		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setOnClickListener(this);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);
		// The three local pages, in order, back department_tv, parent_tv and video_tv at positions
		// 0, 1 and 2.
		fragments.add(new FileNewFilterActivity(1));
		fragments.add(new FileNewFilterActivity(2));
		fragments.add(new FileNewFilterActivity(3));
	
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FileChooseViewPage.this.onBackPressed();
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager,
				(ArrayList<Fragment>) fragments));
		isRead = getIntent().getBooleanExtra("read", false);
		// For a read request, the pager jumps to page 1 and performClick on parent_tv runs
		// onClick, which highlights that tab. The page-change listener is attached only further
		// down, so setCurrentItem alone would not recolour the tabs here.
		if (isRead) {
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		} else {
			vpPages.setCurrentItem(0);

		}
		// Keeps the tab highlight in step with swiping. Each selected position from 0 to 2 calls
		// the matching helper; a swipe to page 2, for example, highlights video_tv.
		vpPages.setOnPageChangeListener(new OnPageChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					setDepart();
				} else if (position == 1) {
					setParent();
				} else if (position == 2) {
					setVideo();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		collection_fragments.add(new CollectionPicFragment());
		collection_fragments.add(new CollectionDocFragment());
		collection_fragments.add(new CollectionVideoFragment());
		collection_fragments.add(new CollectionAudioFragment());
		collection_fragments.add(new CollectionOtherFragment());
		collection_pages.setAdapter(new MyPagerAdapter(fragmentManager,
				(ArrayList<Fragment>) collection_fragments));
		// Same mapping for the collection side, from positions 0 to 4 to the five set_collection_*
		// helpers. Those helpers then call setCurrentItem with the page that is already current,
		// which ViewPager does not report again, so the two never loop.
		collection_pages.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageSelected(int position) {
				if (position == 0) {
					set_collection_im();
				} else if (position == 1) {
					set_collection_doc();
				} else if (position == 2) {
					set_collection_video();
				} else if (position == 3) {
					set_collection_audio();
				} else if (position == 4) {
					set_collection_other();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Highlights department_tv in green with a visible green underline, and greys the other two
	 * local tabs with their underlines hidden. setParent and setVideo do the same for their own
	 * tab.
	 */
	public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
		video_tv.setTextColor(grey_black);
		video_view.setVisibility(View.GONE);
	}

	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
		video_tv.setTextColor(grey_black);
		video_view.setVisibility(View.GONE);
	}

	public void setVideo() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
		video_tv.setTextColor(zone_green_color);
		video_view.setVisibility(View.VISIBLE);
		video_view.setBackgroundResource(R.color.zone_green_color);

	}

	/**
	 * Resets all five collection tabs to grey with no underline. Each set_collection_* helper
	 * calls this first and then lights up only its own tab.
	 */
	public void setGray() {
		collection_IM.setTextColor(grey_black);
		collecetion_word.setTextColor(grey_black);
		collection_audio.setTextColor(grey_black);
		collection_other.setTextColor(grey_black);
		collection_video.setTextColor(grey_black);
		collecetion_word_view.setVisibility(View.GONE);
		collection_IM_view.setVisibility(View.GONE);
		collection_other_view.setVisibility(View.GONE);
		collection_audio_view.setVisibility(View.GONE);
		collection_video_view.setVisibility(View.GONE);
	}

	/**
	 * Serves the pre-built fragment instances by position from the list it was given, and reports
	 * that list's size as the page count.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
			listFragments = framlist;

		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}
	}

	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the static selection makes sure the next picker starts with an empty shared
		// list.
		collectionListVos.clear();
		// confirm_TV is nulled only while it still belongs to this activity. A newer instance's
		// initView may already have replaced it, and that label must survive this instance's
		// teardown.
		if (confirm_TV != null && confirm_TV.getContext() == this) {
			confirm_TV = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes other than 101 are ignored.
		switch (requestCode) {
		case 101:
			// A RESULT_OK for request 101 hands the chosen file on as the local lists do, and closes
			// the picker as well.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent("CHOOSE_FILE");
				// The extra holds a path string built from the returned content Uri through
				// FileUtils.getFile, not the Uri itself.
				intent.putExtra("filePath", FileUtils.getFile(data.getData()).getPath());
				sendBroadcast(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.department_tv:
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			setParent();
			vpPages.setCurrentItem(1);
			break;
		case R.id.video_tv:
			setVideo();
			vpPages.setCurrentItem(2);

			break;
		case R.id.collection_IM:
			set_collection_im();
			break;
		case R.id.collecetion_word:
			set_collection_doc();
			break;
		case R.id.collection_video:
			set_collection_video();
			break;
		case R.id.collection_audio:
			set_collection_audio();
			break;
		case R.id.collection_other:
			set_collection_other();
			break;
		default:
			break;
		}
	}

	/**
	 * Each set_collection_* helper greys every tab through setGray, highlights its own tab and
	 * underline, then moves collection_pages to its index: im 0, doc 1, video 2, audio 3, other 4.
	 */
	public void set_collection_other() {
		setGray();
		collection_other.setTextColor(zone_green_color);
		collection_other_view.setVisibility(View.VISIBLE);
		collection_other_view.setBackgroundResource(R.color.zone_green_color);
		collection_pages.setCurrentItem(4);
	}

	public void set_collection_audio() {
		setGray();
		collection_audio.setTextColor(zone_green_color);
		collection_audio_view.setVisibility(View.VISIBLE);
		collection_audio_view
				.setBackgroundResource(R.color.zone_green_color);
		collection_pages.setCurrentItem(3);
	}

	public void set_collection_video() {
		setGray();
		collection_video.setTextColor(zone_green_color);
		collection_video_view.setVisibility(View.VISIBLE);
		collection_video_view
				.setBackgroundResource(R.color.zone_green_color);
		collection_pages.setCurrentItem(2);
	}

	public void set_collection_im() {
		setGray();
		collection_IM.setTextColor(zone_green_color);
		collection_IM_view.setVisibility(View.VISIBLE);
		collection_IM_view.setBackgroundResource(R.color.zone_green_color);
		collection_pages.setCurrentItem(0);
	}

	public void set_collection_doc() {
		setGray();
		collecetion_word.setTextColor(zone_green_color);
		collecetion_word_view.setVisibility(View.VISIBLE);
		collecetion_word_view
				.setBackgroundResource(R.color.zone_green_color);
		collection_pages.setCurrentItem(1);
	}
	/**
	 * Every message falls to the default branch, so handleMessage does nothing beyond the base
	 * class.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			default:
				break;
			}
		}
	};
}
