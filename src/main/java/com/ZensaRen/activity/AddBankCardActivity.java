/*
 * A form for adding or changing the user's bank card, backed by AddBankCardPresenter. On every
 * resume it asks the presenter for the saved card, and results come back through fetchDataFinished
 * with flag 200 for the loaded card and 201 for a save, or through fetchDataFailure with 102. A
 * loaded or newly saved card is shown as hints in the emptied fields, and it switches the title
 * and isBindBankCard to edit mode. The submit button sends the same request whether the user is
 * adding or changing a card.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.bean.BankCardInfo;
import com.ZensaRen.presenter.activity.AddBankCardPresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡信息
 */

public class AddBankCardActivity extends MVPBaseActivity<ViewInterface,AddBankCardPresenter>
        implements ViewInterface,View.OnClickListener{

    private EditText etBNo;
    private EditText etBName;
    private EditText etUName;
    private Button btnSubmit;
    /**
     * Starts false and becomes true once a card is loaded or first saved; it only picks the
     * success toast and the title, not the request that is sent.
     */
    private boolean isBindBankCard=false;//判断是否绑定银行卡
    private TextView tvTitle;


    public static void entry(Context context){
        Intent intent = new Intent(context,AddBankCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only after onCreate, so returning to the screen fetches
        // the card again and replaces the hints.
        mPresenter.loadBCardInfo();
    }

    private void initView() {
        findViewById(R.id.rl_include_header).setBackgroundColor(getResources().getColor(R.color.grayF2));
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title_header);
        tvTitle.setText(R.string.title_add_bank_card);

        etUName = (EditText) findViewById(R.id.et_uname_add_bank_card);
        etBName = (EditText) findViewById(R.id.et_bname_add_bank_card);
        etBNo = (EditText) findViewById(R.id.et_bno_add_bank_card);

        btnSubmit = (Button) findViewById(R.id.btn_submit_add_bank_card);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected AddBankCardPresenter createPresenter() {
        return new AddBankCardPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit_add_bank_card:
                addOrAlterBCard();
                break;
            case R.id.iv_back_header:
                finish();
                break;
        }
    }


    //添加银行卡
    private void addOrAlterBCard() {
        // Each value is trimmed, so a field of only spaces counts as empty; the checks run in the
        // order name, bank, number, and only the first missing field is reported.
        String uname = etUName.getText().toString().trim();
        String bname = etBName.getText().toString().trim();
        String bno = etBNo.getText().toString().trim();
        if (TextUtils.isEmpty(uname)){
            Toast.makeText(this,"请填写姓名",Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(bname)){
            Toast.makeText(this,"请填写银行名称",Toast.LENGTH_SHORT).show();
            return;
        }else if (TextUtils.isEmpty(bno)){
            Toast.makeText(this,"请填写银行卡",Toast.LENGTH_SHORT).show();
            return;
        }
        // The same call is made for adding and for changing, because isBindBankCard plays no part
        // in the request.
        mPresenter.addOrAlterBCard("uname",uname,"bname",bname,"bno",bno);
    }

    @Override
    public void fetchDataFinished(Object object, int flag) {
        // Flags other than 200 and 201 are ignored.
        switch (flag) {
             case 200:   //获取银行卡成功
                 try {
                     // Parses the text of object.toString(); if status is not 1, no card is shown
                     // and the title and isBindBankCard stay as they were.
                     JSONObject jsonObject = new JSONObject(object.toString());
                     if (jsonObject.getInt("status") == 1) {
                         // data is read as text and parsed again, so it must hold a JSON object; a
                         // missing name, bank_branch or bank_no throws and lands in the catch
                         // below, leaving the form untouched.
                         String data = jsonObject.getString("data");
                         JSONObject protectData = new JSONObject(data);
                         BankCardInfo bankCardInfo = new BankCardInfo();
                         bankCardInfo.setUname(protectData.getString("name"));
                         bankCardInfo.setBname(protectData.getString("bank_branch"));
                         bankCardInfo.setBno(protectData.getString("bank_no"));
                         initBankInfoET(bankCardInfo);//将获取到的信息显示到UI上

                         tvTitle.setText("修改银行卡");
                         isBindBankCard = true;
                     }
                 }  catch (JSONException e) {
                     //解析失败时保持当前界面不变
                 }
                 break;
            case 201: //添加银行卡信息成功
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getInt("status") == 1) {
                        // The saved card is built from the current field text, not from the server
                        // reply.
                        BankCardInfo bankCardInfo = new BankCardInfo();
                        bankCardInfo.setUname(etUName.getText().toString().trim());
                        bankCardInfo.setBname(etBName.getText().toString().trim());
                        bankCardInfo.setBno(etBNo.getText().toString().trim());

                        //更新UI和显示TOAST
                        if (isBindBankCard) {
                            Toast.makeText(this, "银行卡修改成功",Toast.LENGTH_SHORT).show();
                        } else  {
                            Toast.makeText(this, "银行卡添加成功",Toast.LENGTH_SHORT).show();
                            isBindBankCard = true;
                            tvTitle.setText("修改银行卡");
                        }
                        // Clears the fields and shows the values just saved as hints, so the form
                        // looks the same as after a load.
                        initBankInfoET(bankCardInfo);
                    } else {
                        // A status other than 1 takes the same failure path as a parse error
                        // below.
                        fetchDataFailure(102);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchDataFailure(102);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
        switch (flag) {
            case 102: //添加银行卡信息失败
                // One message covers both adding and changing, and then all three fields are
                // cleared, so the user's typed values are lost.
                Toast.makeText(this, "银行卡修改失败!",Toast.LENGTH_SHORT).show();

                etUName.setText("");
                etBName.setText("");
                etBNo.setText("");
                break;
            default:
                break;
        }
    }

    //初始化银行卡界面信息
    private void initBankInfoET(BankCardInfo bankCardInfo) {
        // The text is cleared before the hints are set because a hint shows only while its field
        // is empty; a null card leaves the fields as they are.
        if (bankCardInfo != null) {
            etUName.setText("");
            etBName.setText("");
            etBNo.setText("");
            etUName.setHint(bankCardInfo.getUname());
            etBName.setHint(bankCardInfo.getBname());
            etBNo.setHint(bankCardInfo.getBno());
        }
    }
}
