/*
 * Pages through the user's favourites from the server and keeps only those whose file kind matches
 * this page. onCreateView builds the list and fetches the first page once per fragment instance;
 * later views only show items again. Each response appends the matching entries to items and moves
 * lastTimelog to the page's last entry. Load-more is enabled only when a full page came back.
 * Subclasses supply the adapter and decide how items are shown.
 */
package com.Tortavex.iKuihua.choosefile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.FileUtils;
import com.Tortavex.iKuihua.utils.FujianUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * FileChooseViewPage收藏页的公共部分：分页读取我的收藏，只留本页种类的带文件的收藏。
 * 勾选由各页的适配器记进FileChooseViewPage.collectionListVos
 */
abstract class CollectionBaseFragment extends Fragment implements XListView.IXListViewListener {

	/** 种类，与FileChooseViewPage收藏页的顺序相同 */
	static final int PIC = 0, DOC = 1, VIDEO = 2, AUDIO = 3, OTHER = 4;
	/**
	 * A page shorter than this ends load-more.
	 */
	private static final int PAGE_SIZE = 20;
	/** 收藏里的语音 */
	private static final int VOICE = 17;

	private final int kind;
	private XListView file_listview;
	/**
	 * Kept across view re-creation, so a rebuilt page shows items instead of fetching the first
	 * page again.
	 */
	private boolean loaded;
	/**
	 * Cursor sent with the next load-more request; the first request uses 0.
	 */
	private String lastTimelog = "0";
	protected List<CollectionListVo> items = new ArrayList<CollectionListVo>();

	CollectionBaseFragment(int kind) {
		this.kind = kind;
	}

	/** 新建本页的适配器 */
	abstract ListAdapter createAdapter();

	/** 把items交给适配器 */
	abstract void showItems();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_file_new_filter, container, false);
		file_listview = (XListView) view.findViewById(R.id.file_listview);
		// Both pulls start disabled; the first response turns load-more on when its page is full.
		file_listview.setPullRefreshEnable(false);
		file_listview.setPullLoadEnable(false);
		file_listview.setXListViewListener(this);
		file_listview.setAdapter(createAdapter());
		if (loaded) {
			showItems();
		} else {
			loaded = true;
			apiGetFavorites("http://api.example:8080/Api/AppCloudFavorite/ApiGetFavoriteList?Timelog=0");
		}
		return view;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh is disabled, so this only stops the header.
		file_listview.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		apiGetFavorites("http://api.example:8080/Api/AppCloudFavorite/ApiGetFavoriteLoadMoreList?Timelog="
				+ lastTimelog);
	}

	private void apiGetFavorites(String url) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				file_listview.stopLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The footer is stopped before parsing, so it also stops when the body reports an
				// error.
				file_listview.stopLoadMore();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					List<CollectionListVo> page = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
							new TypeToken<List<CollectionListVo>>() {
							}.getType());
					for (CollectionListVo vo : page) {
						// Fa_URL is used when Url is empty; entries with neither are skipped.
						if (StringUtil.empty(vo.getUrl())) {
							vo.setUrl(vo.getFa_URL());
						}
						if (StringUtil.notEmpty(vo.getUrl()) && kindOf(vo) == kind) {
							if (StringUtil.empty(vo.getSF_FileName())) {
								vo.setSF_FileName(FileUtils.getFileNameFromLink(vo.getUrl()));
							}
							if (StringUtil.empty(vo.getThumb_Url_100())) {
								vo.setThumb_Url_100(StringUtil.notEmpty(vo.getFa_MiniURL()) ? vo.getFa_MiniURL() : vo.getUrl());
							}
							items.add(vo);
						}
						// Advanced for every entry, kept or not, so the next request starts after
						// the whole page.
						lastTimelog = vo.getFa_TimeLog();
					}
					// For example, 20 entries enable load-more and 19 disable it, however many
					// were kept.
					file_listview.setPullLoadEnable(page.size() >= PAGE_SIZE);
					showItems();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Order matters. Voice favourites (type 17) and audio MIME types count as audio before the
	 * image and video checks. A document is decided by extension only when no MIME check matched.
	 */
	private static int kindOf(CollectionListVo vo) {
		String mime = FileUtils.getInstance().getMIMEType(vo.getUrl());
		if (vo.getFa_SingleSourceType() == VOICE || mime.startsWith("audio/")) {
			return AUDIO;
		} else if (mime.startsWith("image/")) {
			return PIC;
		} else if (mime.startsWith("video/")) {
			return VIDEO;
		} else if (CommonUtils.legalDocument2(FujianUtil.getFileType(FileUtils.getFileNameFromLink(vo.getUrl())))) {
			return DOC;
		}
		return OTHER;
	}
}
