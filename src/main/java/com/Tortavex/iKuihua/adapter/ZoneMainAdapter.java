/*
 * Builds and binds the rows of a post feed in an XListView: each row shows a CFVO's author,
 * avatar, title, time label, category button, enrolment count, likers line, comments and image
 * grid. getView reuses rows through a ViewHolder, and initListData resets and rebinds every part
 * on each call. Taps open detail or user screens, send a broadcast, or post Messages to the
 * supplied Handler. Like and comment-delete requests go through MyApplication.client; on success
 * they change the CFVO's own lists and call notifyDataSetChanged so the row is rebuilt. Long
 * presses on the title or an image open a CollectionPopupWindow whose buttons read the shared
 * copyS and collectParamsVO fields, placed from the static X and Y.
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
import android.text.ClipboardManager;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.EnterPersonActivity;
import com.Tortavex.iKuihua.classes.UserDetailActivity;
import com.Tortavex.iKuihua.classes.ZoneDetailActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.CFVO;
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
import com.Tortavex.iKuihua.view.MyGridView.OnTouchBlankPositionListener;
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

public class ZoneMainAdapter extends BaseAdapter {

	/**
	 * adapterType is read only by the author-name tap handler, where TYPE_MAIN and TYPE_OTHER turn
	 * that tap into a no-op.
	 */
	public final static int TYPE_MAIN = 0;
	public final static int TYPE_DETAIL = 1;
	public final static int TYPE_OTHER = 2;
	private int adapterType;
	private List<CFVO> mData;
	private Handler handler;
	private XListView listView;
	private Context context;
	private LayoutInflater mInflater;
	LinearLayout mBottomView;
	float width;
	AQuery aq;
	/**
	 * X and Y hold the raw screen coordinates of the last ACTION_DOWN on a post title. Both
	 * long-press popups are placed at X-150, Y-150. Because the fields are static, every instance
	 * of this adapter shares them.
	 */
	public static int X = 0;
	public static int Y = 0;
	/**
	 * Matches the shortest run of non-whitespace characters inside square brackets, such as
	 * "[ab]". dealExpression uses it to find face tags in comment text.
	 */
	public static String zhengze = "\\[(\\S+?)\\]";
	/**
	 * Holds whichever function dialog was opened most recently. Each comment tap replaces it, and
	 * the delete button dismisses this field rather than a local.
	 */
	private Dialog builder;
	private DbUtils db;
	private HideSoftListener hideSoftListener;
	private CollectParamsVO collectParamsVO;
	private CollectionPopupWindow collectionPopupWindow;
    /**
     * Receives the TrueName returned by the last successful like request, before it is copied into
     * that request's GoodVO.
     */
    String temp_name = "";
	/**
	 * The context is cast to Activity here and again when popups are built, so it must be an
	 * Activity. width is the screen width in pixels and later sizes the image grid. db is passed
	 * to the avatar loader.
	 */
	public ZoneMainAdapter(Context context, XListView listView, Handler handler, int type, LinearLayout mBottomView) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listView = listView;
		this.handler = handler;
		this.adapterType = type;
        this.mBottomView = mBottomView;
        DisplayMetrics dm;
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = dm.density;
        width = dm.widthPixels;
        aq = new AQuery(context);
        db = CommonUtils.getAvtarDb(context);
	}

	public int getAdapterType() {
		return adapterType;
	}

	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}

	/**
	 * Returns the same list the adapter binds from, so callers that change it must call
	 * notifyDataSetChanged afterwards.
	 */
	public List<CFVO> getmData() {
		return mData;
	}

	/**
	 * Stores the reference without copying it. The like and delete handlers later mutate the CFVOs
	 * inside this list directly.
	 */
	public void setmData(List<CFVO> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not reached before setmData has been called.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Does no bounds check. It relies on ListView only asking for positions below getCount.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		if (converView == null) {
			holder = new ViewHolder();
			converView = initListView(converView, parent, holder);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// Points the shared AQuery at this row's view so that image loads inside the grid adapter
		// are tied to this row.
		AQuery aQuery = aq.recycle(converView);
		initListData(holder, converView, parent, postion, aQuery);
		return converView;
	}

	public View initListView(View converView, ViewGroup parent, ViewHolder holder) {
		// attachToRoot is false because ListView attaches the returned row itself. Attaching it
		// here would make the inflater add it to parent as well.
		converView = mInflater.inflate(R.layout.zone_list_item, parent, false);
		holder.like_LL = (LinearLayout) converView.findViewById(R.id.like_LL);
		holder.shoucang2 = (ImageView) converView.findViewById(R.id.shoucang2);
		holder.avatar = (ImageView) converView.findViewById(R.id.zone_list_item_avatar);
		holder.name = (MyTextView) converView.findViewById(R.id.zone_list_item_name);
		holder.comment = (MyTextView) converView.findViewById(R.id.zone_list_item_comment);
		holder.more = (TextView) converView.findViewById(R.id.zone_list_item_comment_more);
		holder.link = (TextView) converView.findViewById(R.id.zone_list_item_link);
		holder.time = (MyTextView) converView.findViewById(R.id.zone_list_item_time);
		holder.delImageView = (ImageView) converView.findViewById(R.id.zone_list_item_del_img);
		holder.likeImageView = (ImageView) converView.findViewById(R.id.zone_list_item_like_img);
		holder.commentImageView = (ImageView) converView.findViewById(R.id.zone_list_item_comment_img);
		holder.gridView = (MyGridView) converView.findViewById(R.id.zone_list_item_gridview);
		holder.commentLinear = (MyLinearLayout) converView.findViewById(R.id.zone_list_item_comment_linear);
		holder.hideLinear = (LinearLayout) converView.findViewById(R.id.hideLinear);
		holder.total_layout = (LinearLayout) converView.findViewById(R.id.total_layout);
		holder.show_Text = (TextView) converView.findViewById(R.id.show_Text);
		holder.likersLine = converView.findViewById(R.id.zone_list_item_likers_line);
		holder.pic = (ImageView) converView.findViewById(R.id.zone_list_item_pic);
		holder.btnApply = (MyTextView) converView.findViewById(R.id.btn_apply);
		holder.zoneListNumber = (MyTextView)converView.findViewById(R.id.zone_list_number);
		holder.topLayout = (RelativeLayout)converView.findViewById(R.id.top_layout);
        holder.class_name_text = (MyTextView)converView.findViewById(R.id.class_name_text);
		return converView;
	}


	/**
	 * Caches the row's child views so they are looked up once per inflated row. likers is not
	 * found in the layout; initListData inflates a new one on each bind.
	 */
	static class ViewHolder {
		public LinearLayout total_layout;
		public ImageView shoucang2;
		public ClickedSpanTextView likers;
		public MyLinearLayout commentLinear;
		public String flag;
		public ImageView avatar;
		public MyTextView name;
		public MyTextView comment;
		public TextView more;
		public TextView link;
		public MyTextView time;
		public ImageView delImageView;
		public ImageView likeImageView;
		public ImageView commentImageView;
		public MyGridView gridView;
		public View likersLine;
		public LinearLayout hideLinear;
		public TextView show_Text;
		public ImageView pic;
		public TextView userAccount;
		public MyTextView btnApply;
		public MyTextView zoneListNumber;
		public RelativeLayout topLayout;
        public MyTextView class_name_text;

		private LinearLayout like_LL;



	}

	/**
	 * Handles the popup's buttons for both long-press kinds. Copy puts copyS on the clipboard, and
	 * collect sends collectParamsVO; each value was set by the long press that opened the popup.
	 * Each branch dismisses the popup and clears the field so a stale popup is not reused.
	 */
	final OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text:
				LogUtil.showTost("已复制到粘贴板");
				ClipboardManager clip=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(copyS);
				LogUtil.showTost("文字已复制到剪切板");
				if(collectionPopupWindow != null){
					collectionPopupWindow.dismiss();
                    collectionPopupWindow = null;
				}
				break;
			case R.id.collect_text:
				CommonUtils.globalCollect(context, null, collectParamsVO);
	            if(collectionPopupWindow != null){
	            	collectionPopupWindow.dismiss();
	                collectionPopupWindow = null;
                }
				break;
			}
		}
	};
	/**
	 * Text of the title last long-pressed, read by the copy button of itemsOnClick.
	 */
	private String copyS =  "";

	/**
	 * Binds one CFVO to the holder's views. Rows whose CFVO or CF_ID is null are skipped entirely,
	 * so none of the resets below run for them. Every section resets its own views first, because
	 * the holder may come from a row that showed a different post.
	 */
	public void initListData(final ViewHolder holder, View converView, ViewGroup parent, final int postion,AQuery aQuery) {
		final CFVO cfvo = (CFVO) getItem(postion);
		if (cfvo != null && cfvo.getCF_ID() != null) {
			try {
				holder.name.setTextAndSize(cfvo.getPublishUser());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The default avatar is rounded with a radius of 10 on every bind. It is shown only
			// when the post has no avatar URL.
			int picId = R.drawable.sunflower;
			String avatarUrl = cfvo.getURL();
			Bitmap bitmap = PicUtil.getRoundedCornerBitmap(context, picId,10);
			holder.class_name_text.setTextAndSize(cfvo.getClassName());
			if(StringUtil.notEmpty(avatarUrl)){
				CommonUtils.changeAvatarByByUserUrl(db, avatarUrl,holder.avatar);
			}else{
				holder.avatar.setImageBitmap(bitmap);
			}

			// getAmIIsFavor equal to 0 shows the empty star; any other value shows the filled one.
			if(cfvo.getAmIIsFavor() == 0){
				holder.shoucang2.setBackgroundResource(R.drawable.btn_conmenu_star_normal);
			}else{
				holder.shoucang2.setBackgroundResource(R.drawable.btn_conmenu_star_active);
			}
			// Favouriting a post uses Fa_Type 1 with the post's CF_ID as source id. Long.valueOf
			// and Integer.valueOf throw NumberFormatException on non-numeric publisher ids.
			// AmIIsFavor is set to 1 straight after the call returns, so the next bind shows the
			// filled star.
			holder.shoucang2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CollectParamsVO collectParamsVO = new CollectParamsVO();
					collectParamsVO.setFa_SourceUserID(Long.valueOf(cfvo.getPublishUserID()));
					collectParamsVO.setFa_SourceType(Integer.valueOf(cfvo.getPublishUserType()));
					collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
					collectParamsVO.setFa_Source_ID(Long.valueOf(cfvo.getCF_ID()));
					collectParamsVO.setFa_Type(1);
					CommonUtils.globalCollect(context, holder.shoucang2, collectParamsVO);
					cfvo.setAmIIsFavor(1);
				}
			});

			CommonUtils.goToDetile(context, holder.avatar, cfvo.getPublishUserID(), cfvo.getPublishUserType(), cfvo.getClass_ID());

			// Opens the author's detail screen only when the adapter is TYPE_DETAIL and the author
			// is not the current user; every other case returns early.
			holder.name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cfvo != null){
						if(cfvo.getPublishUserID().equals(MyApplication.getInstance().USER_INFO.getUser_ID())){
							return;
						}
						if(adapterType == ZoneMainAdapter.TYPE_MAIN || adapterType==ZoneMainAdapter.TYPE_OTHER){
							return;
						}
						if (cfvo.getPublishUserID().equals(MyApplication.getInstance().USER_INFO.getUser_ID())) {
							return;
						}
						Intent intent = new Intent();
						intent.setClass(context, UserDetailActivity.class);
						intent.putExtra("userId", cfvo.getPublishUserID());
						intent.putExtra("userType", cfvo.getPublishUserType());
						intent.putExtra("classId", cfvo.getClass_ID());
						context.startActivity(intent);
					}
				}
			});
			// The title is hidden when it is null or empty, and its listeners are attached only
			// when it is shown.
			if (cfvo.getTitle() != null && !"".equals(cfvo.getTitle())) {
				holder.comment.setVisibility(View.VISIBLE);
				holder.comment.setSpanText(cfvo.getTitle().toString());
				// Records where the finger went down so the long-press popup can appear near it.
				// Returning false leaves the event unconsumed, so click and long click still fire.
				holder.comment.setOnTouchListener(new View.OnTouchListener(){
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							X = (int)event.getRawX();
							Y = (int)event.getRawY();
						}
						return false;
					}
				});
				holder.comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("cfvo", cfvo);
						intent.setClass(context, ZoneDetailActivity.class);
						context.startActivity(intent);
					}
				});
				// Prepares both popup actions before showing it: copyS for copy and a Fa_Type 0
				// CollectParamsVO carrying the title text for collect. Popup mode 2 is used for
				// text. Returning true consumes the long press, so the click that opens the detail
				// screen does not follow.
				holder.comment.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						copyS = cfvo.getTitle().toString();
						collectParamsVO = new CollectParamsVO();
						collectParamsVO.setFa_SourceUserID(Long.valueOf(cfvo.getPublishUserID()));
						collectParamsVO.setFa_SourceType(Integer.valueOf(cfvo.getPublishUserType()));
						collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
						collectParamsVO.setFa_Content(cfvo.getTitle().toString());
						collectParamsVO.setFa_Type(0);
						collectionPopupWindow = new CollectionPopupWindow((Activity) context, itemsOnClick,2 );
						collectionPopupWindow.showAtLocation(holder.comment, Gravity.NO_GRAVITY,
								X-150, Y-150);
						return true;
					}
				});
			} else {
				holder.comment.setVisibility(View.GONE);
			}
			// Today's posts show the label for today plus the time. "yyyy-MM-dd HH:mm" puts the
			// time at index 11, after the 10-character date and a space, so substring(11) yields
			// just "HH:mm".
			Date date = DateUtil.str2Date(cfvo.getPublishDate());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = DateUtil.date2Str(date, "yyyy-MM-dd HH:mm");
			String today = sdf.format(new Date());
			if (today.equals(DateUtil.getDay(date.getTime()))) {
				holder.time.setTextAndSize("今天 "+ time.substring(11));
			} else {
				Calendar c = Calendar.getInstance();
				try {
					// Today's date string is parsed back into a midnight Date, and
					// DateUtil.getWeekOfDay labels the post relative to it. The labels for
					// yesterday and the day before get the time appended; any other value shows
					// the full stamp. A parse failure is only printed, leaving the time view as
					// the recycled row had it.
					Date date1 = sdf.parse(today);
					String dayString = DateUtil.getWeekOfDay(date1, sdf.parse(cfvo.getPublishDate()).getTime());
					if ("昨天".equals(dayString)) {
						holder.time.setTextAndSize("昨天 "+time.substring(11));
					}else if ("前天".equals(dayString)) {
						holder.time.setTextAndSize("前天 "+time.substring(11));
					} else {
						String substring = time.toString();
						holder.time.setTextAndSize(substring);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			holder.btnApply.setTextAndSize(cfvo.getClassKindName());
			holder.btnApply.setVisibility(View.VISIBLE);
			// The filter is passed through the static Constant.KIND_QUERY_STR, not through the
			// intent. Whoever receives the CLASS_FILTER_CF broadcast must read that static.
			holder.btnApply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Constant.KIND_QUERY_STR = cfvo.getClassKindName();

					Intent intent = new Intent();
					intent.setAction("CLASS_FILTER_CF");
					context.sendBroadcast(intent);
				}
			});

			// The enrolment count appears only when IsShowEnter equals "1", ignoring case. The
			// click listener below is attached either way, but a GONE view receives no taps.
			if("1".equalsIgnoreCase(cfvo.getIsShowEnter())){
				holder.zoneListNumber.setVisibility(View.VISIBLE);
				holder.zoneListNumber.setTextAndSize("报名人数("+cfvo.getEnterNameCount()+")");
			}else {
				holder.zoneListNumber.setVisibility(View.GONE);
			}
			holder.zoneListNumber.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("cfvo", cfvo);
					intent.setClass(context, EnterPersonActivity.class);
					context.startActivity(intent);
				}
			});
			final List<CommentVO> comments = cfvo.getComments();
			// A missing likes list is replaced on the CFVO itself, so the like handlers below
			// always have a list to add to and the change persists across binds.
			if (cfvo.getGoods() == null) {
				cfvo.setGoods(new ArrayList<GoodVO>());
			}
			final List<GoodVO> likers = cfvo.getGoods();
			// A new likers view is inflated on each bind instead of being kept in the layout.
			// like_LL is cleared just below, so only this instance is ever attached.
			holder.likers = (ClickedSpanTextView) mInflater.inflate(R.layout.zone_item_clickspan_text_view, null);

			// Clears every container that is filled per post. Without removeAllViews, a recycled
			// row would keep the comments and likers of the post it showed before.
			holder.commentLinear.setVisibility(View.GONE);
			holder.total_layout.setVisibility(View.GONE);
			holder.commentLinear.removeAllViews();
			holder.hideLinear.removeAllViews();
			holder.like_LL.removeAllViews();
			holder.commentLinear.setGravity(Gravity.CENTER_VERTICAL);
			holder.likeImageView.setImageResource(R.drawable.btn_con_great_normal);
			// The likers line and the filled thumb appear only when someone has liked the post.
			// contains finds the current user's entry through GoodVO.equals, so the icon state
			// depends on how that method compares a new GoodVO built from the user's id and type.
			if (likers != null && !likers.isEmpty()) {
				holder.likers.setTextAndSize(getClickableSpan(likers, cfvo));
				holder.likers.setPadding(0, 15, 0, 0);
				holder.likers.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
				holder.likers.setMovementMethod(LinkMovementMethod.getInstance());
				GoodVO goodvo = new GoodVO();
				goodvo.setUser_ID(MyApplication.getInstance().USER_INFO.getUser_ID());
				goodvo.setUserType(MyApplication.getInstance().USER_INFO.getUserType());
				if (likers.contains(goodvo)) {
					holder.likeImageView.setImageResource(R.drawable.btn_con_great_active);
				} else {
					holder.likeImageView.setImageResource(R.drawable.btn_con_great_normal);
				}
				// The 5-pixel top margin is applied to the likers line only when comments follow
				// it.
				if (comments != null && !comments.isEmpty()) {
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layout.setMargins(0, 5, 0, 0);
					holder.likers.setLayoutParams(layout);

				}
				holder.like_LL.addView(holder.likers);
			}

			// The request Type is "0" when the current user is already in likers, which removes
			// the like, and "1" otherwise. The same likers list is handed on so setGood can update
			// it in place.
			holder.likeImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled until the server answers, so a second tap cannot send another
					// request while one is pending.
					v.setEnabled(false);
					GoodVO goodvo = new GoodVO();
					goodvo.setUser_ID(MyApplication.getInstance().USER_INFO.getUser_ID());
					goodvo.setUserType(MyApplication.getInstance().USER_INFO.getUserType());
					String Type;
					if (likers.contains(goodvo)) {
						Type="0";
					} else {
						Type="1";
					}
					apiAddGood(cfvo.getCF_ID(), cfvo.getClass_ID(), Type, v, goodvo, likers);
				}
			});

			// hideLinear starts hidden on each bind. Further down it is shown again only if there
			// are more than four comments and the post's stored expand flag is set.
			holder.hideLinear.setVisibility(View.GONE);
			if (comments != null && !comments.isEmpty()) {

				holder.commentLinear.setVisibility(View.VISIBLE);
				holder.total_layout.setVisibility(View.VISIBLE);
				holder.show_Text.setVisibility(View.GONE);
				// The expand state lives on the CFVO through isExpend, not in the holder, so it
				// survives scrolling and rebinding.
				if(comments.size() >4){
					holder.show_Text.setVisibility(View.VISIBLE);
					holder.show_Text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if(cfvo.isExpend()){
								holder.hideLinear.setVisibility(View.GONE);
								holder.show_Text.setText("展开更多评论...");
								cfvo.setExpend(false);
							}else{
								holder.hideLinear.setVisibility(View.VISIBLE);
								holder.show_Text.setText("隐藏");
								cfvo.setExpend(true);
							}
						}
					});
				}else {
					holder.show_Text.setVisibility(View.GONE);
				}
				// The latest four comments are always shown; older ones go into the collapsible hideLinear
				for (int j = 0; j < comments.size(); j++) {
					// With four comments or fewer, each one goes into commentLinear. With more,
					// comments are split by index. For example, with 6 comments, j values 0 and 1
					// (j < 6-4) go into the collapsible hideLinear, and j values 2 to 5 go into
					// the always-visible commentLinear.
					if (comments.size() <= 4) {

						ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater.inflate(R.layout.zone_item_rich_text_view, null);
						final ClickedSpanTextView textView = (ClickedSpanTextView) rLayout.findViewById(R.id.rich_text);
						final CommentVO comment = comments.get(j);
						textView.setTextAndSize(getCommentSpan(comment, cfvo,textView));
						textView.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
						textView.setPadding(0, 4, 0, 0);
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						android.widget.LinearLayout.LayoutParams layout = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						rLayout.setLayoutParams(layout);
						// A tap opens the function dialog only when CanBeDel is "1". Its delete
						// button closes the dialog and asks for confirmation through tipDelete
						// before any request is made.
						rLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if ("1".equals(comment.getCanBeDel())) {
									builder = new Dialog(context, R.style.Dialog);
									CommonUtils.showFunctionDialog(context, new OnClickListener() {
										@Override
										public void onClick(View v) {
											switch (v.getId()) {
												case R.id.delete_text:
													builder.dismiss();
													tipDelete(comment, comments, cfvo.getCF_ID());
													break;
											}
										}
									}, builder, false,false,false,false,true,false,false);
								}
							}
						});
						holder.commentLinear.addView(rLayout);
					}

					if(comments.size() > 4){

						if(j >= comments.size() - 4){
							ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater.inflate(R.layout.zone_item_rich_text_view, null);
							final ClickedSpanTextView textView = (ClickedSpanTextView) rLayout.findViewById(R.id.rich_text);
							final CommentVO comment = comments.get(j);
							textView.setTextAndSize(getCommentSpan(comment, cfvo,textView));
							textView.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
							textView.setPadding(0, 4, 0, 0);
							textView.setMovementMethod(LinkMovementMethod.getInstance());
							android.widget.LinearLayout.LayoutParams layout = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							rLayout.setLayoutParams(layout);
							rLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if ("1".equals(comment.getCanBeDel())) {
										builder = new Dialog(context, R.style.Dialog);
										CommonUtils.showFunctionDialog(context, new OnClickListener() {
											@Override
											public void onClick(View v) {
												switch (v.getId()) {
													case R.id.delete_text:
														builder.dismiss();
														tipDelete(comment, comments, cfvo.getCF_ID());
														break;
												}
											}
										}, builder, false,false,false,false,true,false,false);
									}
								}
							});
							holder.commentLinear.addView(rLayout);
						}

						if (j < comments.size() - 4) {
							ClickedRelativeLayout rLayout = (ClickedRelativeLayout) mInflater.inflate(R.layout.zone_item_rich_text_view, null);
							final ClickedSpanTextView textView = (ClickedSpanTextView) rLayout.findViewById(R.id.rich_text);
							final CommentVO comment = comments.get(j);
							// Comments in the collapsible part are set with plain setText, while
							// the visible ones use setTextAndSize.
							textView.setText(getCommentSpan(comment, cfvo,textView));
							textView.setTextColor(context.getResources().getColor(R.color.zone_comments_color));
							textView.setPadding(0, 4, 0, 0);
							textView.setMovementMethod(LinkMovementMethod.getInstance());
							android.widget.LinearLayout.LayoutParams layout = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							rLayout.setLayoutParams(layout);
							rLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if ("1".equals(comment.getCanBeDel())) {
										builder = new Dialog(context, R.style.Dialog);
										CommonUtils.showFunctionDialog(context, new OnClickListener() {
											@Override
											public void onClick(View v) {
												switch (v.getId()) {
													case R.id.delete_text:
														builder.dismiss();
														tipDelete(comment, comments, cfvo.getCF_ID());
														break;
												}
											}
										}, builder, false,false,false,false,true,false,false);
									}
								}
							});
							holder.hideLinear.addView(rLayout);
						}
					}
				}
				// Restores the stored expand state after the rows are built, so the toggle label
				// and hideLinear visibility agree with cfvo.isExpend.
				if(comments.size() > 4){
					if(!cfvo.isExpend()){
						holder.hideLinear.setVisibility(View.GONE);
						holder.show_Text.setText("展开更多评论...");
					}else{
						holder.hideLinear.setVisibility(View.VISIBLE);
						holder.show_Text.setText("隐藏");
					}
				}
			}

			// Both image views start hidden, and the grid is shown only when sources is non-empty.
			// The single pic view is not shown anywhere in this method.
			holder.pic.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
			List<SourceVO> sources = cfvo.getSources();
			if (sources != null && sources.size() > 0 ) {
				ArrayList<String> images= new ArrayList<>();
				ArrayList<String> images100= new ArrayList<>();
				ArrayList<String> imagesTopager= new ArrayList<>();
				ArrayList<String> images100Topager= new ArrayList<>();
				int count = 0;
				// Only the first nine sources go into the grid lists, but every source goes into
				// the pager lists, so the viewer can page past the ninth image.
				for (SourceVO sourceVO:sources) {
					if(count < 9){
						images.add(sourceVO.getURL());
						images100.add(sourceVO.getThumb_Url_100());
						++count;
					}
					imagesTopager.add(sourceVO.getURL());
					images100Topager.add(sourceVO.getThumb_Url_100());
				}
				holder.gridView.setVisibility(View.VISIBLE);
			 	ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(context);
				int w;
				// Two or four images get a two-column grid two-thirds of the way across. For
				// example, with a width of 1080 and dip2px(30) returning 90, w = (990/3)*2 +
				// dip2px(5), which is 660 + 15 = 675 if dip2px(5) returns 15. Other counts use
				// three columns across the width less dip2px(20).
				if (sources.size() == 4 || sources.size() == 2) {
					holder.gridView.setNumColumns(2);
					w=(((int) width - basedOnChildren.dip2px(context, 30)) / 3) * 2 + basedOnChildren.dip2px(context, 5);
				} else {
					holder.gridView.setNumColumns(3);
					w = (int) width - basedOnChildren.dip2px(context, 20);
				}
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, basedOnChildren.dip2px(context, 5), 0, 0);
				holder.gridView.setLayoutParams(params);

		        // The grid adapter receives the thumbnail and full-size lists for both the grid
		        // and the pager, plus the publisher's id, type and name and the raw sources.
		        holder.gridView.setAdapter(new ZoneItemGridAdapter(images100,images,context,aQuery,images100Topager,imagesTopager,
		        					Long.valueOf(cfvo.getPublishUserID()).longValue(),
		        					Integer.valueOf(cfvo.getPublishUserType()).intValue(),
		        					cfvo.getPublishUser(),
		    						cfvo.getSources()));
		        // position indexes getSources directly; this lines up because the grid holds the
		        // first nine sources in the same order. The thumbnail URL is stored without its
		        // server prefix, the image's SF_ID becomes the source id, and popup mode 1 is used
		        // for images. X and Y are updated only by the title's touch listener.
		        holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
						collectParamsVO = new CollectParamsVO();
						collectParamsVO.setFa_SourceUserID(Long.valueOf(cfvo.getPublishUserID()));
						collectParamsVO.setFa_SourceType(Integer.valueOf(cfvo.getPublishUserType()));
						collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
						List<SourceVO> sourceVOs = cfvo.getSources();
						SourceVO sourceVO = sourceVOs.get(position);
						collectParamsVO.setFa_MiniURL(sourceVO.getThumb_Url_100().replace("http://server.example:8080", ""));
						long SF_ID = sourceVO.getSF_ID();
						collectParamsVO.setFa_Source_ID(SF_ID);
						collectParamsVO.setFa_Type(0);
						collectionPopupWindow = new CollectionPopupWindow((Activity) context, itemsOnClick,1);
						collectionPopupWindow.showAtLocation(holder.gridView, Gravity.NO_GRAVITY,
								X-150, Y-150);
						return true;
					}
		        });
		        // A touch on the empty part of the grid opens the same detail screen as tapping
		        // the row.
		        holder.gridView.setOnTouchBlankPositionListener(new OnTouchBlankPositionListener() {
					@Override
					public boolean onTouchBlankPosition() {
						Intent intent = new Intent();
						intent.putExtra("cfvo", cfvo);
						intent.setClass(context, ZoneDetailActivity.class);
						context.startActivity(intent);
		                return false;
		            }
		        });
			}

			// Reset for each bind, and not shown again anywhere in this method.
			holder.link.setVisibility(View.GONE);
			holder.delImageView.setVisibility(View.GONE);
			holder.more.setVisibility(View.GONE);

			// Posts two messages with what 2 to the owner's Handler. The first carries arg1 = 1
			// and arg2 = the button's y on screen; the second carries the CFVO as obj. The
			// Handler's code decides how each is used.
			holder.commentImageView.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					int []location = new int[2];
					v.getLocationOnScreen(location);
					int xPos =1;
					int yPos = location[1];
					Message message = new Message();
					message.arg1 = xPos;
					message.arg2 = yPos;
					message.what =2;
					handler.sendMessage(message);
                    handler.obtainMessage(2, cfvo).sendToTarget();
				}
			});
			// While the bottom input bar is visible, a row tap only calls hideSoftListener.hide()
			// and opens nothing. setHideSoftListener must have been called first, or this line
			// throws a NullPointerException.
			converView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mBottomView.getVisibility() == View.VISIBLE){
						hideSoftListener.hide();
					}else {
						Intent intent = new Intent();
						intent.putExtra("cfvo", cfvo);
						intent.setClass(context, ZoneDetailActivity.class);
						context.startActivity(intent);
					}
				}
			});
			// The top area repeats the row's tap behaviour, because it sets its own click
			// listener, which the row's listener would not cover.
			holder.topLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mBottomView.getVisibility() == View.VISIBLE){
						hideSoftListener.hide();
					}else {
						Intent intent = new Intent();
						intent.putExtra("cfvo", cfvo);
						intent.setClass(context, ZoneDetailActivity.class);
						context.startActivity(intent);
					}
				}
			});

		}
	}

	/**
	 * Attaches a long press that offers delete when CanBeDel is "1" and removes the comment
	 * straight away, without the confirmation step tipDelete adds. Returning true consumes the
	 * long press.
	 */
	private void setOnLongClick(ClickedRelativeLayout rLayout, final CommentVO comment, final List<CommentVO> comments, final String cf_id) {
		rLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if ("1".equals(comment.getCanBeDel())) {
					builder = new Dialog(context, R.style.Dialog);
					CommonUtils.showFunctionDialog(context, new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								case R.id.delete_text:
									builder.dismiss();
									deleteComment(comment,comments,cf_id);
									break;
							}
						}
					}, builder, false,false,false,false,true,false,false);
				}
				return true;
			}
		});
	}

	/**
	 * Asks for confirmation before deleting. Only the positive button calls deleteComment, and it
	 * closes the dialog first.
	 */
	private void tipDelete(final CommentVO comment, final List<CommentVO> comments, final String cf_id) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteComment(comment,comments,cf_id);
			}
		});

		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * A comment is identified by the post's CF_ID together with its AddTime. AddTime is
	 * URL-encoded as UTF-8 because it is sent in the query string; if encoding fails, it stays
	 * empty. addHearder is called first so the shared client sends the app's headers with this
	 * request.
	 */
	private void deleteComment(final CommentVO comment, final List<CommentVO> comments, String cf_id) {
		MyApplication.getInstance().addHearder();
		String addTime = "";

		try {
			addTime = URLEncoder.encode(comment.getAddTime().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String url = "http://server.example:8080/api/Common/ApiDelCloudForumComment" + "?CF_ID=" + cf_id + "&AddTime=" + addTime;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			};

			public void onSuccess(int status, String content) {
				super.onSuccess(status, content);
				Log.i("test", "删除评论" + content);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// A server-side error only produces a toast with its message and code, and the
					// local list is left unchanged. JSON parsing errors are only printed.
					if (jsonObject.getBoolean("HasError")) {
						String msg = jsonObject.getString("Message");
						String errCode =jsonObject.getString("ErrorCode");
						LogUtil.showToast(context,msg,errCode);
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// The local removal runs 500 ms after the success toast, through the
						// owner's Handler, and takes the list with it.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setComment(comment, comments);
							}
						},500);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
	}

	/**
	 * Removes by equals from the CFVO's own comment list, which is the same object the row bound
	 * from. The rebuild then drops the row's comment views.
	 */
	public void setComment(CommentVO comment,List<CommentVO> comments){
		comments.remove(comment);
		ZoneMainAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Type "1" adds a like and "0" removes one, as chosen by the click handler. Every path
	 * re-enables the button, either here on failure, on HasError or an exception, or in setGood,
	 * so the button never stays disabled after a reply.
	 */
	public void apiAddGood(final String CF_ID,final String Class_ID,final String Type,final View v,final GoodVO goodvo,final List<GoodVO> likers) {
		MyApplication.getInstance().addHearder();
		String url = "http://server.example:8080/api/Common/ApiAddGood"
				+ "?CF_ID=" + CF_ID
				+ "&Class_ID=" + Class_ID
				+ "&Type=" + Type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				v.setEnabled(true);
		};
			public void onSuccess(int status, String content) {
				super.onSuccess(status, content);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						String msg = jsonObject.getString("Message");
						String errCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(context, msg, errCode);
						v.setEnabled(true);
					} else {
						// The server returns the liker's TrueName under Data. It is stored on the
						// GoodVO so the rebuilt likers line can show the name.
						JSONObject jo = jsonObject.getJSONObject("Data");
						temp_name = jo.getString("TrueName");
						goodvo.setTrueName(temp_name);
						setGood(goodvo, v, likers, Type);
					}

				} catch (Exception e) {
					e.printStackTrace();
					v.setEnabled(true);
				}
			};
		});
	}

	/**
	 * Toggles on current membership in likers, not on type. type is recorded as the GoodVO's
	 * status before it is added or removed. notifyDataSetChanged rebuilds the row, so the likers
	 * line and the icon match the list.
	 */
	public void setGood(GoodVO goodvo,View v,List<GoodVO> likers,String type){
		v.setEnabled(true);
		ImageView img = (ImageView)v;
		if (likers.contains(goodvo)) {
			img.setImageResource(R.drawable.btn_con_great_normal);
			goodvo.setStatus(type);
			likers.remove(goodvo);
		} else {
			img.setImageResource(R.drawable.btn_con_great_active);
			goodvo.setStatus(type);
			likers.add(goodvo);
		}
		ZoneMainAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Builds text shaped like "[] A、BC2人觉得很赞". The first two characters are covered by the like
	 * icon, names are joined with "、", and substring drops the trailing separator. Names start at
	 * index 3, after the two placeholder characters and a space. For example, "A" spans 3 to 4,
	 * then start = 5 skips the separator, and "BC" spans 5 to 7. Each name span opens that liker's
	 * detail screen.
	 */
	private SpannableString getClickableSpan(List<GoodVO> goods,CFVO cfvo)
    {
		String name = "[]" + " ";
		List<String> userIds = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for(int i=0;i<goods.size();i++){
			names.add(goods.get(i).getTrueName());
			userIds.add(goods.get(i).getUser_ID());
			name += goods.get(i).getTrueName() + "、" ;
		}
		name = name.substring(0, name.length()-1);
		if (name==null) {
			name = "";
		}
		SpannableString spanableInfo = new SpannableString(name+names.size()+"人觉得很赞");
		 spanableInfo.setSpan(new ImageSpan(context, R.drawable.btn_con_greated),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = 3;
		for(int i=0;i<names.size();i++){
			if (names.get(i) != null) {
				GoodVO goodVO = goods.get(i);
				int end = start + names.get(i).length();
				spanableInfo.setSpan(new MyClickedSpanListener(names.get(i),cfvo,context,null,goodVO), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end + 1;
			}else{
				int end = start ;
				spanableInfo.setSpan(new MyClickedSpanListener("",cfvo,context,null,null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end + 1;
			}
		}

		return spanableInfo;
    }
	/**
	 * Produces "Name:  content", with the name clickable. When TrueName is null or empty, the name
	 * span is zero-length at index 0. Face tags anywhere in the text, the name included, are then
	 * turned into images.
	 */
	private SpannableString getCommentSpan(CommentVO comment,CFVO cfvo,TextView textview){
		StringBuffer text = new StringBuffer();
		if (StringUtil.notEmpty(comment.getTrueName())) {
			text.append(comment.getTrueName());
		}
		text.append(":  "+comment.getCommentContent());

		SpannableString spanableInfo = new SpannableString(text);
		String name = comment.getTrueName();
		if (name==null) {
			name = "";
		}
		int start = 0;
		int end = name.length();
		spanableInfo.setSpan(new MyClickedSpanListener(name, cfvo,context,comment,null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Pattern mPattern = Pattern.compile(zhengze);
		dealExpression( spanableInfo, mPattern, 0,textview);
    	return spanableInfo;
	}

	// Replaces face tags like [xx] with image spans, one match per call
	private void dealExpression(SpannableString spannableString, Pattern mPattern, int start,TextView textview) {
		// Each call handles at most one known tag at or after start, then recurses from that tag's
		// end. Tags missing from the face map are passed over.
		Matcher mMatcher = mPattern.matcher(spannableString);
		// Each call scans from the start of the text and skips matches that begin before start.
		// Work done before start is therefore not repeated, though the scan itself is.
		while (mMatcher.find()) {
			String key = mMatcher.group();
			if (mMatcher.start() < start) {
				continue;
			}
			Integer gifId = MyApplication.getInstance().getmFaceMap().get(key);
			if (gifId != null) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), gifId);
				int size1 = (int) textview.getTextSize();
				// Scales the face to a square five pixels larger than the text size. For example,
				// a 42-pixel text size gives a 45 by 45 bitmap, so faces sit at roughly line
				// height.
				bitmap = Bitmap.createScaledBitmap(bitmap, size1 + 5, size1 + 5,true);

				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				int end = mMatcher.start() + key.length();
				spannableString.setSpan(imageSpan, mMatcher.start(), end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Recursion stops once a tag ends exactly at the end of the text, since nothing is
				// left to scan.
				if (end < spannableString.length()) {
					dealExpression(spannableString, mPattern, end,textview);
				}
				break;
			}
		}
	}

	/**
	 * Span click handler used on liker and commenter names. It opens the detail screen for the
	 * comment's author or the liker, using the post's class id. The likers line passes only a
	 * GoodVO and each comment passes only a CommentVO, so one screen opens per tap.
	 */
	class MyClickedSpanListener extends ClickedSpanListener{

		CFVO cfvo;
		CommentVO comment;
		GoodVO goodVO;

		public MyClickedSpanListener(String nameString, CFVO cfvo, Context context,CommentVO comment,GoodVO goodVO) {
			super(nameString, context);
			this.cfvo = cfvo;
			this.comment = comment;
			this.goodVO = goodVO;
		}
		@Override
		public void onClick(View widget) {
			if (cfvo != null) {
				if (comment != null) {
					Intent intent = new Intent();
					intent.setClass(context, UserDetailActivity.class);
					intent.putExtra("userId", comment.getUser_ID());
					intent.putExtra("userType", comment.getUserType());
					intent.putExtra("classId", cfvo.getClass_ID());
					context.startActivity(intent);
				}

				if (goodVO != null) {
					Intent intent = new Intent();
					intent.setClass(context, UserDetailActivity.class);
					intent.putExtra("userId", goodVO.getUser_ID());
					intent.putExtra("userType", goodVO.getUserType());
					intent.putExtra("classId", cfvo.getClass_ID());
					context.startActivity(intent);
					}
				}
		}

		@Override
		public void onLongClick(View view) {
			super.onLongClick(view);
		}

    }

	public HideSoftListener getHideSoftListener() {
		return hideSoftListener;
	}

	/**
	 * Must be set before the first row tap made while mBottomView is visible, because the row and
	 * top-area handlers call it without a null check.
	 */
	public void setHideSoftListener(HideSoftListener hideSoftListener) {
		this.hideSoftListener = hideSoftListener;
	}



	/**
	 * Implemented by the owner so that a row tap can dismiss the bottom input area instead of
	 * opening the detail screen.
	 */
	public interface HideSoftListener{
		void hide();
	}
}
