/*
 * Opens four small screens one after another through JobTest's open helper and checks one thing on
 * each. The about screen's return button finishes it, and the settings layout's first child
 * carries the title text. The list screen holds a MyListView, and Logsix hosts a LoginBFragment
 * whose store field is shown.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.daldenia.test.SettingActivity;
import cn.com.daldenia.test.YouIndenta;
import cn.com.daldenia.view.MyListView;

import com.valsalix.loglog.Logsix;
import com.valsalix.register.LoginBFragment;
import com.valsalix.set.SetAboutus;

import org.junit.Test;

/** The small older screens. */
public class OldScreensJobTest extends JobTest {
	@Test
	public void smallScreensOpen() {
		SetAboutus about = open(SetAboutus.class);
		click(about, R.id.rlReturne);
		assertTrue(about.isFinishing());
		ViewGroup set = (ViewGroup) shadowOf(open(SettingActivity.class)).getContentView();
		assertEquals("设置", ((TextView) set.getChildAt(0)).getText().toString());
		assertTrue(open(YouIndenta.class).findViewById(R.id.malist) instanceof MyListView);
		Logsix reg = open(Logsix.class);
		Fragment a = reg.getFragmentManager().findFragmentById(R.id.ilLogina);
		assertTrue(a instanceof LoginBFragment);
		// assertSame shows that the fragment's own root view is the view found under ilLogina, so
		// the fragment fills that container itself.
		assertSame(a.getView(), reg.findViewById(R.id.ilLogina));
		assertTrue(a.getView().findViewById(R.id.etStore).isShown());
	}
}
