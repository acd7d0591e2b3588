/*
 * A list adapter that draws each homework entry as a card with its course name, long-pressable
 * text, an image grid, a voice clip list, submission rows and delete, favourite and share buttons.
 * getView splits each entry's attached files into voice and image lists and its submissions into
 * pending and submitted ones. Which parts show depends on fromCollection and on the user type in
 * MyApplication.USER_INFO. A long press stores the touch point in the static X/Y and a
 * CollectParamsVO in fields, and the shared itemsOnClick listener reads them when a popup item is
 * tapped. Delete and share each make a network request before they act.
 */
package com.Tortavex.iKuihua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.HomeWorkCompleteStatusActivity;
import com.Tortavex.iKuihua.classes.HomeWorkReadFeedbackActivity;
import com.Tortavex.iKuihua.classes.HomeworkParentDetailActivity;
import com.Tortavex.iKuihua.classes.HomeworkParentFeedBackActivity;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.HomewokDetailVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.entry.WorkSubmitVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.CollectionPopupWindow;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyListView;
import com.Tortavex.iKuihua.view.MyTextView;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CourseAdapter extends BaseAdapter {
	private List<HomewokDetailVO> workDetails;
	private List<StudentVO> workYReader;
	private List<StudentVO> workNReader;
	private Context context;
	/**
	 * Screen width in pixels from the Activity's display metrics; the image grid makes each column
	 * a quarter of it.
	 */
	float width;
	AQuery aq;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN on a title. They are static, so every
	 * instance shares them, and popups open 150 px up and left of this point.
	 */
	public static int X;
	public static int Y;
	private MediaPlayer mediaPlayer;
	/**
	 * Display width read from the window service once, in the constructor.
	 */
	private int screenLength =0;
	/**
	 * Both collections go to every VoiceAdapter that getView creates, so all rows of this adapter
	 * share one record of which voice icons are playing.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	/**
	 * When true, the function and read bars are hidden on every row.
	 */
	private boolean fromCollection=false;
	/**
	 * The context must be an Activity: it is cast for the display here and later for popups,
	 * sharing and finish().
	 */
	public CourseAdapter(Context context, MediaPlayer mediaPlayer,boolean fromCollection) {
		super();
		this.context = context;
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float density = metrics.density;
		width = metrics.widthPixels;
		aq = new AQuery(context);
		this.mediaPlayer = mediaPlayer;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		screenLength =wm.getDefaultDisplay().getWidth();
		this.fromCollection = fromCollection;
	}

	public List<HomewokDetailVO> getWorkDetails() {
		return workDetails;
	}

	public void setWorkDetails(List<HomewokDetailVO> workDetails) {
		this.workDetails = workDetails;
	}

	public List<StudentVO> getWorkYReader() {
		return workYReader;
	}

	public void setWorkYReader(List<StudentVO> workYReader) {
		this.workYReader = workYReader;
	}
	
	public List<StudentVO> getWorkNReader() {
		return workNReader;
	}

	public void setWorkNReader(List<StudentVO> workNReader) {
		this.workNReader = workNReader;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before setWorkDetails is
		// called.
		return workDetails == null ? 0 : workDetails.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers must read entries
		// from workDetails directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		// holders are cached per position under a position-dependent tag key
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
			// The tag key includes the position, so a recycled view from another position has no
			// holder under this key and a fresh row is inflated. A holder is reused only when a
			// view comes back to the same position.
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_work_child_item, parent, false);
			childViewHolder.home_work_course_name = (TextView) convertView.findViewById(R.id.home_work_course_name);
			childViewHolder.home_work_title = (MyTextView) convertView.findViewById(R.id.home_work_title);
			childViewHolder.course_item_list = (GridView) convertView.findViewById(R.id.course_item_list);
			childViewHolder.home_work_unview = (TextView) convertView.findViewById(R.id.home_work_unview);
			childViewHolder.home_work_view = (TextView) convertView.findViewById(R.id.home_work_view);
			childViewHolder.home_work_del = (ImageView) convertView.findViewById(R.id.home_work_del);
			childViewHolder.home_work_collect = (ImageView) convertView.findViewById(R.id.home_work_collect);
			childViewHolder.home_work_share = (ImageView) convertView.findViewById(R.id.home_work_share);
			childViewHolder.unread_view = convertView.findViewById(R.id.unread_view);
			childViewHolder.voice_list = (MyListView) convertView.findViewById(R.id.voice_list);
			childViewHolder.submit_homework_LL = (LinearLayout) convertView.findViewById(R.id.submit_homework_LL);
			childViewHolder.submit_homework_detail_LL = (LinearLayout) convertView.findViewById(R.id.submit_homework_detail_LL);
			childViewHolder.home_work_complete_stutes = (LinearLayout) convertView.findViewById(R.id.home_work_complete_stutes);
			childViewHolder.complete_text = (TextView) convertView.findViewById(R.id.complete_text);
			childViewHolder.no_complete_text = (TextView) convertView.findViewById(R.id.no_complete_text);
			childViewHolder.function_LL = (LinearLayout) convertView.findViewById(R.id.function_LL);
			childViewHolder.read_LL = (LinearLayout) convertView.findViewById(R.id.read_LL);
				
			// Hidden at creation; the block for the last row turns it on again.
			childViewHolder.unread_view.setVisibility(View.GONE);
			convertView.setTag(2130838327 + position, childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag(2130838327 + position);
		}
		if(this.fromCollection == true){
			childViewHolder.function_LL.setVisibility(View.GONE);
			childViewHolder.read_LL.setVisibility(View.GONE);
		}else{
			childViewHolder.function_LL.setVisibility(View.VISIBLE);
			childViewHolder.read_LL.setVisibility(View.VISIBLE);
		}
		// The position indexes workDetails directly; getCount keeps it in range.
		final HomewokDetailVO homewokDetailVO = workDetails.get(position);
		childViewHolder.home_work_course_name.setText(homewokDetailVO.getCourse_Name());
		if (StringUtil.notEmpty(homewokDetailVO.getSRC())) {
			childViewHolder.home_work_title.setVisibility(View.VISIBLE);
			childViewHolder.home_work_title.setSpanText(homewokDetailVO.getSRC());
			// Records where the finger went down and returns false, so the touch still goes on to
			// the long-click handling below.
			childViewHolder.home_work_title.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						X = (int) event.getRawX();
						Y = (int) event.getRawY();
					}
					return false;
				}
			});
			childViewHolder.home_work_title.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// longClickid and collectParamsVO are adapter fields, so each long press
					// overwrites them; the popup's copy action reads SRC back through longClickid.
					// This press stores Fa_Type 6 and the text as content.
					longClickid=position;
					collectParamsVO = new CollectParamsVO();
					collectParamsVO.setFa_SourceUserID(workDetails.get( longClickid).getAddUser());
					collectParamsVO.setFa_SourceType(1);
					collectParamsVO.setFa_SourceTrueName(workDetails.get( longClickid).getTrueName());
					collectParamsVO.setFa_Type(6);
					collectParamsVO.setFa_Content(workDetails.get(longClickid).getSRC());
					collectionPopupWindow = new CollectionPopupWindow((Activity) context, itemsOnClick,2);
					// 显示window的位置
					collectionPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, X - 150, Y - 150);
					// Returns false, so the long press is not reported as consumed.
					return false;
				}
			});
		} else {
			childViewHolder.home_work_title.setVisibility(View.GONE);
		}

		// The counts come from the entry's own fields, not from the sizes of the lists built
		// below.
		childViewHolder.complete_text.setText("已完成[" + homewokDetailVO.getWorkSubmitYCount() + "]");
		childViewHolder.no_complete_text.setText("未完成[" + homewokDetailVO.getWorkSubmitNCount() + "]");
		// Status "0" marks a pending submission. Any other status, including null, goes to the
		// completed list.
		final ArrayList<WorkSubmitVo> coworkSubmitVos = new ArrayList<WorkSubmitVo>();
		final ArrayList<WorkSubmitVo> unworkSubmitVos = new ArrayList<WorkSubmitVo>();
		if(homewokDetailVO.getWorkSubmitList() !=null){
			for(WorkSubmitVo workSubmitVo:homewokDetailVO.getWorkSubmitList()){
				if("0".equals(workSubmitVo.getStatus())){
					unworkSubmitVos.add(workSubmitVo);
				}else{
					coworkSubmitVos.add(workSubmitVo);
				}
			}
		}
		// Both count labels open the same status screen with the same two lists; only the "read"
		// flag differs (false here, true for the not-completed label).
		childViewHolder.complete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  =new Intent(context,HomeWorkCompleteStatusActivity.class);
				intent.putExtra("unCompleteList", unworkSubmitVos);
				intent.putExtra("completeList", coworkSubmitVos);
				intent.putExtra("homewokDetailVO", homewokDetailVO);
				intent.putExtra("read", false);
				context.startActivity(intent);
			}
		});
		childViewHolder.no_complete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent home_work_view_intent = new Intent(context, HomeWorkCompleteStatusActivity.class);
				home_work_view_intent.putExtra("unCompleteList", unworkSubmitVos);
				home_work_view_intent.putExtra("completeList", coworkSubmitVos);
				home_work_view_intent.putExtra("homewokDetailVO", homewokDetailVO);
				home_work_view_intent.putExtra("read", true);
				context.startActivity(home_work_view_intent);
				}
		});
		// Every submission area is hidden first, so a row that is bound again does not keep
		// visibility from earlier data. User type "1" with IsSubmit 1 shows the status strip; type
		// "2" with IsSubmit 1 shows the submit area.
		childViewHolder.submit_homework_LL.setVisibility(View.GONE);
		childViewHolder.submit_homework_detail_LL.setVisibility(View.GONE);
		childViewHolder.home_work_complete_stutes.setVisibility(View.GONE);
		if("1".equals(MyApplication.USER_INFO.getUserType())&&homewokDetailVO.getIsSubmit()==1){
			childViewHolder.home_work_complete_stutes.setVisibility(View.VISIBLE);
		}
		if(("2".equals(MyApplication.USER_INFO.getUserType()))&& homewokDetailVO.getIsSubmit()==1){
			childViewHolder.submit_homework_LL.setVisibility(View.VISIBLE);
			childViewHolder.submit_homework_detail_LL.setVisibility(View.GONE);
		}
		ArrayList<String> collectionImages = new ArrayList<String>();
		final ArrayList<WorkSFVO> voiceList = new ArrayList<WorkSFVO>();
		final ArrayList<String> collectionImages100 = new ArrayList<String>();
		final ArrayList<WorkSFVO> imageSFs = new ArrayList<WorkSFVO>();
		// source type "17" is a voice clip, everything else is shown as an image
		for (WorkSFVO workSF : homewokDetailVO.getWorkSF()) {
			if ("17".equals(workSF.getSourceType())) {
				voiceList.add(workSF);
			} else {
				collectionImages.add(workSF.getURL());
				collectionImages100.add(workSF.getThumb_Url_100());
				imageSFs.add(workSF);
			}
		}
		// The voice adapter gets the shared player and the shared play-state collections, so
		// playback state is shared across rows.
		VoiceAdapter voiceAdapter = new VoiceAdapter(voiceList, context, mediaPlayer, position, imageViews, isPlayMap,  (int)homewokDetailVO.getAddUser(),homewokDetailVO.getTrueName(),1);
		childViewHolder.voice_list.setAdapter(voiceAdapter);

		final ArrayList<WorkSubmitVo> submitVos = new ArrayList<WorkSubmitVo>();
		List<WorkSubmitVo>  workSubmitVos = homewokDetailVO.getWorkSubmitList();
		// The containers are cleared before rows are added again; otherwise each rebind would add
		// duplicate rows.
		childViewHolder.submit_homework_LL.removeAllViews();
		childViewHolder.submit_homework_detail_LL.removeAllViews();
		if(workSubmitVos!=null){
			for(final WorkSubmitVo workSubmitVo:workSubmitVos){
				// A pending submission gets a button that opens the feedback screen with its SID
				// and WorkID. Any other status gets a detail row: status "1" shows 未评价, "2" shows
				// 已评价, and other values keep the label from the layout.
				if("0".equals(workSubmitVo.getStatus())){
					final WorkSubmitVo wsv=workSubmitVo;
					LinearLayout submit_homework_LL = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.submit_homework_layout, null);
					TextView submit_homework_btn = (TextView)submit_homework_LL.findViewById(R.id.submit_homework_btn);
					submit_homework_btn.setText("提交" + workSubmitVo.getTrueName() + "的作业");
					submit_homework_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(context,HomeworkParentFeedBackActivity.class);
							i.putExtra("SID", wsv.getSID());
							i.putExtra("WorkID", wsv.getWorkID());
							i.putExtra("HomeWorkDetail", homewokDetailVO);
							context.startActivity(i);
						}
					});
					childViewHolder.submit_homework_LL.addView(submit_homework_LL);
				}else{
					// Rows are still added for user type "1", but their container stays hidden.
					if("1".equals(MyApplication.USER_INFO.getUserType())){
						childViewHolder.submit_homework_detail_LL.setVisibility(View.GONE);
					}else{
						childViewHolder.submit_homework_detail_LL.setVisibility(View.VISIBLE);
					}
					LinearLayout submit_homework_detail_LL = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.submit_homework_detail_layout, null);
					TextView homework_submit_name_tt = (TextView)submit_homework_detail_LL.findViewById(R.id.homework_submit_name_tt);
					homework_submit_name_tt.setText(workSubmitVo.getTrueName()+"提交的作业");
					TextView homework_submit_status = (TextView)submit_homework_detail_LL.findViewById(R.id.homework_submit_status);
					if("1".equals(workSubmitVo.getStatus())){
						homework_submit_status.setText("未评价");
					}
					if("2".equals(workSubmitVo.getStatus())){
						homework_submit_status.setText("已评价");
					}
					submit_homework_detail_LL.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent homework_detail_intent = new Intent(context,HomeworkParentDetailActivity.class);
							homework_detail_intent.putExtra("workSubmitVo", workSubmitVo);
							homework_detail_intent.putExtra("homewokDetailVO",homewokDetailVO);
							context.startActivity(homework_detail_intent);
						}
					});
					childViewHolder.submit_homework_detail_LL.addView(submit_homework_detail_LL);
				}
			}
		}
		// Delete shows only when CanDel is "1" and the user type is "1"; the listener is set
		// either way, but a hidden view takes no clicks.
		if ("1".equals(homewokDetailVO.getCanDel())&&"1".equals(MyApplication.USER_INFO.getUserType()) ){
			childViewHolder.home_work_del.setVisibility(View.VISIBLE);
		}else{
			childViewHolder.home_work_del.setVisibility(View.GONE);
		}
		childViewHolder.home_work_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipDel(homewokDetailVO.getWorkClassRID());
			}
		});

		// AmIIsFavor 0 gives the plain star and a listener that collects the work with Fa_Type 7
		// and its WorkID. Otherwise the star is active and its listener is removed, so the work
		// cannot be collected again from here. The adapter does not change AmIIsFavor itself after
		// a click.
		if (homewokDetailVO.getAmIIsFavor() == 0) {
			childViewHolder.home_work_collect.setBackgroundResource(R.drawable.btn_conmenu_star_normal);
			childViewHolder.home_work_collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CollectParamsVO collectParamsVO = new CollectParamsVO();
					collectParamsVO.setFa_SourceUserID(homewokDetailVO.getAddUser());
					collectParamsVO.setFa_SourceType(1);
					collectParamsVO.setFa_SourceTrueName(homewokDetailVO.getTrueName());
					collectParamsVO.setFa_Type(7);
					collectParamsVO.setFa_Source_ID(homewokDetailVO.getWorkID());
					CommonUtils.globalCollect(context, v, collectParamsVO);
				}
			});
		} else {
			childViewHolder.home_work_collect.setBackgroundResource(R.drawable.btn_conmenu_star_active);
			childViewHolder.home_work_collect.setOnClickListener(null);
		}
		childViewHolder.home_work_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareUrl(homewokDetailVO);

			}
		});

		// The reader lists are cast to Serializable for the intent, so the lists given to the
		// setters must be serializable (an ArrayList, for example). The unread label sends
		// read=false and the read label sends read=true.
		childViewHolder.home_work_unview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  =new Intent(context,HomeWorkReadFeedbackActivity.class);
				intent.putExtra("unReadList", (Serializable) workNReader);
				intent.putExtra("readList", (Serializable) workYReader);
				intent.putExtra("read", false);
				context.startActivity(intent);
			}
		});
		childViewHolder.home_work_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent home_work_view_intent = new Intent(context, HomeWorkReadFeedbackActivity.class);
				home_work_view_intent.putExtra("readList", (Serializable) workYReader);
				home_work_view_intent.putExtra("unReadList", (Serializable) workNReader);
				home_work_view_intent.putExtra("read", true);
				context.startActivity(home_work_view_intent);
			}
		});

		// Four images form two columns and any other count forms three, each column a quarter of
		// the screen width plus a 3dp gap between columns. For example, with a width of 1080, four
		// images give 270*2 = 540 px plus one 3dp gap, and five images give 810 px plus two gaps.
		if (collectionImages.size() != 0) {
			childViewHolder.course_item_list.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(context);

			int w;
			if (collectionImages.size() == 4) {
				childViewHolder.course_item_list.setNumColumns(2);
				w = (int)(width / 4) * 2 + basedOnChildren.dip2px(context, 3);
			} else {
				childViewHolder.course_item_list.setNumColumns(3);
				w = (int)(width / 4) * 3 + basedOnChildren.dip2px(context, 3) * 2;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, basedOnChildren.dip2px(context, 5), 0, 0);
			childViewHolder.course_item_list.setLayoutParams(params);
			// Each SourceVO carries only the SF_ID, in the same order as the images.
			List<SourceVO> sourceVOs = new ArrayList<SourceVO>();
			for(WorkSFVO sourceVO: imageSFs){
				SourceVO sourceVO2 = new SourceVO();
				sourceVO2.setSF_ID(sourceVO.getSF_ID());
				sourceVOs.add(sourceVO2);
			}
			childViewHolder.course_item_list.setAdapter(new ZoneItemGridAdapter(collectionImages100, collectionImages, context, aq, collectionImages100, collectionImages,Long.valueOf(homewokDetailVO.getAddUser()),1,homewokDetailVO.getTrueName(),sourceVOs));
			final ChildViewHolder holder = childViewHolder;
			// The inner position is the grid cell index and hides the row position; it indexes
			// imageSFs. The server base address is stripped from the thumbnail URL, so Fa_MiniURL
			// holds the path alone, and Fa_Type is 0 for an image.
			childViewHolder.course_item_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					collectParamsVO = new CollectParamsVO();
					collectParamsVO.setFa_SourceUserID(Long.valueOf(homewokDetailVO.getAddUser()));
					collectParamsVO.setFa_SourceType(1);
					collectParamsVO.setFa_SourceTrueName(homewokDetailVO.getTrueName());
					collectParamsVO.setFa_MiniURL(imageSFs.get(position).getThumb_Url_100().replace("http://school.example:8080","") );
					collectParamsVO.setFa_Type(0);
					collectParamsVO.setFa_Source_ID(imageSFs.get(position).getSF_ID());
					collectionPopupWindow = new CollectionPopupWindow((Activity) context, itemsOnClick,1);
					// 显示window的位置
					collectionPopupWindow.showAtLocation(holder.course_item_list, Gravity.NO_GRAVITY, X - 150, Y - 150);
					// Returns true, so the grid treats the long press as consumed.
					return true;
				}
			});
		} else {
			childViewHolder.course_item_list.setVisibility(View.GONE);
		}

		// Only the last row shows the reader summary, so both reader lists must be set before that
		// row is bound. At most four names are listed. For example, readers A to E give ", A, B,
		// C, D", and stripping the first ", " yields "A, B, C, D等5人已读", with the names drawn in
		// grey.
		if (position == workDetails.size() - 1) {
			childViewHolder.unread_view.setVisibility(View.VISIBLE);
			String readstr = "";
			int readnum = workYReader.size();

			if(StringUtil.empty(readnum + "")){
			    readnum = 0;
			}

			if (workYReader.size() > 4) {
				for (int i = 0; i < 4; i++) {
					readstr += ", " + workYReader.get(i).getTrueName();
				}
			} else {
				for (int i = 0; i < workYReader.size(); i++) {
					readstr += ", " + workYReader.get(i).getTrueName();
				}
			}
			String unreadstr = "";
			int unreadnum = workNReader.size();
			if(StringUtil.empty(unreadnum + "")){
				unreadnum = 0;
			}
			if (workNReader.size() > 4) {
				for (int i = 0; i < 4; i++) {
					unreadstr += ", " + workNReader.get(i).getTrueName();
				}
			} else {
				for (int i = 0; i < workNReader.size(); i++) {
					unreadstr += ", " + workNReader.get(i).getTrueName();
				}
			}

			// A non-empty readstr means there is at least one reader, so readnum is then above
			// zero.
			if (StringUtil.notEmpty(readstr)) {
				childViewHolder.home_work_view.setVisibility(View.VISIBLE);
				if (readnum > 0) {
					readstr = readstr.replaceFirst(", ", "");
					String readers = readstr + "等" + readnum + "人已读";
					SpannableStringBuilder style = new SpannableStringBuilder(readers);
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.grey)), 0, readstr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					childViewHolder.home_work_view.setText(style);
				} else {
					childViewHolder.home_work_view.setVisibility(View.GONE);
				}

			} else {
				childViewHolder.home_work_view.setVisibility(View.GONE);
			}

			// The unread summary follows the same pattern: up to four names, coloured green, then
			// the total count.
			if (StringUtil.notEmpty(unreadstr)) {
				childViewHolder.home_work_unview.setVisibility(View.VISIBLE);
				childViewHolder.unread_view.setVisibility(View.VISIBLE);
				childViewHolder.unread_view.setVisibility(View.VISIBLE);
				if (unreadnum > 0) {
					unreadstr = unreadstr.replaceFirst(", ", "");
					String readers = unreadstr + "等" + unreadnum + "人未读";
					SpannableStringBuilder style = new SpannableStringBuilder(readers);
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.btn_green_color)), 0, unreadstr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					childViewHolder.home_work_unview.setText(style);
				} else {
					childViewHolder.home_work_unview.setText("0" + "人未读");
				}
			}
		} else {
			// Rows other than the last hide the whole reader summary.
			childViewHolder.home_work_view.setVisibility(View.GONE);
			childViewHolder.home_work_unview.setVisibility(View.GONE);
			childViewHolder.unread_view.setVisibility(View.GONE);
		}
		MyApplication.getInstance();
		// Users whose type is not "1" never see the reader summary, even on the last row; this
		// overrides the settings above.
		if (!"1".equals(MyApplication.USER_INFO.getUserType())) {
			childViewHolder.home_work_view.setVisibility(View.GONE);
			childViewHolder.home_work_unview.setVisibility(View.GONE);
			childViewHolder.unread_view.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Sends a GET with the work's ID and passes the JSON field "Data" from the response to
	 * openShare as the share link. If parsing fails, the stack trace is printed and no share panel
	 * opens; a failed request only calls super.
	 */
	protected void getShareUrl(final HomewokDetailVO homewokDetailVO) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://school.example:8080/Api/Common/ApiGetWorkShareUrl?Work_ID="+homewokDetailVO.getWorkID(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject json = new JSONObject(content);
					String shareUrl = json.getString("Data");
					openShare(homewokDetailVO, shareUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * The first attached file's URL is used as the share image, or an empty string when there are
	 * none. The entry's SRC is the text, and the panel is limited to the four SHARE_MEDIA targets
	 * listed.
	 */
	protected void openShare(HomewokDetailVO homewokDetailVO,String url) {
		if(homewokDetailVO.getWorkSF() !=null &&homewokDetailVO.getWorkSF().size() >0){
			CommonUtils.initUMShare((Activity) context, homewokDetailVO.getWorkSF().get(0).getURL(), homewokDetailVO.getSRC(),url );
		}else{
			CommonUtils.initUMShare((Activity) context, "", homewokDetailVO.getSRC(),url );
		}
		MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
		MyApplication.mController.openShare((Activity)context, false);
	}

	/**
	 * Holds the views found once for each inflated row, so binding does not call findViewById
	 * again.
	 */
	class ChildViewHolder {
		TextView home_work_course_name;
		MyTextView home_work_title;
		GridView course_item_list;
		TextView home_work_unview;
		TextView home_work_view;
		ImageView home_work_del;
		ImageView home_work_collect;
		ImageView home_work_share;
		View unread_view;
		MyListView voice_list;
		LinearLayout home_work_complete_stutes;
		LinearLayout submit_homework_LL;
		LinearLayout submit_homework_detail_LL;
		TextView complete_text;
		TextView no_complete_text;
		LinearLayout function_LL;
		LinearLayout read_LL;
	}

	/**
	 * Set by the latest title or image long press and read by itemsOnClick when the popup's
	 * collect item is tapped.
	 */
	CollectParamsVO collectParamsVO;
	private CollectionPopupWindow collectionPopupWindow;
	private int longClickid;
	/**
	 * Shared by every popup this adapter opens. Collect posts the stored parameters with no anchor
	 * view; copy puts the SRC of the entry at longClickid on the clipboard and shows a toast. Both
	 * close the popup.
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.collect_text:
					CommonUtils.globalCollect(context, null, collectParamsVO);
					collectionPopupWindow.dismiss();
					break;
				case R.id.copy_text :
					ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理服务  
					clip.setText(workDetails.get(longClickid).getSRC().toString()); // 复制  
					LogUtil.showTost("文字已复制到剪切板");
					collectionPopupWindow.dismiss();
					break;
			}
		}
	};
	/**
	 * Shows a progress dialog and requests deletion of the class work. On success with more than
	 * one entry, it removes the entry locally and refreshes the list. With one entry left, it
	 * broadcasts CLASS_HOMEWORK_REFRESH_NOTICE and finishes the host Activity. On failure it only
	 * dismisses the progress dialog.
	 */
	public void apiDelClassWork(final String WorkClassRID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(context, "");
		MyApplication.client.get("http://school.example:8080/api/AppCloudWork/ApiDelClassWork?WorkClassRID="+WorkClassRID ,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {

				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					if(workDetails.size()>1){
						// The removal depends on HomewokDetailVO.equals matching this object,
						// which carries only the WorkClassRID.
						HomewokDetailVO homewokDetailVO1=new HomewokDetailVO();
						homewokDetailVO1.setWorkClassRID(WorkClassRID);
						workDetails.remove(homewokDetailVO1);
						notifyDataSetChanged();
					}else{
						Intent intent1=new Intent();
						intent1.setAction("CLASS_HOMEWORK_REFRESH_NOTICE");
						context.sendBroadcast(intent1);
						((Activity) context).finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	/**
	 * Asks for confirmation first; only the positive button sends the delete request, and it
	 * closes the dialog before doing so.
	 */
	private void tipDel(final String id) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				apiDelClassWork(id);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}
}
