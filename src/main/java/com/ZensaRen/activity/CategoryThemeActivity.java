/*
 * Loads the list of category themes through the presenter and shows them in a ListView. A reply
 * with flag 200 is parsed into CategoryTheme objects, which are added to mCategoryThemeList. The
 * adapter already wraps that same list, and message 1 on the handler attaches the adapter to the
 * ListView once parsing ends.
 */
package com.ZensaRen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.adapter.CategoryThemeAdapter;
import com.ZensaRen.bean.CategoryTheme;
import com.ZensaRen.presenter.activity.CategoryThemePresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryThemeActivity extends MVPBaseActivity<ViewInterface, CategoryThemePresenter> implements View.OnClickListener, ViewInterface{

	private ListView mListView;
	private CategoryThemeAdapter mCategoryThemeAdapter;
	private ArrayList<CategoryTheme> mCategoryThemeList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_theme);
		initView();
		
	}
	@Override
	protected CategoryThemePresenter createPresenter() {
		return new CategoryThemePresenter(this);
	}

	private void initView() {
		findViewById(R.id.iv_back_header).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title_header)).setText(R.string.category_catalog);
		mListView = (ListView)findViewById(R.id.lv_category_theme);
		// The adapter wraps the same list instance that fetchDataFinished fills, so items added
		// later appear once message 1 attaches it.
		mCategoryThemeAdapter = new CategoryThemeAdapter(mCategoryThemeList, this);
		// The request goes out only after the list and adapter exist, because the reply fills
		// both.
		mPresenter.getCategoryTheme();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_header:
			finish();
			break;
		}
	}
	@Override
	public void fetchDataFinished(Object o, int flag) {
		switch (flag) {
		case 200:
			try {
				// The reply is parsed from o.toString(), so o can be a String or any object whose
				// text is the JSON.
				JSONObject jsonObject = new JSONObject(o.toString());
				if (jsonObject.getInt("status") == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject everyTheme = jsonArray.getJSONObject(i);
						CategoryTheme mtheme = new CategoryTheme();
						mtheme.setId(everyTheme.getInt("id"));
						mtheme.setName(everyTheme.getString("name"));
						// When sec_categroys is empty, setPid is not called. Otherwise pid comes
						// from the first entry only. A missing key throws JSONException, which
						// stops the loop: themes parsed before it stay in the list, but message 1
						// is never sent.
						if (everyTheme.getJSONArray("sec_categroys").length() > 0) {
							JSONObject secCategroys = everyTheme.getJSONArray("sec_categroys").getJSONObject(0);
							mtheme.setPid(secCategroys.getInt("pid"));
						} 
						mCategoryThemeList.add(mtheme);
					}
					handle.sendEmptyMessage(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	@Override
	public void fetchDataFailure(int flag) {
		
	}
	
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Handled on the handler's looper, so the ListView is only touched from there.
			mListView.setAdapter(mCategoryThemeAdapter);
			break;
		}
		}
	};
}
