/*
 * Activity that only shows the set layout on top of BaseActivity's setup.
 */
package cn.com.daldenia.test;

import android.os.Bundle;

import com.valsalix.yzsbsjb.R;

public class SettingActivity extends BaseActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
	
	}
}
