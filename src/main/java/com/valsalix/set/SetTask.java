/*
 * Only bid() is overridden, and it throws NullPointerException while MyApplication.user is null.
 */
package com.valsalix.set;

import com.valsalix.loglog.MyApplication;
import com.valsalix.yzsbsjb.act.IntegralTaskAct;

// 积分任务：商家版的积分任务界面，查 MyApplication.user 的
public class SetTask extends IntegralTaskAct {
	@Override
	protected String bid() {
		return MyApplication.user.getBid();
	}
}
