/*
 * Checks that each bottom tab of MainAct puts its own fragment in vp_main and sets the title text.
 * It first waits for the dialog shown at login to close and checks that it carried no message, so
 * the version check stayed silent.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.valsalix.yzsbsjb.act.MainAct;
import com.valsalix.yzsbsjb.fragment.IndexFragment;
import com.valsalix.yzsbsjb.fragment.MoreFragment;
import com.valsalix.yzsbsjb.fragment.MyOrderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainJobTest extends JobTest {
	@Test
	public void tabsSwapFragmentAndTitleAfterQuietVersionCheck() {
		MainAct main = login("shop0001", "pass0001");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Any dialog with a tv_dialog_message view would be a visible prompt, so none may have
		// one.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.tv_dialog_message));
		assertShows(main, IndexFragment.class, "抢单");
		click(main, R.id.rb_my_order);
		assertShows(main, MyOrderFragment.class, "我的订单");
		click(main, R.id.rb_more);
		assertShows(main, MoreFragment.class, "更多");
		click(main, R.id.rb_new_order);
		assertShows(main, IndexFragment.class, "抢单");
	}

	private void assertShows(MainAct main, Class<?> fragment, String title) {
		// The fragment swap is not done when the click returns, so the fragment is polled before
		// the title is read.
		waitFor(() -> fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.vp_main)));
		assertEquals(title, ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
	}
}
