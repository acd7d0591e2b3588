/*
 * Shows a full-screen, swipeable gallery of the images listed in the launching Intent, zooming in
 * from and back out to a start rectangle. onCreate reads the extras and the screen size, then init
 * must run before initView because initView and the adapter use the start page and geometry it
 * reads. initView builds one page per path and keeps url and source_id2 in step with the page
 * being shown. The adapter loads each page with AQuery and attaches a PhotoViewAttacher for
 * zooming; a tap plays the exit transform and finishes. The save button opens a bottom dialog
 * whose actions read that shared url and source_id2.
 */
package com.Tortavex.iKuihua.imagesbucket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.FacePageAdeapter;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.UpdataBarListerner;
import com.Tortavex.iKuihua.view.CustomViewPager;
import com.Tortavex.iKuihua.view.SmoothImageView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewPagerActivity extends Activity {

    ImageView save_image_btn;
    AQuery aQuery;
    CustomViewPager viewPager;
    Handler handler = new Handler();
    MyViewPagerAdapter pagerAdapter;
    List<String> presetList = new ArrayList<String>();
    List<String> pathList = new ArrayList<String>();
    /**
     * Start page index, read from the "postion" extra in init; 0 when absent.
     */
    int currentPage = 0;
    String filePath = "";
    /**
     * Path or URL of the page on screen; set once in initView and then on every page callback, and
     * read by both dialog actions.
     */
    String url;
    private TextView pager_num;
    private int mWidth, mHeight;   // ImageView初始的宽和高
    private int mLocationX, mLocationY;   // ImageView初始的locationX和locationY
    /**
     * Screen size in pixels, used for the centred start rectangle and for the edge test in
     * MyMatrixChangedListener.
     */
    int width;
    int height;
    PopupWindow popWindow;
    private View gender_dialog;
    /**
     * The cancel calls in genderDialog act on whichever dialog showDialog created last.
     */
    private Dialog builder = null;
    private RelativeLayout image_rl;
    String FROM_TYPE;
    private long public_userID;
    private int public_userType;
    private String public_TrueName;
    private List<SourceVO> source_id;
    /**
     * SF_ID of the current page; stays 0 until a page callback fires while source_id is non-empty.
     */
    private long source_id2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_showimage);
        image_rl = (RelativeLayout) findViewById(R.id.image_rl);
        FROM_TYPE = getIntent().getStringExtra("FROM_TYPE");
        public_userID = getIntent().getLongExtra("public_userID", 0);
        public_userType = getIntent().getIntExtra("public_userType", 0);
        public_TrueName = getIntent().getStringExtra("public_TrueName");
        source_id = (List<SourceVO>) getIntent().getSerializableExtra("source_id");
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        aQuery = new AQuery(this);
        pager_num = (TextView) findViewById(R.id.pager_num);
        save_image_btn = (ImageView) findViewById(R.id.save_image_btn);
        save_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog();
            }
        });
        // init comes first so currentPage and the start geometry are set before the pager and
        // adapter read them.
        init();
        initView();
    }


    /**
     * Inflates a new dialog view on every tap and hands it to showDialog, which replaces builder.
     */
    public void genderDialog() {
        gender_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
        TextView gender_tip = (TextView) gender_dialog.findViewById(R.id.delete_tip);
        TextView gender_confirm = (TextView) gender_dialog.findViewById(R.id.delete_confirm);
        TextView gender_cancel = (TextView) gender_dialog.findViewById(R.id.delete_cancel);
        View lineDialog = gender_dialog.findViewById(R.id.lineDialog);
        gender_confirm.setText("收藏");
        gender_cancel.setText("取消");
        gender_tip.setText("保存图片");
        // With no public_userID extra, the collect option and its divider are hidden, leaving only
        // save and cancel.
        if (public_userID == 0) {
            lineDialog.setVisibility(View.GONE);
            gender_confirm.setVisibility(View.GONE);
        } else {
            lineDialog.setVisibility(View.VISIBLE);
            gender_confirm.setVisibility(View.VISIBLE);
        }
        gender_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // builder is the dialog showDialog creates at the end of this method; these
                // listeners only fire once it is shown, so builder is set by then.
                builder.cancel();
                CommonUtils.saveImageToGallery(ImageViewPagerActivity.this, url);
            }
        });
        gender_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
                if (public_userID != 0) {
                    CollectParamsVO collectVO = new CollectParamsVO();
                    collectVO.setFa_SourceUserID(public_userID);
                    collectVO.setFa_SourceType(public_userType);
                    collectVO.setFa_SourceTrueName(public_TrueName);
                    // Drops the fixed host prefix so only the rest of the URL is stored; a URL
                    // without that prefix is passed on unchanged.
                    collectVO.setFa_URL(url.replace("http://app-host.example:8080", ""));
                    collectVO.setFa_Type(0);
                    // If the user never changed page, this is still 0 even when source_id was
                    // supplied.
                    collectVO.setFa_Source_ID(source_id2);
                    CommonUtils.globalCollect(ImageViewPagerActivity.this, null, collectVO);
                }
            }
        });
        gender_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
        showDialog(gender_dialog);
    }


    /**
     * Builds a borderless dialog pinned to the bottom of the screen over a transparent background.
     */
    public void showDialog(View view) {
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1.0f;

        win.setAttributes(wlp);
        builder.getWindow().setAttributes(wlp);
        builder.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width is forced to the full screen width in pixels, e.g. 1080 on a 1080-wide display.
        builder.setContentView(view, new RelativeLayout.LayoutParams(dm.widthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (builder != null) {
            builder.show();
        }
    }

    /**
     * Reads where and how large the tapped thumbnail was; any missing extra defaults to 0.
     */
    private void init() {
        mLocationX = getIntent().getIntExtra("locationX", 0);
        mLocationY = getIntent().getIntExtra("locationY", 0);

        mWidth = getIntent().getIntExtra("width", 0);
        mHeight = getIntent().getIntExtra("height", 0);
        currentPage = getIntent().getIntExtra("postion", 0);
    }

    /**
     * onUpdate does nothing; onError only shows a toast.
     */
    UpdataBarListerner ubl = new UpdataBarListerner() {
        @Override
        public void onUpdate(int value, int status) {

        }

        @Override
        public void onError(int value, int status) {
            LogUtil.showTost("保存失败");
        }
    };

    View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Only btn_save_pic is handled: it dismisses popWindow if it exists and is showing.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save_pic:
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {

        Intent intent = getIntent();
        // One page per entry here; for entries that are not local files, presetList must have an
        // element at the same index.
        pathList = intent.getStringArrayListExtra("selectedImgs");
        presetList = intent.getStringArrayListExtra("presetImgs");

        viewPager = (CustomViewPager) findViewById(R.id.image_pager);
        List<View> listViews = new ArrayList<View>();
        for (int j = 0; j < pathList.size(); j++) {
            View myView = LayoutInflater.from(this).inflate(R.layout.loading_imgviewpage, null);
            listViews.add(myView);
        }
        pagerAdapter = new MyViewPagerAdapter(listViews);
        viewPager.setAdapter(pagerAdapter);
        // The first url is taken from the start page directly, since no page callback has fired
        // yet.
        viewPager.setCurrentItem(currentPage);
        url = pathList.get(currentPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int index) {
                url = pathList.get(index);
                // source_id, when non-empty, is indexed by page, so it must have at least as many
                // entries as pathList.
                if (source_id != null && source_id.size() > 0) {
                    source_id2 = source_id.get(index).getSF_ID();
                }
                // Counter is 1-based: index 2 of 5 pages shows "3/5".
                pager_num.setText((index + 1) + "/" + pathList.size());
            }

            // Called repeatedly while dragging, with the index of the leftmost visible page, and
            // makes the same updates as onPageSelected.
            public void onPageScrolled(int index, float arg1, int arg2) {
                url = pathList.get(index);
                if (source_id != null && source_id.size() > 0) {
                    source_id2 = source_id.get(index).getSF_ID();
                }
                pager_num.setText((index + 1) + "/" + pathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**

     * ViewPager的适配器

     */

    public class MyViewPagerAdapter extends FacePageAdeapter {

        public MyViewPagerAdapter(List<View> mListViews) {
            super(mListViews);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The page view is taken from the prebuilt list, so the same view and ImageView come
            // back if the page is created again.
            container.addView(mListViews.get(position), 0);
            final View view = mListViews.get(position);
            final SmoothImageView imageView = (SmoothImageView) view.findViewById(R.id.showImage);

            final ImageView loading = (ImageView) view.findViewById(R.id.loading_img);

            // Without a locationX extra the start rectangle is zero-sized at screen centre, e.g.
            // 1080x1920 gives (540, 960).
            if (mLocationX == 0) {
                imageView.setOriginalInfo(0, 0, width / 2, height / 2);
            } else {
                imageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
            }
            //双击放大查看图片
            Object oldAttacher = imageView.getTag(R.id.showImage);
            // A view reused from the list may still carry an attacher in its tag; it is cleaned up
            // so only one attacher drives the image.
            if (oldAttacher instanceof PhotoViewAttacher) {
                ((PhotoViewAttacher) oldAttacher).cleanup();
            }
            final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
            imageView.setTag(R.id.showImage, mAttacher);
            // Lets the pager take the gesture when the zoomed image reaches its edge.
            mAttacher.setAllowParentInterceptOnEdge(true);

            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

            mAttacher.setOnMatrixChangeListener(new MyMatrixChangedListener(viewPager));


            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View arg0, float arg1, float arg2) {
                    // The attacher is cleaned up before the exit transform starts.
                    mAttacher.cleanup();
                    onBack(arg0);
                }
            });


            BitmapAjaxCallback callback = new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    // Recomputes the zoom matrix once the loaded bitmap replaces the old drawable.
                    mAttacher.update();

                }
            };
            callback.rotate(true);

            // filePath holds the page instantiated most recently, which can be a neighbour of the
            // visible page.
            filePath = pathList.get(position);
            File file = new File(filePath);
            if (file.exists()) {
                // A local file is decoded with memory caching at a target width of 800 pixels.
                aQuery.id(imageView).progress(loading).image(file, true, 800, callback);
            } else {
                // Shows the cached preset bitmap, which may be null, until the download finishes.
                Bitmap preset = aQuery.getCachedImage(presetList.get(position));
                callback.preset(preset);
                // The check is case-sensitive: "a/b.png" loads the path itself, while "a/b.PNG" or
                // "a/b.webp" loads the preset URL instead.
                if (pathList.get(position).endsWith("jpg") || pathList.get(position).endsWith("jpeg") || pathList.get(position).endsWith("png") || pathList.get(position).endsWith("gif")) {
                    aQuery.id(imageView).progress(loading).image(pathList.get(position), true, true, 800, 0, callback);
                } else {
                    aQuery.id(imageView).progress(loading).image(presetList.get(position), true, true, 800, 0, callback);
                }
            }

            // Returns the page view itself as the page key.
            return mListViews.get(position);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the window exit animation so only the SmoothImageView transform is seen.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * view must be a SmoothImageView; the tap listener passes the image it was attached to.
     */
    public void onBack(View view) {
        ((SmoothImageView) view).setOnTransformListener(new SmoothImageView.TransformListener() {
            @Override
            public void onTransformComplete(int mode) {
                // finish runs only when the completed mode is 2; any other mode leaves the
                // activity open.
                if (mode == 2) {
                    finish();
                }
            }

            @Override
            public void onTransformStart(int mode) {
                // Makes the backdrop fully transparent as soon as the transform starts.
                image_rl.getBackground().setAlpha(0);
            }
        });
        ((SmoothImageView) view).transformOut();

    }

    /**
     * 图片放大超出屏幕两侧时，不让ViewPager拦截触摸
     */
    class MyMatrixChangedListener implements PhotoViewAttacher.OnMatrixChangedListener {

        float left = 0;
        float right = 0;
        CustomViewPager viewPager;

        public MyMatrixChangedListener(CustomViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onMatrixChanged(RectF rect) {
            // With width 1080, a rect spanning -200 to 1300 stops pager interception so the drag
            // pans the image; a rect with left 0 restores it.
            if (rect.left < 0 && rect.right > width) {
                viewPager.setTouchIntercept(false);
            } else {
                viewPager.setTouchIntercept(true);
            }
        }

    }
}
