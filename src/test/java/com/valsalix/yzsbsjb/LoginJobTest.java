package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.android.pushservice.PushManager;
import com.valsalix.yzsbsjb.act.MainAct;
import com.valsalix.yzsbsjb.data.StaticData;

import org.junit.Test;

public class LoginJobTest extends JobTest {
	@Test
	public void logsInAndOpensMain() {
		MainAct main = login("shop0001", "pass0001");
		assertEquals("2", StaticData.user.getType());
		assertTrue(PushManager.getTags().size() == 1);
		assertTrue(main.findViewById(R.id.vp_main) != null);
	}
}
