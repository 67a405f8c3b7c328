/*
 * Second registration step: it shows the phone number passed from the first step, loads an image
 * captcha for it, requests an SMS code and submits the registration. The image load runs on a new
 * thread. Its Drawable arrives through fetchDataFinished code 200 and reaches the ImageView
 * through handler. Code 201 shows a reply's msg text. Code 202 handles the registration reply, and
 * on status 1 stores the token and a logged-in flag in preferences and opens MainActivity.
 * TimeCount drives the 60-second label on the SMS button.
 */
package com.ZensaRen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.presenter.activity.RegisterStep2Presenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends MVPBaseActivity<ViewInterface,RegisterStep2Presenter> implements View.OnClickListener,ViewInterface {

    /**
     * Intent extra key that entry writes and parseIntent reads.
     */
    private static String PHONE_NUMBER = "phoneNumber";
    private String phoneNumber;

    private ProgressDialog mProgressDialog;
    private Button btnRegister;
    private EditText etAuthCode;
    private Button btnAuthCodePhone;
    private EditText etAuthCodePhone;

    private TextView tvPhoneNumber;
    private ImageView ivAuthCode;
    private Drawable mDrawable;
    private EditText etWrite;
    private EditText etRewritePassword;
    private TimeCount mTimeCount;

    public static void entry(Context context,String phoneNumber){
        Intent intent = new Intent(context,RegisterStep2Activity.class);
        intent.putExtra(PHONE_NUMBER,phoneNumber);
        context.startActivity(intent);
    }

    /**
     * Leaves phoneNumber null when the extra is absent. It must run before initView, which
     * displays phoneNumber.
     */
    private void parseIntent(){
        Intent intent = getIntent();
        if (intent != null){
            phoneNumber = intent.getStringExtra(PHONE_NUMBER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step2);
        parseIntent();
        initView();
    }

    @Override
    protected RegisterStep2Presenter createPresenter() {
        return new RegisterStep2Presenter(this);
    }

    private void initView() {
        // Shown while the register request runs, and cancelled on reply code 202 or failure code
        // 102.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_header)).setText(R.string.register);
        ivAuthCode = (ImageView) findViewById(R.id.iv_auth_code_register2);
        btnRegister = (Button) findViewById(R.id.btn_register_register2);
        btnRegister.setOnClickListener(this);
        etAuthCode = (EditText) findViewById(R.id.et_auth_code_register2);
        btnAuthCodePhone = (Button) findViewById(R.id.btn_auth_code_phone_register2);
        btnAuthCodePhone.setOnClickListener(this);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number_register2);
        tvPhoneNumber.setText(phoneNumber);
        etAuthCodePhone = (EditText) findViewById(R.id.et_auth_code_phone_register2);
        etWrite = (EditText) findViewById(R.id.et_write_password);
        etRewritePassword = (EditText) findViewById(R.id.et_rewriet_password_register2);
        etWrite.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etRewritePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Counts 60 seconds in total, with one tick per second.
        mTimeCount = new TimeCount(60000, 1000);
        // The captcha fetch runs off the UI thread. It reads the phone from tvPhoneNumber, so it
        // starts only after the setText above.
        new Thread(){
            @Override
            public void run() {
                mPresenter.loadImageFromWebOperations("https://api.forum.example/check/verify?mobile="+tvPhoneNumber.getText().toString().trim());
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.btn_auth_code_phone_register2:
                // The SMS request needs the typed image captcha, which is sent as picverify. The
                // countdown starts before the request is made.
                if (!(etAuthCode.getText().toString().length()>0)){
                    Toast.makeText(this,"图形验证不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    mTimeCount.start();
                    mPresenter.getAuthCodePhone("code_from","register","api_origin","origin_android","mobile",tvPhoneNumber.getText().toString().trim(),"picverify",etAuthCode.getText().toString().trim());
                }
                break;
            case R.id.btn_register_register2:
                if (!(etAuthCodePhone.getText().toString().length()>0)){
                    Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    // Accepted lengths are 6 to 19 characters: 6 passes, while 5 and 20 are
                    // refused. The check uses untrimmed text, but trimmed text is sent.
                    if ((etWrite.getText().toString().length()<6)||(etWrite.getText().toString().length()>=20)){
                        Toast.makeText(this,"输入6-20位的密码",Toast.LENGTH_SHORT).show();
                    }else{
                        // The two passwords are compared untrimmed and exactly; only when they
                        // match is the request sent.
                        if (etRewritePassword.getText().toString().equals(etWrite.getText().toString())){
                            mProgressDialog.show();
                            // Greys the register button to show the request was sent.
                            btnRegister.setBackgroundColor(getResources().getColor(R.color.grayC0));
                            mPresenter.register("api_origin","origin_android",
                                    "password",etWrite.getText().toString().trim(),
                                    "repassword",etRewritePassword.getText().toString().trim(),
                                    "mverify",etAuthCodePhone.getText().toString().trim(),
                                    "mobile",tvPhoneNumber.getText().toString().trim(),
                                    "picverify",etAuthCode.getText().toString().trim());
                        }else{
                            Toast.makeText(this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void fetchDataFinished(Object t, int flag) {
        switch (flag){
            case 200:
                // Keeps the image for handler, which applies it to ivAuthCode on the thread that
                // created the handler.
                mDrawable = (Drawable) t;
                handler.sendEmptyMessage(1);
                break;
            case 201:
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 202:
                // The dialog is cancelled before parsing, so it closes even when the JSON is bad.
                mProgressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    if (jsonObject.getInt("status")==1){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String token = jsonObject1.getString("token");
                        // Stores denglu=true and the token under the "text" preferences name
                        // before MainActivity opens.
                        PreferenceEngine.getInstance().putBoolean("text","denglu",true);
                        PreferenceEngine.getInstance().putString("text","token",token);
                        MainActivity.entry(RegisterStep2Activity.this);
                        finish();
                    }else{
                        Toast.makeText(this,"注册失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
        switch (flag){
            case 101:
                Toast.makeText(this,"网络异常，请稍后重试！",Toast.LENGTH_SHORT).show();
                break;
            case 102:
                mProgressDialog.cancel();
                Toast.makeText(RegisterStep2Activity.this,"网络异常",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Built when the activity object is constructed on the main thread, so it exists before the
     * background image load can report. Every message, whatever its what value, just applies
     * mDrawable.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ivAuthCode.setImageDrawable(mDrawable);
        }
    };

    /**
     * Countdown for the SMS button. Each tick shows the remaining seconds on a grey background;
     * finishing restores a blue background and the retry text.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            btnAuthCodePhone.setText("重新获取");
            // setBackground exists from API 16; older versions get a plain color instead.
            if (Build.VERSION.SDK_INT>=16){
                btnAuthCodePhone.setBackground(getResources().getDrawable(R.drawable.shape_arc6_blue3));
            }else{
                btnAuthCodePhone.setBackgroundColor(getResources().getColor(R.color.blue3));
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining milliseconds as a seconds-of-minute field: 45000 gives 45, and
            // the label reads 45秒.
            SimpleDateFormat sdf = new SimpleDateFormat("ss");
            String date = sdf.format(millisUntilFinished);
            if (date.equals("00")){
                btnAuthCodePhone.setText( "60秒");
            }
            btnAuthCodePhone.setText(date + "秒");
            if (Build.VERSION.SDK_INT>=16){
                btnAuthCodePhone.setBackground(getResources().getDrawable(R.drawable.shape_arc6_graya7));
            }else{
                btnAuthCodePhone.setBackgroundColor(getResources().getColor(R.color.grayA7));
            }
        }
    }
}
