/*
 * Changes the mobile number of the user named by Class_ID, UserID and UserType, which arrive in
 * the starting Intent with the old number to display. Submit checks the typed number with
 * LogUtil.isMobileNO. Only then does it send one GET with the number and the three IDs. A response
 * without HasError broadcasts CHANGE_PHONE_NUMBER with the new number and the IDs, then closes the
 * screen. A server error shows its Message and ErrorCode and the screen stays open.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumberActivity extends UMBaseActivity implements
        View.OnClickListener {

    private RelativeLayout layout_back;
    private TextView tv_sub;
    private EditText new_phone_num;
    private TextView old_phone_num;
    private String old_phone;
    private String number;
    private Intent intent;
    /**
     * Each ID defaults to 0 when the Intent lacks it, and is sent to the server unchanged.
     */
    private int UserType = 0;
    private long Class_ID = 0;
    private long UserID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        intent = getIntent();
        Class_ID = intent.getLongExtra("Class_ID", 0);
        UserID = intent.getLongExtra("UserID", 0);
        UserType = intent.getIntExtra("UserType", 0);
        old_phone = intent.getStringExtra("old_phone");
        initView();
    }

    private void initView() {
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        tv_sub = (TextView) getView(R.id.tv_sub);
        new_phone_num = (EditText) getView(R.id.new_phone_num);
        old_phone_num = (TextView) getView(R.id.old_phone_num);
        old_phone_num.setText(old_phone);

        layout_back.setOnClickListener(this);
        tv_sub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_back:
            onBackPressed();
            break;
        case R.id.tv_sub:
            // Saved in a field so the request URL and the broadcast's name extra both use the
            // value that passed validation.
            number = new_phone_num.getText().toString();
            if (LogUtil.isMobileNO(number)) {
                changePhoneNumber();
            } else {
                LogUtil.showTost("请输入正确格式的手机号！");
            }

            break;
        default:
            break;
        }
    }

    private void changePhoneNumber() {
        MyApplication.client.get("http://school-app.example:8080/Api"
                + "/User/ApiAdressUpUserMobile?" + "Mobile="
                + number + "&ClassID="
                + Class_ID + "&UserID=" + UserID + "&UserType=" + UserType,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Network failures get a fixed retry toast. Server-reported errors show
                        // the server's own Message and ErrorCode instead.
                        LogUtil.showTost("修改失败，请检查网络后重试！");
                    }

                    @Override
                    public void onSuccess(int statusCode, final String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // Both branches show the same Message/ErrorCode toast. Only the
                            // success branch broadcasts and closes.
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(
                                        ChangePhoneNumberActivity.this, jsonObject
                                                .getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                LogUtil.showToast(
                                        ChangePhoneNumberActivity.this, jsonObject
                                                .getString("Message"),
                                        jsonObject.getString("ErrorCode"));

                                Intent intent = new Intent();
                                intent.setAction("CHANGE_PHONE_NUMBER");
                                // phone is read from the field again when the response arrives. If
                                // the user edited the field during the request, phone can differ
                                // from name, which holds the number actually sent.
                                intent.putExtra("phone",
                                        ChangePhoneNumberActivity.this.new_phone_num.getText()
                                                .toString());
                                intent.putExtra("UserID", UserID);
                                intent.putExtra("name", number);
                                intent.putExtra("UserType", UserType);
                                // From this screen, type is always 2.
                                intent.putExtra("type", 2);
                                sendBroadcast(intent);

                                // Finishing only after the broadcast means the screen stays open,
                                // so the user can retry, whenever HasError is true or parsing
                                // throws.
                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
