/*
 * Read-only merchant profile page. onCreate inflates the layout and looks up each label, then init
 * copies fields of the static StaticData.user into them with captions. Nothing reloads afterwards,
 * so the page shows the user as it was when the page opened, and the back button closes it through
 * ActUtils.killAct.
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
import com.valsalix.yzsbsjb.bean.UserBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;

/** 商户资料 */
public class UserInfoAct extends BaseActivity implements OnClickListener {

	Button btn_back;
	TextView tv_yue, tv_reigster_type, tv_store_name, tv_telephone, tv_address,
			tv_lianxiren, tv_mobile, tv_open_time, tv_youhui_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_user_info);
		findViews();
		init();
		btn_back.setOnClickListener(this);
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_yue = (TextView) findViewById(R.id.tv_yue);
		tv_reigster_type = (TextView) findViewById(R.id.tv_reigster_type);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_lianxiren = (TextView) findViewById(R.id.tv_lianxiren);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_open_time = (TextView) findViewById(R.id.tv_open_time);
		tv_youhui_type = (TextView) findViewById(R.id.tv_youhui_type);
	}

	private void init() {
		// StaticData.user must be set before this screen opens; a null user throws on the first
		// getter call.
		UserBean user = StaticData.user;
		String type = user.getType();
		tv_yue.setText("余额：" + user.getBalance() + "元");
		// Type codes "1", "2" and "3" map to three labels. Any other value, null included, leaves
		// nothing after the caption.
		tv_reigster_type.setText("注册类型：" + ("1".equals(type) ? "业务员" : "2".equals(type) ? "批零店" : "3".equals(type) ? "外卖" : ""));
		tv_store_name.setText("店铺名称：" + user.getNickname());
		tv_telephone.setText("座机号码：" + nvl(user.getNumber()));
		tv_address.setText("店铺地址：" + nvl(user.getAddress()));
		tv_lianxiren.setText("联系人：" + nvl(user.getContact()));
		tv_mobile.setText("联系电话：" + nvl(user.getContactnumber()));
		tv_open_time.setText("营业时间：" + nvl(user.getBusinesshours()));
		tv_youhui_type.setText("优惠类型：满" + user.getFull() + "元减" + user.getReduce() + "元");
	}

	/**
	 * Turns a null string into an empty one, so a missing optional field shows only its caption
	 * instead of the text null.
	 */
	private String nvl(String s) {
		return s == null ? "" : s;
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
