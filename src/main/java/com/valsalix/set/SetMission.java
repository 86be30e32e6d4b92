/*
 * Only overrides bid(), which throws NullPointerException while MyApplication.user is null.
 */
package com.valsalix.set;

import com.valsalix.loglog.MyApplication;
import com.valsalix.yzsbsjb.act.IntegralLogAct;

// 积分记录：商家版的积分记录界面（每次一个月，上拉取下一个月，直到 page 为 "-1"），查 MyApplication.user 的
public class SetMission extends IntegralLogAct {
	@Override
	protected String bid() {
		return MyApplication.user.getBid();
	}
}
