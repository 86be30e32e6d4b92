/*
 * Sends free-text feedback from the logged-in user to the feedback endpoint. onCreate binds the
 * views in findV, then control wires the back and commit buttons. commit posts the text behind a
 * progress dialog, using the bid from StaticData.user as userId and a fixed type of "1". The
 * screen closes only when the server answers with message 0.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FankuiAct extends BaseActivity implements OnClickListener {
	Button btn_back;
	EditText et_content;
	Button btn_commit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fankui_act);
		findV();
		control();
	}
	private void control() {
		btn_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}
	private void findV() {
		btn_back = (Button)findViewById(R.id.btn_back);
		et_content = (EditText)findViewById(R.id.et_content);
		btn_commit = (Button)findViewById(R.id.btn_commit);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;
		case R.id.btn_commit:
			String content =et_content.getText().toString() ;
			// Empty input is dropped without any message. The text is not trimmed, so
			// whitespace-only input counts as content and is sent.
			if(content.length()>0){
				commit(content);
			}
			break;
		default:
			break;
		}
	}
	private void commit(String content) {
		showProgressDialog(null, null);
		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("userId", StaticData.user.getBid());
		rp.put("content", content);
		rp.put("type", "1");
		ahc.post("http://203.0.113.1/convenience/phonePublic/feedback", rp, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				dismissProgressDialog();
				try {
					// Code 1 shows a failure toast and keeps the text on screen for another try.
					// Other codes do nothing, and a missing key only logs the exception without a
					// toast.
					int msg = response.getInt("message");
					switch (msg) {
					case 0:
						Toast.makeText(FankuiAct.this, "提交成功", Toast.LENGTH_SHORT).show();
						ActUtils.killAct(FankuiAct.this);
						break;
					case 1:
						Toast.makeText(FankuiAct.this, "提交失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				// Dismisses the progress dialog before reporting the network error, leaving the
				// typed feedback in place.
				dismissProgressDialog();
				Toast.makeText(FankuiAct.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
