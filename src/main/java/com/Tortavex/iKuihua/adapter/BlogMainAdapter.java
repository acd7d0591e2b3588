/*
 * Binds a list of BLOGVO posts to recycled zone_list_item rows for an XListView. getView inflates
 * or reuses a row and its ViewHolder, then initListData fills in the author, title, relative time,
 * likers line, collapsible comment list and image grid, and wires the click handlers. Liking and
 * deleting a comment call HTTP endpoints through MyApplication.client; on success they change the
 * post's in-memory lists and call notifyDataSetChanged, so every visible row is rebuilt.
 * Long-presses share collectParamsVO and the static X/Y touch point with the itemsOnClick popup
 * listener. Rows appear only after setmData, because getCount is 0 while the data is null.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.BlogDetailActivity;
import com.Tortavex.iKuihua.classes.UserDetailActivity;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.BLOGVO;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.GoodVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.PicUtil;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.ClickedRelativeLayout;
import com.Tortavex.iKuihua.view.ClickedSpanListener;
import com.Tortavex.iKuihua.view.ClickedSpanTextView;
import com.Tortavex.iKuihua.view.CollectionPopupWindow;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.MyLinearLayout;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.androidquery.AQuery;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 博客列表使用的adapter
 */
public class BlogMainAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BLOGVO> mData;// 适配数据
	public static final int TYPE_MAIN = 0;
	public static final int TYPE_DETAIL = 1;
	public static final int TYPE_OTHER = 2;
	/**
	 * Holds one of the TYPE_* constants; within this adapter it only affects whether tapping the
	 * author name opens a profile.
	 */
	private int adapterType = 0;
	/**
	 * Last TrueName returned by the like endpoint, copied into the GoodVO being added.
	 */
	String temp_name = "";
	private Context context;
	private XListView listView;
	AQuery aq;
	private Handler handler;// 处理点赞事件，回复事件
	private HideSoftListener hideSoftListener;
	LinearLayout mBottomView;
	private CollectionPopupWindow collectionPopupWindow;// 收藏弹出框
	private Dialog builder;
	/**
	 * Raw screen coordinates of the latest ACTION_DOWN on a title. They are static, so every
	 * adapter instance shares them, and both long-press popups are placed 150 px up and left of
	 * this point.
	 */
	public static int X = 0;
	public static int Y = 0;
	/**
	 * Filled by the title or image long-press just before the popup opens, and read by
	 * itemsOnClick's collect case, so only the most recent long-press is collected.
	 */
	private CollectParamsVO collectParamsVO;
	private DbUtils db;
    /**
     * Screen width in pixels, captured once here and used to size each row's image grid.
     */
    float width;
	/**
	 * The context is cast to Activity both here and for popups, so passing a non-Activity context
	 * throws ClassCastException.
	 */
	public BlogMainAdapter(Context context, XListView listView,
			Handler handler, int adapterType, LinearLayout mBottomView) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listView = listView;
		this.handler = handler;
		this.adapterType = adapterType;
		this.mBottomView = mBottomView;

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		width = dm.widthPixels;
		
		aq = new AQuery(context);
		// Avatar cache database, passed to CommonUtils when a post has an avatar URL.
		db = CommonUtils.getAvtarDb(context);
	}

	public int getAdapterType() {
		return adapterType;
	}

	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}

	public List<BLOGVO> getmData() {
		return mData;
	}

	public void setmData(List<BLOGVO> mData) {
		this.mData = mData;
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Callers stay within getCount, so this is never reached while mData is null.
	 */
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The position is the id, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated; likers
	 * is the exception and is replaced on every bind.
	 */
	static class ViewHolder {
		public ImageView avatar;
		public ImageView commentImageView;
		public TextView link;
		public MyTextView name;
		public MyTextView class_name_text;
		public MyTextView btnApply;
		public ImageView pic;
		public MyTextView comment;
		public MyTextView time;
		public LinearLayout total_layout;
		public TextView show_Text;
		public TextView more;
		public String flag;
		public ImageView delImageView;
		public ImageView likeImageView;
		public View likersLine;
		public TextView userAccount;
		public MyGridView gridView;
		public ClickedSpanTextView likers;
		private LinearLayout like_LL;
		public MyLinearLayout commentLinear;
		public MyTextView zoneListNumber;
		public LinearLayout hideLinear;
		public  RelativeLayout topLayout;
		
	}

	/**
	 * Reuses converView when the list recycles a row, otherwise inflates one and attaches a new
	 * holder as its tag; aq.recycle points AQuery at this row before binding.
	 */
	public View getView(int postion, View converView, ViewGroup parent) {
		BlogMainAdapter.ViewHolder holder = null;
		if (converView == null) {
			holder = new BlogMainAdapter.ViewHolder();
			converView = initListView(converView, parent, holder);
			converView.setTag(holder);
		} else {
			holder = (BlogMainAdapter.ViewHolder) converView.getTag();
		}
		AQuery aQuery = aq.recycle(converView);
		initListData(holder, converView, parent, postion, aQuery);
		return converView;
	}

	/**
	 * Always inflates a fresh row, ignoring the passed converView, and attaches it to nothing so
	 * the ListView can add it; every holder field is looked up here.
	 */
	public View initListView(View converView, ViewGroup parent,
			BlogMainAdapter.ViewHolder holder) {
		converView = mInflater
				.inflate(R.layout.zone_list_item, parent, false);
		holder.like_LL = (LinearLayout) converView
				.findViewById(R.id.like_LL);
		holder.avatar = (ImageView) converView
				.findViewById(R.id.zone_list_item_avatar);
		holder.name = (MyTextView) converView
				.findViewById(R.id.zone_list_item_name);
		holder.comment = (MyTextView) converView
				.findViewById(R.id.zone_list_item_comment);
		holder.more = (TextView) converView
				.findViewById(R.id.zone_list_item_comment_more);
		holder.link = (TextView) converView
				.findViewById(R.id.zone_list_item_link);
		holder.time = (MyTextView) converView
				.findViewById(R.id.zone_list_item_time);
		holder.delImageView = (ImageView) converView
				.findViewById(R.id.zone_list_item_del_img);
		holder.likeImageView = (ImageView) converView
				.findViewById(R.id.zone_list_item_like_img);
		holder.commentImageView = (ImageView) converView
				.findViewById(R.id.zone_list_item_comment_img);
		// 图片
		holder.gridView = (MyGridView) converView
				.findViewById(R.id.zone_list_item_gridview);
		holder.commentLinear = (MyLinearLayout) converView
				.findViewById(R.id.zone_list_item_comment_linear);
		holder.hideLinear = (LinearLayout) converView
				.findViewById(R.id.hideLinear);
		holder.total_layout = (LinearLayout) converView
				.findViewById(R.id.total_layout);
		holder.show_Text = (TextView) converView
				.findViewById(R.id.show_Text);
		// 赞的人与评论中间的线条
		holder.likersLine = converView
				.findViewById(R.id.zone_list_item_likers_line);
		holder.pic = (ImageView) converView
				.findViewById(R.id.zone_list_item_pic);
		holder.btnApply = (MyTextView) converView
				.findViewById(R.id.btn_apply);
		holder.zoneListNumber = (MyTextView) converView
				.findViewById(R.id.zone_list_number);
		holder.topLayout=(RelativeLayout) converView
				.findViewById(R.id.top_layout);
		holder.class_name_text = (MyTextView) converView
				.findViewById(R.id.class_name_text);
		return converView;
	}

	/**
	 * 赞
	 * 
	 * @param goodvo
	 * @param v
	 * @param likers
	 * @param type
	 */
	public void setGood(GoodVO goodvo, View v, List<GoodVO> likers,
			String type) {
		// Called from apiAddGood's success path, after the server accepted the change. It
		// re-enables the like button and toggles by membership: if the user's GoodVO is already in
		// likers it is removed, otherwise added. Membership uses GoodVO.equals.
		// notifyDataSetChanged then rebuilds the likers line.
		v.setEnabled(true);
		ImageView img = (ImageView) v;
		if (likers.contains(goodvo)) {// 取消
			img.setImageResource(R.drawable.btn_con_great_normal);
			goodvo.setStatus(type);
			likers.remove(goodvo);
		} else {
			img.setImageResource(R.drawable.btn_con_great_active);
			goodvo.setStatus(type);
			likers.add(goodvo);
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Lazily matches a bracketed run with no whitespace; in "hi[a][b]" it finds "[a]" and then
	 * "[b]", never "[a][b]". dealExpression looks these keys up as emoticons.
	 */
	public  static	 String  zhengze="\\[(\\S+?)\\]";
	// 初始化数据
	public void initListData(final BlogMainAdapter.ViewHolder holder,
			View converView, ViewGroup parent, final int postion,final AQuery  aQuery ) {
		// Returns before touching any view, so a recycled row keeps whatever it showed last.
		final BLOGVO cfvo = (BLOGVO) getItem(postion);
		if (cfvo == null || cfvo.getCF_ID() == null) {
			return;
		}
		try {
			// Failures while setting the name are only printed, and binding continues.
			holder.name.setTextAndSize(cfvo.getPublishUser());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int picId=R.drawable.sunflower;
		String avatarUrl = cfvo.getURL();
		// The rounded default avatar, corner radius 10, is built on every bind but shown only when
		// the post has no avatar URL.
		Bitmap bitmap =PicUtil.getRoundedCornerBitmap(context,picId,10.0f);
		if (StringUtil.notEmpty(avatarUrl)) {
			 CommonUtils.changeAvatarByByUserUrl(db, avatarUrl, holder.avatar);
		} else {
			holder.avatar.setImageBitmap(bitmap);
		}
		CommonUtils.goToDetile(context, holder.avatar,
				cfvo.getPublishUserID(),cfvo.getPublishUserType(), "0");
		holder.name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cfvo != null) {

					// Opens the profile only when the publisher is not the logged-in user and
					// adapterType is neither TYPE_MAIN nor TYPE_OTHER.
					if (!cfvo.getPublishUserID().equals(
							MyApplication.getInstance().USER_INFO.getUser_ID())
							&& adapterType != TYPE_MAIN
							&& adapterType != TYPE_OTHER
							&& !cfvo.getPublishUserID().equals(
									MyApplication.getInstance().USER_INFO
											.getUser_ID())) {
						Intent intent = new Intent();
						intent.setClass(context, UserDetailActivity.class);
						intent.putExtra("userId", cfvo.getPublishUserID());
						intent.putExtra("userType", cfvo.getPublishUserType());
						context.startActivity(intent);
					}
				}
			}
		});
		// 标题
		if (cfvo.getTitle() != null && !"".equals(cfvo.getTitle())) {
			// The title is shown only when it is non-null and non-empty; otherwise the view is
			// hidden below.
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.setSpanText(cfvo.getTitle()
					.toString());
			holder.comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("cfvo", cfvo);
					intent.setClass(context, BlogDetailActivity.class);
					context.startActivity(intent);
				}
			});
			// Records where the finger went down for the popup and returns false, so the click and
			// long-click listeners still receive the event.
			holder.comment.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						X = (int) event.getRawX();
						Y = (int) event.getRawY();
					}
					return false;
				}
			});
			holder.comment.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Builds the collect parameters for the title text. Long.valueOf and
					// Integer.valueOf throw NumberFormatException if the publisher id or type is
					// not numeric. Popup mode 2 is used here and mode 1 for images.
					collectParamsVO = new CollectParamsVO();
					collectParamsVO.setFa_SourceUserID(Long.valueOf(cfvo
							.getPublishUserID()));
					collectParamsVO.setFa_SourceType(Integer.valueOf(cfvo
							.getPublishUserType()));
					collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
					collectParamsVO.setFa_Content(cfvo.getTitle().toString());
					collectParamsVO.setFa_Type(0);
					collectionPopupWindow = new CollectionPopupWindow(
							(Activity) context, itemsOnClick, 2);
					collectionPopupWindow.showAtLocation(holder.comment,
							Gravity.NO_GRAVITY, X - 150, Y - 150);
					return true;// 返回true，表示长按该事件会单独处理，不会触发onclick事件
					// false则会触发点击事件。
				}
			});
		} else {
			holder.comment.setVisibility(View.GONE);
		}

		// 时间日期
		Date date = DateUtil.str2Date(cfvo.getPublishDate());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = DateUtil.date2Str(date, "yyyy-MM-dd HH:mm");
		String today = sdf.format(new Date());
		// Same-day posts show "今天" plus HH:mm. substring(11) skips the ten date characters and the
		// space of "yyyy-MM-dd HH:mm", keeping characters 11 to 15.
		if (today.equals(DateUtil.getDay(date.getTime()))) {
			holder.time.setTextAndSize("今天 " + time.substring(11));
		} else {
			Calendar sCalendar = Calendar.getInstance();
			try {
				// Parsing the formatted date puts the calendar at today's midnight. oldTime is
				// parsed with the date-only pattern, so its time of day is dropped, and
				// getWeekOfDay compares whole days. Only its "昨天" and "前天" results get a prefix;
				// anything else shows the full date and time. A parse error leaves the previous
				// text in place.
				sCalendar.setTime(sdf.parse(today));
				// 判断是否为“昨天”，“前天”
				Date oldTime = sdf.parse(cfvo.getPublishDate());
				String ret = DateUtil.getWeekOfDay(sCalendar.getTime(),
						oldTime.getTime());
				if ("昨天".equals(ret)) {
					ret = "昨天";
					holder.time.setTextAndSize(ret + " " + time.substring(11));
				} else if ("前天".equals(ret)) {
					ret = "前天";
					holder.time.setTextAndSize(ret + " " + time.substring(11));
				} else {
					holder.time.setTextAndSize(time.toString());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// This adapter always hides the apply button and the count label.
		holder.btnApply.setVisibility(View.GONE);
		holder.zoneListNumber.setVisibility(View.GONE);

		// 评论,点赞列表
		final List<CommentVO> comments = cfvo.getComments();
		// Stores an empty list on the post when it has none, so likes added later go into the list
		// the post keeps.
		if (cfvo.getGoods() == null) {
			cfvo.setGoods(new ArrayList<GoodVO>());
		}
		final List<GoodVO> likers = cfvo.getGoods();
		// A new likers view is inflated on each bind and added to like_LL only after like_LL is
		// emptied below, so a recycled row never holds two.
		holder.likers = (ClickedSpanTextView) mInflater.inflate(
				R.layout.zone_item_clickspan_text_view, null);
		// 初始化评论列表
		holder.commentLinear.setVisibility(View.GONE);
		holder.total_layout.setVisibility(View.GONE);
		holder.commentLinear.removeAllViews();

		holder.hideLinear.removeAllViews();
		holder.like_LL.removeAllViews();
		holder.commentLinear.setGravity(Gravity.CENTER_VERTICAL);
		
        // Defaults to the inactive icon; it turns active below only if the likers list contains
        // the current user.
        holder.likeImageView.setImageResource(R.drawable.btn_con_great_normal);
		if (likers != null && !likers.isEmpty()) {

			holder.likers.setTextAndSize(getClickableSpan(likers, cfvo));
			
			
			holder.likers.setPadding(0, 15, 0, 0);
			holder.likers.setTextColor(context.getResources().getColor(
					R.color.zone_comments_color));

			holder.likers.setMovementMethod(LinkMovementMethod.getInstance());

			// 当前用户是否已点赞
			GoodVO goodvo = new GoodVO();
			goodvo.setUser_ID(MyApplication.getInstance().USER_INFO
					.getUser_ID());
			goodvo.setUserType(MyApplication.getInstance().USER_INFO
					.getUserType());
			if (likers.contains(goodvo)) {
				holder.likeImageView
						.setImageResource(R.drawable.btn_con_great_active);
			} else {
				holder.likeImageView
						.setImageResource(R.drawable.btn_con_great_normal);
			}

			// 判断是否有评论，有的话则间隔5px
			if (comments != null && !comments.isEmpty()) {
				LinearLayout.LayoutParams rlParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// Adds a 5 px top margin to the likers line only when comments follow it.
				rlParam.setMargins(0, 5, 0, 0);
				holder.likers.setLayoutParams(rlParam);
			}
			holder.like_LL.addView(holder.likers);
		}
		
		holder.likeImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Disables the button until apiAddGood's callback re-enables it, which blocks
				// repeated taps while a request is in flight. Type "0" is sent when the user
				// already likes the post, "1" otherwise.
				v.setEnabled(false);	
				GoodVO goodvo = new GoodVO();
				goodvo.setUser_ID(MyApplication
						.getInstance().USER_INFO
						.getUser_ID());
				goodvo.setUserType(MyApplication
						.getInstance().USER_INFO
						.getUserType());
				if (likers.contains(goodvo)) {
					apiAddGood(cfvo.getCF_ID(),
							MyApplication.getInstance().USER_INFO.getSchool_ID(), "0", v,
							goodvo, likers);
				} else {
					apiAddGood(cfvo.getCF_ID(),
							MyApplication.getInstance().USER_INFO.getSchool_ID(), "1", v,
							goodvo, likers);
				}
			}
		});
		holder.hideLinear.setVisibility(View.GONE);
		if (comments != null && !comments.isEmpty()) {

			holder.commentLinear.setVisibility(View.VISIBLE);

			// 展开更多的总评论，默认不显示
			holder.total_layout.setVisibility(View.VISIBLE);

			// 去掉“展开更多...”
			holder.show_Text.setVisibility(View.GONE);

			// 默认显示4行记录，超过的首先不显示，但提供展开，然后提供收缩按钮
			if (comments.size() > 4) {
				holder.show_Text.setVisibility(View.VISIBLE);
				holder.show_Text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The expanded flag lives on the post rather than the row, so it survives
						// recycling; the block after the loop applies it again on each bind.
						if (cfvo.isExpend()) {

							holder.hideLinear.setVisibility(View.GONE);
							holder.show_Text.setText("展开更多评论...");
							cfvo.setExpend(false);
						} else {
							holder.hideLinear.setVisibility(View.VISIBLE);
							holder.show_Text.setText("隐藏");
							cfvo.setExpend(true);

						}
					}
				});
			} else {
				holder.show_Text.setVisibility(View.GONE);
			}
			
			for (int i = 0; i < comments.size(); i++) {
				//第一层实现，如果评论数量小于4条显示所有已加载的评论
				if(comments.size()<=4){
					ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater
							.inflate(R.layout.zone_item_rich_text_view, null);
					final ClickedSpanTextView textView = (ClickedSpanTextView) rLayout
							.findViewById(R.id.rich_text);

					final CommentVO comment = comments.get(i);

					textView.setTextAndSize(getCommentSpan(comment, cfvo, textView));

					textView.setTextColor(context.getResources().getColor(
							R.color.zone_comments_color));

					textView.setPadding(0, 4, 0, 0);

					// 可以点击
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					LinearLayout.LayoutParams rlParam = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rLayout.setLayoutParams(rlParam);
					// A tap opens the function dialog only for comments marked deletable ("1").
					// Its delete option then goes through tipDelete's confirmation.
					rLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if ("1".equals(comment.getCanBeDel())) {
								builder = new Dialog(context,
										R.style.Dialog);
								CommonUtils.showFunctionDialog(
										context,itemsOnClick,builder,false,false,false,false,true,false,false);
							}
						}

						// This per-row listener hides the adapter-level itemsOnClick and closes
						// the dialog held in builder, which is the one most recently opened.
						private OnClickListener itemsOnClick = new OnClickListener() {
							public void onClick(View v) {
								switch (v.getId()) {
									case R.id.delete_text:
										builder.dismiss();
										tipDelete(comment, comments, cfvo.getCF_ID());
										break;
									default:
										break;
								}
							}
						};
					});

					holder.commentLinear.addView(rLayout);
				}
				//第二层实现，当评论数量大于4条的时，默认只显示最近加载的的4条评论，其他引藏起来,但提供展开按钮，如果展开的话，可以折叠
				if(comments.size()>4){
					// For example, with size 7 this holds for i from 3 to 6, the four newest
					// comments.
					if (i >= comments.size() - 4) {
						ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater
								.inflate(R.layout.zone_item_rich_text_view, null);
						final ClickedSpanTextView textView = (ClickedSpanTextView) rLayout
								.findViewById(R.id.rich_text);

						final CommentVO comment = comments.get(i);

						textView.setTextAndSize(getCommentSpan(comment, cfvo, textView));

						textView.setTextColor(context.getResources().getColor(
								R.color.zone_comments_color));
						textView.setPadding(0, 4, 0, 0);

						// 可以点击
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						LinearLayout.LayoutParams rlParam = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						rLayout.setLayoutParams(rlParam);
						rLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if ("1".equals(comment.getCanBeDel())) {
									builder = new Dialog(context,
											R.style.Dialog);
									CommonUtils.showFunctionDialog(context,itemsOnClick,builder,false,false,false,false,true,false,false);
								}
							}
							private OnClickListener itemsOnClick = new OnClickListener() {
								public void onClick(View v) {
									switch (v.getId()) {
										case R.id.delete_text:
											builder.dismiss();
											tipDelete(comment, comments, cfvo.getCF_ID());
											break;
										default:
											break;
									}
								}
							};
						});

						holder.commentLinear.addView(rLayout);
					}
					// Older comments go into hideLinear, which stays hidden unless the post is
					// expanded.
					if (i < comments.size() - 4) {
						ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater
								.inflate(R.layout.zone_item_rich_text_view, null);
						final ClickedSpanTextView textView = (ClickedSpanTextView) rLayout
								.findViewById(R.id.rich_text);

						final CommentVO comment = comments.get(i);

						textView.setText(getCommentSpan(comment, cfvo, textView));

						textView.setTextColor(context.getResources().getColor(
								R.color.zone_comments_color));

						textView.setPadding(0, 4, 0, 0);

						// 可以点击
						textView.setMovementMethod(LinkMovementMethod.getInstance());

						LinearLayout.LayoutParams rlParam = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						rLayout.setLayoutParams(rlParam);

						rLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if ("1".equals(comment.getCanBeDel())) {
									builder = new Dialog(context,
											R.style.Dialog);
									CommonUtils.showFunctionDialog(context,itemsOnClick,builder,false,false,false,false,true,false,false);
								}
							}
							private OnClickListener itemsOnClick = new OnClickListener() {
								public void onClick(View v) {
									switch (v.getId()) {
										case R.id.delete_text:
											builder.dismiss();
											tipDelete(comment, comments, cfvo.getCF_ID());
											break;
										default:
											break;
									}
								}
							};
						});
						holder.hideLinear.addView(rLayout);
					}



				}
			}
			
			// Applies the saved expanded state to the newly built hidden block and sets the toggle
			// label to match.
			if (comments.size() > 4) {
				if (cfvo.isExpend()) {
					holder.hideLinear.setVisibility(View.VISIBLE);
					holder.show_Text.setText("隐藏");
				} else {
					holder.hideLinear.setVisibility(View.GONE);
					holder.show_Text.setText("展开更多评论...");
				}
			}
		}


		// 图片信息
		// 每个item都是新的view都需要初始化
		holder.pic.setVisibility(View.GONE);
		holder.gridView.setVisibility(View.GONE);

		// 重新画图片
		final List<SourceVO> sources = cfvo.getSources();
		if (sources != null && sources.size() > 0) {

			ArrayList<String> images = new ArrayList<String>();
			ArrayList<String> images100 = new ArrayList<String>();
			ArrayList<String> imagesTopager = new ArrayList<String>();
			ArrayList<String> images100Topager = new ArrayList<String>();
			int i=0;
			// The grid lists keep at most the first nine images, while the pager lists keep every
			// image so the viewer can page through all of them.
			for (SourceVO sourceVO : sources) {
				//只保存9张带加载的图片
				if (i<9) {
					images.add(sourceVO.getURL());
					images100.add(sourceVO.getThumb_Url_100());
					i++;
				}
				imagesTopager.add(sourceVO.getURL());
				images100Topager.add(sourceVO.getThumb_Url_100());
			}
			holder.gridView.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren  viewHeightBasedOnChildren=new ViewHeightBasedOnChildren(context);
			int w=0;
			// The column count follows the total number of sources, not the nine-image cap.
			// Example: width 1080 px at density 3 gives two columns (two or four images) a width
			// of (1080 - 90) / 3 * 2 + 15 = 675 px, and three columns 1080 - 60 = 1020 px.
			if (sources.size()==4||sources.size()==2) {
				holder.gridView.setNumColumns(2);
				w=((int) width-viewHeightBasedOnChildren.dip2px(context, 30))/3*2
						+viewHeightBasedOnChildren.dip2px(context, 5);
			}else {
				holder.gridView.setNumColumns(3);
				w=(int) width-viewHeightBasedOnChildren.dip2px(context, 20);
			}
			LinearLayout.LayoutParams  lp=new LinearLayout.LayoutParams(
					w,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, viewHeightBasedOnChildren.dip2px(context, 5), 0, 0);
			holder.gridView.setLayoutParams(lp);
			holder.gridView.setAdapter(new ZoneItemGridAdapter(images100, images, context,
					aQuery, images100Topager,imagesTopager,
					Long.valueOf(cfvo.getPublishUserID()),
					Integer.valueOf(cfvo.getPublishUserType()),
					cfvo.getPublishUser(), cfvo.getSources()));
			holder.gridView
					.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// position indexes the post's sources directly; the grid shows the
							// first sources in order, so the indexes line up. The server base
							// address is removed from the thumbnail URL, leaving a relative path.
							collectParamsVO = new CollectParamsVO();
							collectParamsVO.setFa_SourceUserID(Long
									.valueOf(cfvo.getPublishUserID()));
							collectParamsVO.setFa_SourceType(Integer
									.valueOf(cfvo.getPublishUserType()));
							collectParamsVO.setFa_SourceTrueName(cfvo
									.getPublishUser());
							collectParamsVO
									.setFa_MiniURL(cfvo.getSources().get(position)
											.getThumb_Url_100()
											.replace("http://ikuihua.example:8080",
													""));
							collectParamsVO.setFa_Type(0);
							collectionPopupWindow = new CollectionPopupWindow(
									(Activity) context, itemsOnClick, 1);
							collectionPopupWindow.showAtLocation(
									holder.gridView, Gravity.NO_GRAVITY,
									X - 150, Y - 150);
							return true;// 返回true，表示长按该事件会单独处理，不会触发onclick事件
											// false则会触发点击事件。
						}

					});
            // Touching empty space in the grid opens the post detail.
            holder.gridView.setOnTouchBlankPositionListener(new MyGridView
					.OnTouchBlankPositionListener() {
				@Override
				public boolean onTouchBlankPosition() {
					Intent intent = new Intent();
					intent.putExtra("cfvo", cfvo);
					intent.setClass(context, BlogDetailActivity.class);
					context.startActivity(intent);
					return false;
				}
			});
		}
		// This adapter always hides the link, delete icon and "more" views.
		holder.link.setVisibility(View.GONE);
		holder.delImageView.setVisibility(View.GONE);
		holder.more.setVisibility(View.GONE);
		//如果允许评论显示ImageView控件
		if (cfvo.getIfComment() == 1) {
			holder.commentImageView.setVisibility(View.VISIBLE);
		} else {
			holder.commentImageView.setVisibility(View.GONE);
		}
		
		// 点评时的处理，全局统一入口
		holder.commentImageView.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				// Sends two messages, both with what 2, to the caller's handler. The first carries
				// arg1 1 and the icon's screen y in arg2. The second carries the post as obj, so
				// the handler must tell them apart by their fields.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = location[1];
				msg.what = 2;
				// 在监听事件里面使用Handler处理对象传递
				handler.sendMessage(msg);
				handler.obtainMessage(2, cfvo).sendToTarget();// 是传递对象
			}
		});
		converView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the bottom input bar is visible, a tap only asks hideSoftListener to hide
				// it, so setHideSoftListener must have been called; otherwise the tap opens the
				// detail page.
				if (mBottomView.getVisibility() == View.VISIBLE) {
					hideSoftListener.hide();
				} else {
					// 跳转到详情
					Intent intent = new Intent();
					intent.putExtra("cfvo", cfvo);
					intent.setClass(context, BlogDetailActivity.class);
					context.startActivity(intent);
				}
			}
		});
		// The top layout handles taps exactly like the whole row.
		holder.topLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBottomView.getVisibility() == View.VISIBLE) {
					hideSoftListener.hide();
				} else {
					// 跳转到详情
					Intent intent = new Intent();
					intent.putExtra("cfvo", cfvo);
					intent.setClass(context, BlogDetailActivity.class);
					context.startActivity(intent);
				}
			}
		});
	}

	private void setOnLongClick(final ClickedRelativeLayout rLayout,
			final CommentVO comment,
			final List<CommentVO> comments,final String cf_id) {
		// Long-press variant that deletes without a confirmation step; it returns true even for
		// comments that cannot be deleted, so the long-press is always consumed.
		rLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if ("1".equals(comment.getCanBeDel())) {
					builder = new Dialog(context,
							R.style.Dialog);
					CommonUtils.showFunctionDialog(context,itemsOnClick,builder,false,false,false,false,true,false,false);
				}
				return true;
			}
			private OnClickListener itemsOnClick = new OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.delete_text:
							builder.dismiss();
							deleteComment(comment, comments,cf_id);
							break;
						default:
							break;
					}
				}
			};
		});
	}
	
	private void tipDelete(final CommentVO comment,final List<CommentVO> comments,final String cf_id){
        // Confirmation dialog; only the positive button goes on to deleteComment, and both buttons
        // dismiss it.
        CustomDialog.Builder builder=new CustomDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						deleteComment(comment, comments,cf_id);
					}

				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	/**
	 * 删除评论
	 * @param comment
	 * @param comments
	 * @param cf_id
	 */
	private void deleteComment(final CommentVO comment,
			final List<CommentVO> comments,final String cf_id) {
		// The comment is identified by the post id and its URL-encoded AddTime. If encoding fails,
		// addtime stays empty and the request is still sent.
		MyApplication.getInstance().addHearder();
		String addtime = "";
		try {
			addtime = URLEncoder.encode(comment.getAddTime().toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://ikuihua.example:8080/Api/AppCloudBlog/ApiDelCloudBlogComment"
				+ "?CF_ID="+cf_id+"&AddTime="+addtime;
		MyApplication.client.get(
				url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.i("test","删除评论"+content);
						try {
							JSONObject jo = new JSONObject(content);
							// When HasError is true the server message and code are shown and
							// nothing changes locally. On success the comment is removed from the
							// list after 500 ms on the handler's thread.
							if (jo.getBoolean("HasError")) {
								LogUtil.showToast(context, jo.getString("Message"), jo.getString("ErrorCode"));
							} else {
								// 删除评论，点赞数
								LogUtil.showTost(jo.getString("Message"));
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										setComment(comment, comments);
									}
								}, 500);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 本地删除评论
	 * @param comment
	 * @param comments
	 */
	public void setComment(CommentVO comment,
			List<CommentVO> comments) {
		// Removal depends on CommentVO.equals; notifyDataSetChanged then rebuilds the comment rows
		// from the shortened list.
		comments.remove(comment);
		notifyDataSetChanged();
	}

	/**
	 * Type "1" adds a like and "0" removes it. Every failure path re-enables the button. On
	 * success the server's TrueName is copied into goodvo so the likers line shows the name, and
	 * setGood toggles by list membership rather than by Type.
	 */
	public void apiAddGood(String CF_ID, String School_ID, final String Type,
			final View v, final GoodVO goodvo, final List<GoodVO> likers) {
		// 需要对评论赞服务器端添加内容
		MyApplication.getInstance().addHearder();
		String url = "http://ikuihua.example:8080/Api/AppCloudBlog/ApiAddBlogGood"
				+ "?CF_ID=" + CF_ID + "&School_ID="
				+ School_ID + "&Type=" + Type;
		MyApplication.client.get(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						v.setEnabled(true);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject jo = new JSONObject(content);
							if (jo.getBoolean("HasError")) {
								LogUtil.showToast(context, jo.getString("Message"), jo.getString("ErrorCode"));
								v.setEnabled(true);
							} else {
								JSONObject temp = jo.getJSONObject("Data");
								temp_name = temp.getString("TrueName");
								goodvo.setTrueName(temp_name);
								setGood(goodvo, v, likers, Type);
							}
						} catch (Exception e) {
							e.printStackTrace();
							v.setEnabled(true);
						}
					}
				});
	}

	/**
	 * @param goods
	 * @param cfvo
	 * @return 获取赞的样式
	 */
	private SpannableString getClickableSpan(final List<GoodVO> goods,
			final BLOGVO cfvo) {
		// Builds "[] " plus the names joined by "、", then the count and "人觉得很赞". The first two
		// characters are replaced by a like icon. Example: Ann and Bo give "[] Ann、Bo2人觉得很赞", with
		// Ann spanning 3 to 6 and Bo 7 to 9. Each span opens that liker's profile.
		String startString = "[] ";
		ArrayList<String> userIds = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < goods.size(); i++) {
			names.add(goods.get(i).getTrueName());
			userIds.add(goods.get(i).getUser_ID());
			startString += goods.get(i).getTrueName() + "、";
		}
		// 去除掉最后一个“、”
		startString = startString.substring(0, startString.length() - 1);

		if (startString == null) {
			startString = "";
		}
		SpannableString spanableInfo = new SpannableString(startString
				+ names.size() + "人觉得很赞");
		spanableInfo.setSpan(new ImageSpan(context,
				R.drawable.btn_con_greated), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int s = 3;
		int e = 3;
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) != null) {
				GoodVO goodVO = goods.get(i);
				e = s + names.get(i).length();
				spanableInfo.setSpan(new MyClickedSpanListener(
						names.get(i), cfvo, context, null,goodVO), s, e,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s = e + 1;
			} else {
				e = s;
				spanableInfo.setSpan(new MyClickedSpanListener("", cfvo,
						context, null,null), s, e,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s = e + 1;
			}
		}
		return spanableInfo;
	}

	/**
	 * @param comment
	 * @param cfvo
	 * @return 获取评论样式
	 */
	private SpannableString getCommentSpan(final CommentVO comment,
			final BLOGVO cfvo, TextView textview) {
		// Produces "Name:  content". The name gets a clickable span from 0 to its length, which is
		// empty when the name is null, and any emoticon keys in the text are then turned into
		// images.
		StringBuffer text = new StringBuffer();
		if (StringUtil.notEmpty(comment.getTrueName())) {
			text.append(comment.getTrueName());
		}
		text.append(":  " + comment.getCommentContent());
		SpannableString spanableInfo = new SpannableString(text);
		// 第一个名称
		String str1 = comment.getTrueName();
		if (str1 == null) {
			str1 = "";
		}
		int s = 0, e = str1.length();
		spanableInfo.setSpan(new MyClickedSpanListener(str1, cfvo, context,
				comment,null), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
	    
		Pattern mPattern = Pattern.compile(zhengze);
		dealExpression(spanableInfo, mPattern, 0, textview);
		
		return spanableInfo;
	}
	
	/**
	 * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
	 * 
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @param textview
	 */
	private void dealExpression(SpannableString spannableString,
			Pattern patten, int start, TextView textview) {
		// The first bracket key found in the face map is replaced by its bitmap, scaled to a
		// square of text size plus 5 px. The method then recurses from the end of that key and
		// breaks, so each level handles one emoticon. Keys missing from the map are skipped by the
		// loop, and matches before start, seen again by the new matcher, are skipped too. In
		// "[x][smile]" with only "[smile]" mapped, "[smile]" alone becomes an image.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			Integer imgRes = MyApplication.getInstance().getmFaceMap().get(key);
			if (imgRes != null) {
				// 根据表情key取得图片资源并缩放到文字大小
				Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(),
						imgRes.intValue());
				bitmap = Bitmap.createScaledBitmap(bitmap, 
						(int)textview.getTextSize()+5,(int)textview.getTextSize()+5, true);
				ImageSpan imageSpan=new ImageSpan(context,bitmap);
				
				int end = matcher.start() + key.length();
				// 将该图片替换字符串中规定的位置中
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					// 如果整个字符串还未验证完，则继续。。
					dealExpression(spannableString, patten, end, textview);
				}
				break;
			}
		}
	}
	
	// 为弹出窗口实现监听类
	OnClickListener itemsOnClick = new OnClickListener() {

		// Adapter-level handler for the collection popup. Copy shows a toast and collect passes
		// the saved collectParamsVO to CommonUtils.globalCollect; both dismiss the popup and drop
		// the reference.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text:
				LogUtil.showTost("文字已复制到剪切板");
				if (collectionPopupWindow != null) {
					collectionPopupWindow.dismiss();
					collectionPopupWindow = null;
				}
				break;
			case R.id.collect_text:
				CommonUtils.globalCollect(context, null,
						collectParamsVO);
				if (collectionPopupWindow != null) {
					collectionPopupWindow.dismiss();
					collectionPopupWindow = null;
				}
				break;
			default:
				break;
			}
		}
	};

	public HideSoftListener getHideSoftListener() {
		return hideSoftListener;
	}

	public void setHideSoftListener(HideSoftListener hideSoftListener) {
		this.hideSoftListener = hideSoftListener;
	}

	/**
	 * Callback supplied by the host so that a row tap can hide the bottom input bar.
	 */
	public interface HideSoftListener {
		public void hide();
	}

	/**
	 * Span click target used for liker and commenter names. getClickableSpan passes only a GoodVO
	 * and getCommentSpan only a CommentVO, so one tap opens one user's profile; nothing happens
	 * when the post is null.
	 */
	class MyClickedSpanListener extends ClickedSpanListener {
		BLOGVO cfvo;
		CommentVO comment;
		GoodVO goodVO;

		public MyClickedSpanListener(String nameString, BLOGVO cfvo,
				Context context, CommentVO comment,GoodVO goodVO) {
			super(nameString, context);
			this.cfvo = cfvo;
			this.comment = comment;
			this.goodVO = goodVO;
		}

		@Override
		public void onClick(View v) {
			if (cfvo != null) {
				if (comment != null) {
					Intent intent = new Intent();
					intent.setClass(context, UserDetailActivity.class);
					intent.putExtra("userId", comment.getUser_ID());
					intent.putExtra("userType", comment.getUserType());
					context.startActivity(intent);
				}
				
				if (goodVO != null) {
					Intent intent = new Intent();
					intent.setClass(context, UserDetailActivity.class);
					intent.putExtra("userId", goodVO.getUser_ID());
					intent.putExtra("userType", goodVO.getUserType());
					context.startActivity(intent);
				}
			}
		}

		@Override
		public void onLongClick(View v) {
			super.onLongClick(v);
		}
	}
}
