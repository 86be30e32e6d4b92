/*
 * Shows a title-less about screen built from the protocol_act layout with two tappable views. The
 * back button closes the screen through ActUtils.killAct. Tapping the URL text opens WebShowAct
 * and passes the yuming string resource to it under the "url" extra.
 */
package com.valsalix.yzsbsjb.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.uitls.ActUtils;

public class AboutUsActivity extends BaseActivity implements OnClickListener {

	Button btn_back;
	TextView tv_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android throws if a window feature is
		// requested after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.protocol_act);
		init();
		control();
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_url =(TextView) findViewById(R.id.tv_url);
	}

	private void control() {
		btn_back.setOnClickListener(this);
		tv_url.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;
		case R.id.tv_url:
			Intent intent =new Intent(this, WebShowAct.class);
			intent.putExtra("url", getResources().getString(R.string.yuming));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
