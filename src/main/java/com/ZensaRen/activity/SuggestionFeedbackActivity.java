/*
 * Collects a feedback message and a contact value, checks both locally, then sends them through
 * the presenter. The presenter reports back through fetchDataFinished. Flag 200 carries a JSON
 * reply whose "status" decides whether the screen closes. Failures reported through
 * fetchDataFailure change nothing on screen.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.presenter.activity.SuggestionFeedbackPresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionFeedbackActivity extends MVPBaseActivity<ViewInterface , SuggestionFeedbackPresenter> implements View.OnClickListener , ViewInterface {

    private EditText etPhone;
    private Button btnSubmit;
    private EditText tvMsg;

    /**
     * Starts this screen with a plain intent that carries no extras, so nothing has to be prepared
     * before calling it.
     */
    public static void entry(Context context) {
        Intent i = new Intent(context , SuggestionFeedbackActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView )findViewById(R.id.tv_title_header)).setText(R.string.suggestion_feedback);
        etPhone = (EditText) findViewById(R.id.et_phone_suggestion_feedback);
        btnSubmit = (Button) findViewById(R.id.btn_submit_suggestion_feedback);
        btnSubmit.setOnClickListener(this);
        tvMsg = (EditText) findViewById(R.id.tv_msg_suggestion_feedback);

    }

    @Override
    protected SuggestionFeedbackPresenter createPresenter() {
        return new SuggestionFeedbackPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
                case R.id.btn_submit_suggestion_feedback:
                // The length is checked on the untrimmed text and must be between 1 and 499
                // characters. A message of only spaces passes this check and is then sent trimmed,
                // possibly as an empty string.
                if(tvMsg.getText().toString().length() > 0 && tvMsg.getText().toString().length() < 500){
                    // The contact only has to be non-empty; its format is not checked here.
                    if(etPhone.getText().toString().length()>0){
                        // Sends the trimmed contact under key "contact" and the trimmed message
                        // under key "details".
                        mPresenter.suggestionFeedback("contact",etPhone.getText().toString().trim(),"details",tvMsg.getText().toString().trim());
                    }else{
                        Toast.makeText(this,"请输入联系方式",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Reached for both an empty message and one of 500 or more characters, so one
                    // prompt covers both cases.
                    Toast.makeText(this,"请输入小于500字的意见内容",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void fetchDataFinished(Object bean, int flag) {
        switch (flag) {
            case 200:
                JSONObject jsonObject = (JSONObject) bean;
                try{
                    int status = jsonObject.getInt("status");
                    if(status == 1){
                        Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        btnSubmit.setBackgroundColor(getResources().getColor(R.color.grayC0));
                        finish();
                    }else{
                        Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    // A reply missing "status" or "msg" is only logged, with no message to the
                    // user and the screen left open.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {

    }
}
