/*
 * Shows a withdrawable amount taken from the launching intent's int extra "money" and lets the
 * user confirm a withdrawal. Confirming checks the amount, shows a progress dialog and calls the
 * presenter. The reply on flag 200, or failure flag 101, closes the dialog. Status 1 returns
 * StaticVariable.ResultCash to the caller and finishes. The header button opens the withdrawal
 * history.
 */
package com.ZensaRen.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.presenter.activity.WithdrawCashPresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCashActivity extends MVPBaseActivity<ViewInterface , WithdrawCashPresenter> implements View.OnClickListener , ViewInterface {

    private TextView tvRmb;
    private TextView tvRightHeader;
    /**
     * Created once in initView; shown on a valid confirm and cancelled by the reply or by failure
     * flag 101.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_withdraw_cash);
        initView();
    }

    @Override
    protected WithdrawCashPresenter createPresenter() {
        return new WithdrawCashPresenter(this);
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.withdraw_cash);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.withdraw_cash_log);
        tvRmb = (TextView) findViewById(R.id.tv_rmb_withdraw_cash);
        findViewById(R.id.tv_comfirm_withdraw_cash).setOnClickListener(this);
        mProgressDialog = new ProgressDialog(this);
        // A "money" of 150 gives "￥150". Without the extra the default 0 gives "￥0".
        String cash = new StringBuffer("￥").append(getIntent().getIntExtra("money" , 0)).toString();
        tvRmb.setText(cash);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_right_header:
                WithdrawCashLogActivity.entry(this);
                break;
            case R.id.tv_comfirm_withdraw_cash:
                // The amount is read again from the intent, not from the label, and must be over
                // 99. So 99 is refused and 100 is accepted. doWithdraw takes no arguments, so the
                // amount is not passed from here.
                if(getIntent().getIntExtra("money" , 0) > 99){
                    mProgressDialog.show();
                    mPresenter.doWithdraw();
                }else {
                    Toast.makeText(this , "100元及以上才可以提现哦" , Toast.LENGTH_LONG).show();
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
                    // The dialog is cancelled before any key is read, so it closes even when the
                    // reply lacks "msg" or "status".
                    mProgressDialog.cancel();
                    // The server's "msg" is shown for success and failure alike, before the status
                    // is checked.
                    Toast.makeText(this , jsonObject.getString("msg") , Toast.LENGTH_SHORT).show();
                    int status = jsonObject.getInt("status");
                    if(status == 1){
                        // Only a result code is set, with no data intent. The caller gets it only
                        // if it started this screen for a result.
                        setResult(StaticVariable.ResultCash);
                        finish();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
        // Only flag 101 closes the dialog; another failure flag leaves it showing.
        switch(flag){
            case 101:
                mProgressDialog.cancel();
                break;
        }
    }
}
