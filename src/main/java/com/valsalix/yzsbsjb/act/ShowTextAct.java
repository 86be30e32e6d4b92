/*
 * Full-screen text page. The caller passes "title" and "content" string extras, onCreate binds the
 * views and fills them, and the back button closes the page through ActUtils.killAct.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.uitls.ActUtils;

/** 显示文字：帮助、积分规则、服务协议 */
public class ShowTextAct extends BaseActivity implements OnClickListener {

	Button btn_back;
	TextView tv_title, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_show_text);
		findViews();
		control();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	private void control() {
		// A missing extra gives null, which setText shows as empty text.
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_content.setText(getIntent().getStringExtra("content"));
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;
		}
	}
}
