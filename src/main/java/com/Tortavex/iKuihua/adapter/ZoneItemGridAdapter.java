package com.Tortavex.iKuihua.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.BlogDetailActivity;
import com.Tortavex.iKuihua.classes.HomeWorkDetailActivity;
import com.Tortavex.iKuihua.classes.OABlogActivity;
import com.Tortavex.iKuihua.classes.ZoneDetailActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
import com.Tortavex.iKuihua.message.VotingDetailActivity;
import com.Tortavex.iKuihua.utils.FileUtils;
import com.Tortavex.iKuihua.utils.HttpDownloader;
import com.Tortavex.iKuihua.utils.PicUtil;
import com.Tortavex.iKuihua.utils.UpdataBarListerner;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZoneItemGridAdapter extends BaseAdapter {
	private java.util.ArrayList<String> images100; // 小图
	private java.util.ArrayList<String> images; // 大图
	private java.util.ArrayList<String> images100Topager; // 小图
	private java.util.ArrayList<String> imagesTopager; // 大图
	LayoutInflater inflater;
	Context context;
	/**
	 * Screen width in pixels, read once in the constructor and used to size every cell.
	 */
	float width;
	AQuery aq;
	private long public_userID = 0;//所登录者的id  
	private int public_userType = 0;//所登录者的身份类型 
	private String public_TrueName;//所登录者的姓名
	private List<SourceVO> source_id;//源id列表
	
	PopupWindow popupWindow;
	/**
	 * Message codes understood by mHandler; progress values sent by the download listener arrive
	 * on the same handler as codes too and fall to its default branch.
	 */
	private final int ATTACHMENT_DOWNLOAD_END = 0;
	public static final int ERROR_DOWNLOAD_ATTACHMENT = 2;
	private final int ADJUST_LAYOUT_FOR_ATTACHMENT = 1;
	private final int SHOW_MY_PROGRESS = 3;
	private final int CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT = 4;
	private final int SHOW_DIALOG_BEFORE_DOWNLOAD = 5;
	private final int SHOW_DIALOG_BEFORE_APKLOAD = 6;

	ProgressDialog progressDialog;
	private ProgressBar pb = null;
	/**
	 * Link of the attachment being opened; set by openAttachmentWebView and restored from the end
	 * message before the viewer is chosen.
	 */
	private String fileLink;

	/**
	 * The context must be an Activity, since the window manager is reached through a cast; this
	 * form leaves the user id and type at 0 and the name and source_id null.
	 */
	public ZoneItemGridAdapter(ArrayList<String> image100, ArrayList<String> image, Context context, AQuery aq, ArrayList<String> image100ToPager,
			ArrayList<String> imageToPager) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		this.width = dm.widthPixels;
		this.aq = aq;
		this.images = image;
		this.images100 = image100;
		this.imagesTopager = imageToPager;
		this.images100Topager = image100ToPager;

		// pb is built here and hidden; afterwards it only receives setProgress calls from
		// mHandler.
		pb = new ProgressBar(context);
		pb.setVisibility(View.GONE);
	}
	
	/**
	 * Same setup as the shorter constructor plus the logged-in user's id, type, name and source
	 * list, all passed on unchanged to the image pager.
	 */
	public ZoneItemGridAdapter(ArrayList<String> image100, ArrayList<String> image, Context context, AQuery aq, ArrayList<String> image100ToPager,
			ArrayList<String> imageToPager,long public_userID, int public_userType,String public_TrueName,List<SourceVO> source_id) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		this.width = dm.widthPixels;
		this.aq = aq;
		this.images = image;
		this.images100 = image100;
		this.imagesTopager = imageToPager;
		this.images100Topager = image100ToPager;

		pb = new ProgressBar(context);
		pb.setVisibility(View.GONE);
		this.public_userID = public_userID;
		this.public_userType = public_userType;
		this.public_TrueName = public_TrueName;
		this.source_id = source_id;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * Replaces only the large-image list, so getCount follows it while the thumbnail and pager
	 * lists stay as they were.
	 */
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public int getCount() {
		// A null images list gives an empty grid.
		return images == null ? 0 : images.size();
	}

	public Object getItem(int position) {
		// Returns the thumbnail URL; positions run up to images.size(), so images100 must be at
		// least that long.
		return images100.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rounds to nearest by adding 0.5 before truncation: 30dp at density 1.5 is 45.5, giving 45;
	 * at density 3 it gives 90. A null context yields 0.
	 */
	public int dip2px(Context context, float dipValue) {
		if (context == null) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.zone_list_item_gridview_item, null);

		final ImageView iv = (ImageView) view.findViewById(R.id.list_gridview_item_img);

		final AQuery aq1 = aq.recycle(view);

		ViewGroup.LayoutParams para;
		para = iv.getLayoutParams();

		// Three square cells share the screen width less 30dp; on a 1080px screen at density 3
		// that is (1080 - 90) / 3 = 330px per side.
		para.width = (((int) width - dip2px(context, 30)) / 3);// 这里设置宽度

		para.height = (((int) width - dip2px(context, 30)) / 3);// 这里设置高度

		Bitmap loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_pic_default);
		Log.v("pic", para.width + "--" + para.height);
		// The default drawable is scaled to the cell size once per view and serves as preset,
		// delayed placeholder and failure image.
		final Bitmap loadingBitmap2 = PicUtil.zoomImage(loadingBitmap, para.width, para.height);

		iv.setLayoutParams(para);

		BitmapAjaxCallback cb = new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				// Lets AQuery set the bitmap first, then overwrites it with the placeholder for
				// any HTTP status other than 200.
				super.callback(url, iv, bm, status);

				if (status.getCode() != 200)
					iv.setImageBitmap(loadingBitmap2);
			}
		};

		cb.animation(AQuery.FADE_IN_NETWORK);
		cb.rotate(true);
		cb.ratio(1);// 显示图片大小比例为1:1，也可设置为其他比例。
		cb.preset(loadingBitmap2);// 预置默认图片

		String smallPic = (String) getItem(position);

		// When shouldDelay reports true for this position, only the placeholder is set and no
		// network load starts.
		if (aq1.shouldDelay(position, view, parent, smallPic)) {
			aq1.id(iv).image(loadingBitmap2);
		} else {
			// Loads the thumbnail with memory and file caching on, a target width of 256 and no
			// fallback resource, through cb.
			aq1.id(iv).image(smallPic, true, true, 256, 0, cb);
		}

		iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		// On ACTION_DOWN, stores the raw screen coordinates of the touch in static X and Y fields
		// picked by the host activity's type; any other host records nothing.
		iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (context instanceof ClassNotificationDetailActivity) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ClassNotificationDetailActivity.X = (int) event.getRawX();
						ClassNotificationDetailActivity.Y = (int) event.getRawY();
					}
				} else if (context instanceof ZoneDetailActivity) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ZoneDetailActivity.X = (int) event.getRawX();
						ZoneDetailActivity.Y = (int) event.getRawY();
					}
				} else if (context instanceof MainActivity) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Under MainActivity the point goes to ZoneMainAdapter rather than to the
						// activity, just as OABlogActivity uses BlogMainAdapter and
						// HomeWorkDetailActivity uses CourseAdapter.
						ZoneMainAdapter.X = (int) event.getRawX();
						ZoneMainAdapter.Y = (int) event.getRawY();
					}
				}else if (context instanceof OABlogActivity) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						BlogMainAdapter.X = (int) event.getRawX();
						BlogMainAdapter.Y = (int) event.getRawY();
					}
				}
				else if (context instanceof BlogDetailActivity) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						BlogDetailActivity.X = (int) event.getRawX();
						BlogDetailActivity.Y = (int) event.getRawY();
					}
				}else if (context instanceof VotingDetailActivity) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						VotingDetailActivity.X = (int) event.getRawX();
						VotingDetailActivity.Y = (int) event.getRawY();
					}
				}else if (context instanceof HomeWorkDetailActivity) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						CourseAdapter.X = (int) event.getRawX();
						CourseAdapter.Y = (int) event.getRawY();
					}
				}

				// Returning false lets the click listener still receive the tap.
				return false;
			}

		});

		iv.setOnClickListener(new View.OnClickListener() {// 这里为大图设置点击事件

			public void onClick(View v) {

				// The type is judged from the large-image URL at this position, not from the
				// thumbnail.
				String mimeType = FileUtils.getInstance().getMIMEType(images.get(position));

				// Only a MIME type ending in jpg, jpeg, png or gif opens the pager; anything else
				// is treated as an attachment.
				if (mimeType.endsWith("jpg") || mimeType.endsWith("jpeg") || mimeType.endsWith("png")
						|| mimeType.endsWith("gif")) {// 图片
	
					Intent intent = new Intent(context, ImageViewPagerActivity.class);

					// The on-screen location and size of the tapped cell are passed so the pager
					// knows where the thumbnail sits.
					int[] location = new int[2];

					v.getLocationOnScreen(location);

					intent.putExtra("locationX", location[0]);

					intent.putExtra("locationY", location[1]);

					intent.putExtra("width", v.getWidth());

					intent.putExtra("height", v.getHeight());

					// The pager gets its own lists, not images and images100, with the tapped
					// position under the key postion.
					intent.putStringArrayListExtra("selectedImgs", imagesTopager);

					intent.putStringArrayListExtra("presetImgs", images100Topager);

					intent.putExtra("postion", position);

					intent.putExtra("public_userID", public_userID);

					intent.putExtra("public_TrueName", public_TrueName);

					intent.putExtra("public_userType", public_userType);

					intent.putExtra("source_id", (Serializable)source_id);

					context.startActivity(intent);

					((Activity) context).overridePendingTransition(0, 0);

				} else {// 不是图片
					// Attachments are fetched with empty user and password.
					openAttachmentWebView(images.get(position),"","");
				}

			}
		});
		return view;
	}

	/**
	 * 当前环境状态判断后下载附件并选择合适的软件打开附件 - 包括提示用户去下载相应软件
	 * .apk和其他附件，提供不同的交互界面和提示框。
	 * 
	 * @param fileLink 附件地址
	 * @param user 附件规定的下载账号（可以为空）
	 * @param password 附件规定的下载密码（可以为空）
	 */
	public void openAttachmentWebView(String fileLink, String user, String password) {
		// The dialog message is queued first; each later close message sits behind it in
		// mHandler's queue, so progressDialog exists before dismiss runs.
		Message msg = mHandler.obtainMessage();
		// A link containing .apk anywhere in it gets the installer wording.
		if (fileLink.indexOf(".apk") != -1) {
			msg.what = SHOW_DIALOG_BEFORE_APKLOAD;
		} else {
			msg.what = SHOW_DIALOG_BEFORE_DOWNLOAD;// 显示progressDialog，因为联网下载附件需要时间
		}
		mHandler.sendMessage(msg);
		// toDownloadAttachment copies this field for its worker, which hands the copy back with
		// the end message, so a later call does not change the link of a running download.
		this.fileLink = fileLink;// 必须在下载附件前设置该参数
		// 检测文件需要的第三方软件是否存在
		boolean software = FileUtils.getInstance().existSoftwareForTheFile(context, fileLink);
		// The download starts only when an app for the file exists, external storage is mounted
		// and the network is up; each failing check queues the close message and shows its own
		// toast.
		if (software) {// 手机上存在能打开该附件的软件
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (HttpDownloader.isNetAvailable(context)) {
					toDownloadAttachment(user, password);
				} else {
					msg = mHandler.obtainMessage();
					msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;// 如果不能下载附件必须关闭progressDialog
					mHandler.sendMessage(msg);
					Toast toast = Toast.makeText(context, "当前网络不可用，请检查", 2000);
					toast.show();
				}
			} else {
				msg = mHandler.obtainMessage();
				msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;// 如果不能下载附件必须关闭progressDialog
				mHandler.sendMessage(msg);
				Toast.makeText(context, "您好，没有找到SD卡,附件无法下载，请确认SD卡是否已插好", 2000).show();
			}
		} else {// 手机上没有能打开该附件的软件
			msg = mHandler.obtainMessage();
			msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;// 如果不能下载附件必须关闭progressDialog
			mHandler.sendMessage(msg);
			Toast.makeText(context, "您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等", 2000).show();
		}
	}

	/**
	 * 解析链接下载附件文件到SD卡指定目录为类变量做准备。下载结束后就向UI线程安排一条消息
	 * 表示下载已经完成。
	 *
	 */
	private void toDownloadAttachment(final String username, final String password) {
		// SHOW_MY_PROGRESS is handled as a no-op in mHandler.
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_MY_PROGRESS;
		mHandler.sendMessage(msg);
		final String link = fileLink;
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();

				int result = HttpDownloader.downFile(link, Constant.SD_DOWNLOAD, username, password,
					new UpdataBarListernerImpl());

				// Sent once downFile returns; the dialog is dismissed in either case, and the
				// viewer is launched only when the download did not fail.
				Message endMsg = mHandler.obtainMessage();
				// A result of -1 counts as failure; any other value leads to the viewer.
				endMsg.what = result == -1 ? CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT : ATTACHMENT_DOWNLOAD_END;
				endMsg.obj = link;
				mHandler.sendMessage(endMsg);
			}
		};
		// As a daemon thread it does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}		

	/**
	 * Forwards downloader callbacks to mHandler, carrying the value in msg.what.
	 */
	public class UpdataBarListernerImpl implements UpdataBarListerner {
		/**
		 * size becomes the message code and, in the handler's default branch, the progress value
		 * for pb; total is dropped.
		 */
		public void onUpdate(int size, int total) {
			Message msg = mHandler.obtainMessage();
			msg.what = size;
			mHandler.sendMessage(msg);
		}
		/**
		 * msgid is sent as is, so a value of ERROR_DOWNLOAD_ATTACHMENT shows the network toast;
		 * total is dropped.
		 */
		public void onError(int msgid, int total) {
			Message msg = mHandler.obtainMessage();
			msg.what = msgid;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 提供第三方软件选择调用软件打开附件。
	 * 
	 */
	protected void choseThirdPartySoftwareToOpenAttachment() {

		// Looks up the saved file in Constant.SD_DOWNLOAD by the current fileLink, which the end
		// message has just restored.
		File file = FileUtils.getInstance().getFileFromSDByFileLink(Constant.SD_DOWNLOAD, fileLink);

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		try {
			String mimeType = FileUtils.getInstance().getMIMEType(fileLink);
			// The MIME type comes from the link, so the chooser offers apps for that type; if none
			// can handle it, the toast below is shown instead of the exception propagating.
			intent.setDataAndType(Uri.fromFile(file), mimeType);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "您好，请先下载该附件相关的办公软件。", 2000).show();
		}
	}
	/**
	 * Bound to the thread that constructs the adapter, so every case, dialogs and toasts included,
	 * runs there; dispatchMessage itself is overridden, so messages are handled here directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case ATTACHMENT_DOWNLOAD_END:
				// Dismisses the dialog, then restores fileLink from the worker's copy before
				// opening the file.
				progressDialog.dismiss();
				fileLink = (String) msg.obj;
				choseThirdPartySoftwareToOpenAttachment();
				break;
			case ADJUST_LAYOUT_FOR_ATTACHMENT:
				break;
			case ERROR_DOWNLOAD_ATTACHMENT:
				Toast toast = Toast.makeText(context, "网络连接异常。", 2000);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case SHOW_MY_PROGRESS:
				break;
			case CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT:
				progressDialog.dismiss();
				break;
			case SHOW_DIALOG_BEFORE_DOWNLOAD:
				progressDialog = ProgressDialog.show(context, "", "正在加载附件...", true, true);
				break;
			case SHOW_DIALOG_BEFORE_APKLOAD:
				progressDialog = ProgressDialog.show(context, "", "正在下载安装程序...", true, true);
				break;
			// Any other code is taken as a progress value.
			default:
				pb.setProgress(msg.what);
			}
		}
	};
}
