/*
 * Lets the signed-in user replace the mobile number stored in MyApplication.USER_INFO in two
 * steps. The code button checks the typed number, saves it in phone, disables itself for a
 * 60-second countdown and asks the server to text a code. Confirm sends the saved number with the
 * entered code. A response without HasError makes the number the new user name, sends a
 * Constant.CHANGE_PHONE broadcast and closes the screen. The countdown Runnable shares time and
 * handler with the activity, and onDestroy empties the handler's queue.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends UMBaseActivity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private Button confirm;
    private EditText verification_cde;
    private EditText new_phone;
    private TextView old_phone,get_verification_cde;
    /**
     * Set only when the code button is tapped with a valid number, and null until then. Confirm
     * sends this saved value, not the field's current text. Editing the field after asking for a
     * code changes nothing until a code is asked for again.
     */
    private String phone;
    
    /**
     * Seconds left before another code can be requested. The Runnable counts it down, then sets it
     * back to 60, so each request starts a full wait.
     */
    private int time = 60;
    private Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_activity);
        initView();
    }

    private void initView() {
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        layout_back.setOnClickListener(this);
        confirm = (Button) getView(R.id.confirm);
        confirm.setOnClickListener(this);
        verification_cde = (EditText) getView(R.id.verification_cde);
        new_phone = (EditText) getView(R.id.new_phone);
        new_phone = (EditText) getView(R.id.new_phone);
        old_phone = (TextView) getView(R.id.old_phone);
        get_verification_cde = (TextView) getView(R.id.get_verification_cde);
        get_verification_cde.setOnClickListener(this);
        // When no user name is stored, the label keeps its layout text.
        if (MyApplication.USER_INFO.getUserName() != null) {
            String mobile = MyApplication.USER_INFO.getUserName();
            old_phone.setText("原始手机号："+mobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_back:
            onBackPressed();
            break;
        case R.id.confirm:
            String verification = verification_cde.getText().toString();
            // Confirm is refused until a code has been requested, because only the code button
            // sets phone.
            if (phone == null) {
                LogUtil.showTost("请先获取验证码！");
            } else if (verification != null && !"".equals(verification)) {
                confirm(phone,verification);
            } else {
                LogUtil.showTost("请输入验证码！");
            }
            break;
        case R.id.get_verification_cde:
            phone = new_phone.getText().toString();
            if(LogUtil.isMobileNO(phone)){
                // While disabled, the button cannot be tapped again, so a second countdown
                // Runnable cannot start on the same time counter.
                get_verification_cde.setEnabled(false);
                // Countdown before the code can be requested again
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The first run comes one second after the tap: time drops from 60 to 59
                        // and the label shows 59s. Each run reposts itself a second later. The run
                        // that brings time to 0 stops reposting, resets the counter and re-enables
                        // the button, about 60 seconds after the tap.
                        time--;
                        if(time>0){
                            get_verification_cde.setText(time+"s后可重新获取");
                            handler.postDelayed(this, 1000);
                        }
                        if(time<=0){
                            time = 60;
                            get_verification_cde.setText("获取验证码");
                            get_verification_cde.setEnabled(true);
                        }
                    }
                }, 1000);
                // The request goes out at once, alongside the countdown. The countdown runs on
                // whether or not the request succeeds.
                getVerificationCode(phone);
            }else{
                LogUtil.showTost("请输入正确的手机号码！");
            }
            
            break;
        default:
            break;
        }
    }
    
    public void getVerificationCode(String phone){
        String url = "http://school-app.example:8080/Api/User/RegisterSendCode?Mobile="+phone;
        MyApplication.client.get(url, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The server's Message is toasted whatever the outcome. A body that is not
                    // JSON, or has no Message, is only printed to the log.
                    LogUtil.showTost(jsonObject.getString("Message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void confirm(final String phone, String verification) {
        String url = "http://school-app.example:8080/Api/User/ApiSetPhone?UserName=" + phone + "&CheckCode="
                + verification;
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    LogUtil.showTost(jsonObject.getString("Message"));
                    // The message is toasted either way, but only a false HasError commits the new
                    // number. A missing HasError throws into the catch below and leaves the screen
                    // open.
                    if (!jsonObject.getBoolean("HasError")) {
                        MyApplication.USER_INFO.setUserName(phone);
                        Intent intent = new Intent();
                        intent.setAction(Constant.CHANGE_PHONE);
                        sendBroadcast(intent);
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

    @Override
    protected void onDestroy() {
        // Drops the pending countdown Runnable so it does not keep reposting and touching this
        // activity's views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
