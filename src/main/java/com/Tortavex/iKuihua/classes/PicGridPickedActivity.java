/*
 * Shows a grid of local images handed in by the caller so the user can select up to a limit, then
 * closes with result code 1. onCreate reads FROM_TYPE and the "imagelist" extra. initView sets the
 * ImageGridAdapter's limit to 20 when FROM_TYPE is "1" and to CHOOSE_PICS_COUNT (9) otherwise. The
 * adapter reports the selection count through TextCallback, which relabels the done button, and
 * mHandler, passed to the adapter, shows the matching limit toast on message 0.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.imagesbucket.AlbumHelper;
import com.Tortavex.iKuihua.imagesbucket.ImageGridAdapter;
import com.Tortavex.iKuihua.imagesbucket.ImageItem;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.List;

/**
 * 选择本地图片
 */
// 显示图片网格的界面
public class PicGridPickedActivity extends UMBaseActivity {
    /**
     * The default limit; the "1" path uses 20, and both numbers also appear in the toast and
     * button texts, so they must change together.
     */
    public static final int CHOOSE_PICS_COUNT = 9;
    TextView tv_right;
    ImageGridAdapter adapter;
    AlbumHelper helper;
    GridView gridView;
    public Button bt;
    private String FROM_TYPE;
    List<ImageItem> dataList;
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if ("1".equals(FROM_TYPE)) {
                        Toast.makeText(PicGridPickedActivity.this, "您最多可上传20张图片", 1000).show();
                    } else {
                        Toast.makeText(PicGridPickedActivity.this, "您最多可上传9张图片", 1000).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid_picked);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        FROM_TYPE = getIntent().getStringExtra("FROM_TYPE");
        // The images come from the caller's serializable extra and are shown in the grid as given.
        dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        initView();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.image_picked_gridview);
        bt = (Button) findViewById(R.id.bt);

        if ("1".equals(FROM_TYPE)) {
            adapter = new ImageGridAdapter(PicGridPickedActivity.this, dataList, mHandler,
                    20, FROM_TYPE);
        } else {
            adapter = new ImageGridAdapter(PicGridPickedActivity.this, dataList, mHandler,
                    CHOOSE_PICS_COUNT, FROM_TYPE);
        }

        gridView.setAdapter(adapter);

        tv_right = (TextView) findViewById(R.id.tv_right);
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);

        layout_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }

        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicking the title-bar text reuses the button's handler, so both ways of
                // finishing behave the same.
                bt.performClick();
            }
        });
        // 回调，当选中一张图片的时候，按钮上面的文字进行更新
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                if ("1".equals(FROM_TYPE)) {
                    // The label shows count against the limit, for example three picks under
                    // FROM_TYPE "1" give 完成(3/20).
                    bt.setText("完成(" + count + "/20)");
                } else {
                    bt.setText("完成(" + count + "/9)");
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Redraws every cell after any tap.
                adapter.notifyDataSetChanged();
            }
        });
        // 完成上传
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns result code 1 with no data intent.
                setResult(1);
                finish();
            }
        });
    }
}
