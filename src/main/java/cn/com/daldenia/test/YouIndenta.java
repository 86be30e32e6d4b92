/*
 * Activity that shows the youindent layout and keeps its MyListView in mlistv. Nothing in it fills
 * the list or sends a request.
 */
package cn.com.daldenia.test;

import android.app.Activity;
import android.os.Bundle;

import cn.com.daldenia.view.MyListView;

import com.valsalix.yzsbsjb.R;

public class YouIndenta extends Activity {
	private MyListView mlistv;
	String url4 = "http://192.168.1.77:8080/convenience/phoneOrder/queryMyOrder";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youindent);
		mlistv = (MyListView) findViewById(R.id.malist);
	}
	
	
}
