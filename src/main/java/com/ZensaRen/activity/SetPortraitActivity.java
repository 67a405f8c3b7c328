/*
 * Lets the user pick a gallery photo, preview it and upload it as the new avatar. onActivityResult
 * decodes the chosen image at reduced size, scales its longer side down to at most MAX_SIDE, shows
 * it and stores it in mImage as Base64 JPEG text. Save sends that text through the presenter under
 * the avatar key. The reply arrives in fetchDataFinished, which shows the server's message. On
 * status 1 it sets a shared reload flag, sets the result code and closes.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.fragment.MineFragment;
import com.ZensaRen.presenter.activity.SetPortraitPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置头像: 从相册选一张图, 缩小后以 Base64 的 JPEG 上传。
 * 成功后返回 set_up_photo_success_result_code, 账户管理页随之关闭, "我"的页面重新加载头像。
 */
public class SetPortraitActivity extends MVPBaseActivity<ViewInterface, SetPortraitPresenter>
        implements View.OnClickListener, ViewInterface {

    /**
     * Request code matched in onActivityResult, so results from other launches are ignored.
     */
    private static final int PICK_IMAGE = 1;
    private static final int MAX_SIDE = 300;//上传的头像边长不超过 300 像素
    private CircleImageView civPortrait;
    /**
     * Null until a pick decodes successfully, and Save refuses to upload while it is null; each
     * later pick replaces it.
     */
    private String mImage;//选好的图片 (Base64)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_portrait);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.set_portrait);
        TextView tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.save);
        civPortrait = (CircleImageView) findViewById(R.id.civ_portrait_set_portrait);
        civPortrait.setOnClickListener(this);
        findViewById(R.id.tv_pick_set_portrait).setOnClickListener(this);
        // 当前头像来自"我"的页面上次加载的资料
        civPortrait.setImageResource(R.drawable.photo);
        if (MineFragment.photo != null && MineFragment.photo.length() > 0) {
            ImageLoader.getInstance().displayImage(MineFragment.photo, civPortrait);
        }
    }

    @Override
    protected SetPortraitPresenter createPresenter() {
        return new SetPortraitPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.civ_portrait_set_portrait:
            case R.id.tv_pick_set_portrait:// 从相册选择
                // Tapping the avatar and tapping the text both open the same gallery picker.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
                break;
            case R.id.tv_right_header:// 保存
                if (mImage == null) {
                    Toast.makeText(this, "请先选择头像", Toast.LENGTH_SHORT).show();
                } else {
                    mPresenter.saveImage("avatar", mImage);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI leaves the preview and
        // mImage unchanged.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // 先只读尺寸, 按 2 的幂缩小解码, 再缩到 MAX_SIDE 以内
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight and allocates no pixels; the stream
            // is reopened afterwards because this pass has used it up.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(data.getData());
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving would still keep the longer side at
            // or above MAX_SIDE. Example: for 4000x3000, 4000/2=2000 gives 2, 4000/4=1000 gives 4,
            // 4000/8=500 gives 8, and 4000/16=250 stops the loop. The image is then decoded at
            // 1/8, about 500x375.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // decodeStream returns null for data it cannot decode.
            if (bitmap == null) {
                Toast.makeText(this, "无法读取这张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            // Capped at 1, so small images are never enlarged. Example: 500x375 gives 300/500=0.6,
            // so the result is 300x225; a 200x150 image keeps scale 1.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // Math.max(1, ...) keeps each side at least one pixel for very thin images, because
            // createScaledBitmap rejects a zero size.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            civPortrait.setImageBitmap(bitmap);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80; NO_WRAP gives one line of Base64 with no newlines.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            mImage = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "无法读取这张图片", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void fetchDataFinished(Object result, int flag) {
        // Only flag 200 is handled, and its result is expected to be a JSONObject.
        if (flag == 200) {
            JSONObject jsonObject = (JSONObject) result;
            try {
                // The server's msg is shown whatever the status; only status 1 closes the screen.
                Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                if (jsonObject.getInt("status") == 1) {
                    // "我"的页面在 onResume / onHiddenChanged 里看到它就重新加载资料和头像
                    StaticVariable.resume = 1;
                    // The caller receives this custom code instead of RESULT_OK.
                    setResult(StaticVariable.set_up_photo_success_result_code);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
    }
}
