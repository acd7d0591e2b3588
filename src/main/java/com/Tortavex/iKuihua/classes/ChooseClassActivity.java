/*
 * Lets the user pick classes for ZonePublishActivity.selectObjs, working on a static copy,
 * TEMP_CLASS, made in onCreate. In multi-select mode, the right button writes TEMP_CLASS back into
 * selectObjs and closes. The back button closes without copying, so the earlier selection stands.
 * In single mode the right button is hidden and its handler skips the copy.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChooseClassAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooseClassActivity extends UMBaseActivity implements View.OnClickListener {

    ChooseClassAdapter chooseClassAdapter;
    boolean isSingle;
    /**
     * Static working copy, cleared and refilled from selectObjs on each onCreate. Choices that
     * were not confirmed are therefore dropped on the next visit.
     */
    public static List<ClassVO> TEMP_CLASS = new ArrayList<ClassVO>();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_class);
        TEMP_CLASS.clear();
        TEMP_CLASS.addAll(ZonePublishActivity.selectObjs);
        initView();
    }

    private void initView() {
        // A missing extra means multi-select.
        isSingle = getIntent().getBooleanExtra("isSingle", false); // isSingle 为true时只能选择一个元素，阻止多选
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView rightView = (TextView) findViewById(R.id.tv_right);
        if (isSingle) {
            rightView.setVisibility(View.INVISIBLE);
        } else {
            rightView.setVisibility(View.VISIBLE);
        }
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isSingle check keeps single mode from ever copying TEMP_CLASS back.
                if (!isSingle) {
                    ZonePublishActivity.selectObjs.clear();
                    ZonePublishActivity.selectObjs.addAll(TEMP_CLASS);
                }
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        chooseClassAdapter = new ChooseClassAdapter(this);
        // The mode is given to the adapter before it is attached to the list.
        chooseClassAdapter.setIsSingle(isSingle);
        listView.setAdapter(chooseClassAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
