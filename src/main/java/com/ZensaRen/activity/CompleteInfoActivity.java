/*
 * Runs a form that fills in a phone number using a picture code, an SMS code and a final submit.
 * Typing an 11-character number starts a background thread that downloads the picture code into
 * the shared drawable field, and handler then shows it on the UI thread. The SMS button and the
 * submit button each check one field, then call the presenter. Results come back through
 * fetchDataFinished and fetchDataFailure, keyed by a model number. The submit flow shows
 * mProgressDialog and relies on those callbacks to cancel it.
 */
package com.ZensaRen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.presenter.activity.CompleteInfoPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInfoActivity extends MVPBaseActivity<ViewInterface,CompleteInfoPresenter>
        implements View.OnClickListener, ViewInterface {
    private EditText etPhone;
    private ImageView ivAuthCode;
    private EditText etAuthCode;
    private Button btnAuthPhone;
    private EditText etAuthCodePhone;
    private Button btnSubmit;
    /**
     * Sixty-second countdown started by each SMS request; TimeCount relabels btnAuthPhone on every
     * tick and when it finishes.
     */
    private TimeCount mTimeCount;
    private ProgressDialog mProgressDialog;

    /**
     * Opens this screen with no extras, so any routing after success depends only on
     * StaticVariable.go_wanshan_phone.
     */
    public static void entry(Context context){
        Intent intent = new Intent(context,CompleteInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        initView();
    }

    @Override
    protected CompleteInfoPresenter createPresenter() {
        return new CompleteInfoPresenter(this);
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_header)).setText(R.string.complete_info);
        etPhone = (EditText) findViewById(R.id.et_phone_complete_info);
        ivAuthCode = (ImageView) findViewById(R.id.iv_auth_code_complete_info);
        btnAuthPhone = (Button) findViewById(R.id.btn_auth_phone_complete_info);
        etAuthCode = (EditText) findViewById(R.id.et_auth_code_complete_info);
        etAuthCodePhone = (EditText) findViewById(R.id.et_auth_code_phone_complete_info);
        btnSubmit = (Button) findViewById(R.id.btn_submit_complete_info);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // A 60000 ms total with a 1000 ms tick gives about one label update per second.
        mTimeCount = new TimeCount(60000, 1000);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Load the picture verification code once a full phone number is entered
                if (s.toString().length()==11){
                    // Opening the URL blocks, so it runs off the UI thread, and the image is
                    // passed back through handler rather than set here.
                    new Thread(){
                        @Override
                        public void run() {
                            // The current field text is appended unencoded as the mobile query
                            // value.
                            String url = "https://app.forum.example/check/verify?mobile="+etPhone.getText();
                            LoadImageFromWebOperations(url);
                        }
                    }.start();
                }
            }
        });
        btnAuthPhone.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.btn_auth_phone_complete_info:
                // An empty picture code shows a toast and nothing else; otherwise the countdown
                // starts before the presenter request is made.
                if (etAuthCode.getText().toString().length()>0) {
                    mTimeCount.start();
                    mPresenter.getAuthCodePhone("code_from", "infor", "api_origin", "origin_android", 
                            "mobile", etPhone.getText().toString().trim(), 
                            "picverify", etAuthCode.getText().toString().trim());
                }
                else {
                    Toast.makeText(this,"请填写图形验证码",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_submit_complete_info:
                // Only the SMS code is checked here; the phone and picture code are sent as they
                // stand, trimmed.
                if (etAuthCodePhone.getText().toString().length()>0) {
                    mProgressDialog.show();
                    mPresenter.submit("mobile", etPhone.getText().toString().trim(), 
                            "picverify", etAuthCode.getText().toString().trim(), 
                            "mverify", etAuthCodePhone.getText().toString().trim());
                }
                else {
                    Toast.makeText(this,"请输入手机验证码",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void fetchDataFinished(Object result, int model) {
        // Any model number other than 200 or 201 is ignored.
        switch (model) {
            case 200:
                try {
                    // The result is turned into text and parsed again, so any object whose
                    // toString is JSON with a msg key works.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 201:
                // Closes the dialog opened by submit before parsing, so a JSON error still leaves
                // the screen usable.
                mProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    // Only status 1 leaves the screen; other statuses just show msg and keep the
                    // form.
                    if (jsonObject.getInt("status")==1){
                        // A flag value of 1 means close only and reset the flag to 0, so a later
                        // visit takes the MainActivity branch.
                        if (StaticVariable.go_wanshan_phone == 1){
                            finish();
                            StaticVariable.go_wanshan_phone = 0;
                        }
                        else {
                            MainActivity.entry(this);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int model) {
        switch (model) {
            // Only model 102 cancels the dialog; other failures leave it showing.
            case 102:
                mProgressDialog.cancel();
                break;
        }
    }
    
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnAuthPhone.setText("重新获取");
            btnAuthPhone.setBackgroundColor(getResources().getColor(R.color.blue3));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The "ss" pattern prints the seconds-of-minute part of the remaining millis: 45300 ms
            // gives "45", and exactly 60000 ms gives "00", which the check below shows as 60秒.
            SimpleDateFormat format = new SimpleDateFormat("ss");
            String countTime = (format.format(millisUntilFinished));
            if (countTime.equals("00")){
                btnAuthPhone.setText("60秒");
            } else {
                btnAuthPhone.setText(countTime + "秒");
            }
            btnAuthPhone.setBackgroundColor(getResources().getColor(R.color.grayA7));
        }
    }
    
    /**
     * Written by the download thread and read by handler; the message is sent only after this
     * field is assigned.
     */
    private Drawable drawable;
    /**
     * Created with the activity, so it runs on the main thread; message 1 means drawable is ready
     * for ivAuthCode.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ivAuthCode.setImageDrawable(drawable);
            }
        }
    };
    private Drawable LoadImageFromWebOperations(String url) {
        try {
            URL myFileURL = new URL(url);
            // Decodes the response stream directly into a Drawable; the name argument is only a
            // label.
            drawable = Drawable.createFromStream((InputStream) myFileURL.getContent(), "src name");
            handler.sendEmptyMessage(1);
            return drawable;
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            return null;
        }
    }

}
