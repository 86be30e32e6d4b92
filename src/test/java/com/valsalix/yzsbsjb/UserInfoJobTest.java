package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.valsalix.yzsbsjb.act.UserInfoAct;
import com.valsalix.yzsbsjb.data.StaticData;

import org.junit.Test;

public class UserInfoJobTest extends JobTest {
	static final int[] ROWS = { R.id.tv_yue, R.id.tv_reigster_type, R.id.tv_store_name, R.id.tv_telephone, R.id.tv_address,
			R.id.tv_lianxiren, R.id.tv_mobile, R.id.tv_open_time, R.id.tv_youhui_type };

	@Test
	public void showsTheMerchantAsLoginGaveIt() {
		login("shop0001", "pass0001");
		assertEquals("余额：860元|注册类型：批零店|店铺名称：好邻居便利店|座机号码：0571-88880001|店铺地址：杭州市文三路100号|联系人：张三|"
				+ "联系电话：13800000001|营业时间：08:00-22:00|优惠类型：满20元减2元|", rows(open(UserInfoAct.class)));
	}

	@Test
	public void namesEachRegisterType() {
		row(server.data.users, "bid", "3").put("reason", "0"); // store open: login goes straight on
		login("sales0001", "pass0003");
		assertEquals("注册类型：业务员", ((TextView) open(UserInfoAct.class).findViewById(R.id.tv_reigster_type)).getText().toString());
		StaticData.user = null;
		login("takeaway01", "pass0002");
		assertEquals("注册类型：外卖", ((TextView) open(UserInfoAct.class).findViewById(R.id.tv_reigster_type)).getText().toString());
	}

	private String rows(Activity a) {
		StringBuilder b = new StringBuilder();
		for (int id : ROWS)
			b.append(((TextView) a.findViewById(id)).getText()).append('|');
		return b.toString();
	}
}
