/*
 * Nickname editor that shows the current name from the static MineFragment.nickName and sends the
 * new one through the presenter when Save is tapped. When the reply has status 1, it writes the
 * new name to that static field and to mNewNickname, returns Change_NickName_Success_ResultCode,
 * and finishes. AccountManageActivity checks that result code to set its refresh flag. Flag 101
 * from the presenter shows a network toast.
 */
package com.ZensaRen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.fragment.MineFragment;
import com.ZensaRen.presenter.activity.AlterNicknamePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */

public class AlterNicknameActivity extends MVPBaseActivity<ViewInterface, AlterNicknamePresenter>
        implements View.OnClickListener, ViewInterface {

    private TextView tvCurrentName,tvRightHeader;
    private EditText etNewNickname;
    /**
     * A public static copy of the last saved nickname; it stays empty until a save succeeds and
     * outlives this activity.
     */
    public static String mNewNickname="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alter_nickname_activity);
        initView();
    }

    @Override
    protected AlterNicknamePresenter createPresenter() {
        return new AlterNicknamePresenter(this);
    }

    private void initView(){
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_header)).setText(R.string.alter_nickname);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.save);
        tvCurrentName = (TextView) findViewById(R.id.tv_current_name_alter_nickname);
        etNewNickname = (EditText) findViewById(R.id.et_new_nickname_alter_nickname);


        // Read once at creation, so a change made elsewhere while this screen is open does not
        // show.
        tvCurrentName.setText(MineFragment.nickName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_right_header:
                // Only a truly empty field is rejected; a value of only spaces passes this check
                // and is sent after trim() as an empty string.
                if (etNewNickname.getText().toString().length()==0){
                    Toast.makeText(this,"设置昵称不能为空",Toast.LENGTH_SHORT).show();
                } else {
                    mPresenter.alterNickname("nickname", etNewNickname.getText().toString().trim());
                }

                break;
        }
    }

    @Override
    public void fetchDataFinished(Object object, int flag) {
        // The object is cast to JSONObject before the flag is checked, so every flag that arrives
        // here needs a JSONObject payload.
        JSONObject jsonObject = (JSONObject) object;

        switch (flag) {
            case 200:
                try {
                    // The server message is shown whatever the status; a missing msg throws before
                    // the status is read, so nothing is saved in that case.
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("status")==1){
                        // The stored name is the untrimmed field text, while the request sent the
                        // trimmed value.
                        mNewNickname = etNewNickname.getText().toString();
                        MineFragment.nickName=mNewNickname;
                        setResult(StaticVariable.Change_NickName_Success_ResultCode);
                        finish();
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
            // Only flag 101 is handled; any other failure flag shows nothing.
            case 101: Toast.makeText(AlterNicknameActivity.this,"请检查您的网络",Toast.LENGTH_SHORT).show();
                break;
        }
    }


}
