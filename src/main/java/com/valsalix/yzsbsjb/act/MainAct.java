/*
 * Hosts the main screen, where a bottom radio-button bar swaps one of three fragments into the
 * vp_main container and sets the matching title. onCreate checks the server version through
 * MoreFragment, binds views in init, then wires listeners in control. init must run first because
 * control uses the buttons and fm that it fills. Other code can call toMyOrder to switch tabs, and
 * that goes through the same checked-change path. On destroy, the current StaticData.user is saved
 * to preferences.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseFragmentActivity;
import com.valsalix.yzsbsjb.bean.UserBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.fragment.IndexFragment;
import com.valsalix.yzsbsjb.fragment.MoreFragment;
import com.valsalix.yzsbsjb.fragment.MyOrderFragment;
import com.valsalix.yzsbsjb.uitls.ActUtils;

public class MainAct extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener{
    RadioGroup rg_main;
    RadioButton  rb_new_order;
    RadioButton rb_my_order;
    RadioButton rb_more;
    TextView tv_title;
    
    FragmentManager fm;
    
    FrameLayout vp_main;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// requestWindowFeature must come before setContentView, because Android throws once
    	// content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	setContentView(R.layout.act_main);
    	
    	MoreFragment.getServerVersion(this, true);
    	
    	init();
    	control();
    	
    }
    private void control() {
    	rb_new_order.setOnCheckedChangeListener(this);
    	rb_more.setOnCheckedChangeListener(this);
    	rb_my_order.setOnCheckedChangeListener(this);
    	
    	// Listeners are attached before this line, so checking the button (if it was not already
    	// checked) reaches onCheckedChanged and sets the title. The explicit replace below shows
    	// the first page either way.
    	rb_new_order.setChecked(true);
    	
    	fm.beginTransaction().replace(R.id.vp_main, new IndexFragment()).commit();//显示首页
    	
	}
    public void init() {
    	fm = getSupportFragmentManager();
    	
    	vp_main = (FrameLayout) findViewById(R.id.vp_main);
    	    rb_new_order = (RadioButton) findViewById(R.id.rb_new_order);
    	    rb_my_order = (RadioButton) findViewById(R.id.rb_my_order);
    	    rb_more= (RadioButton) findViewById(R.id.rb_more);
    	    rg_main = (RadioGroup) findViewById(R.id.rg_main);
    	    
    	    tv_title = (TextView) findViewById(R.id.tv_title);
    	    
    	    // The first tab's label depends on the user's type and uses the same test as
    	    // showFragment, so label and title match. StaticData.user must already be set when
    	    // this runs.
    	    rb_new_order.setText("3".equals(StaticData.user.getType())?"接单":"抢单");
	}
    
    public void toMyOrder(){
    	rb_my_order.setChecked(true);
    }
    
    
    
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Only the newly checked button acts. The button being unchecked also fires, with
    	// isChecked false, and is ignored, so each switch replaces the fragment once.
    	if(isChecked){
    		switch (buttonView.getId()) {
    		case R.id.rb_new_order:
    			showFragment(0);
    			break;
    		case R.id.rb_my_order:
    			showFragment(1);
    			break;
    		case R.id.rb_more:
    			showFragment(2);
    			break;
    		default:
    			break;
    		}
    	}
    	
	}
    
    /**
     * Each call builds a new fragment instance, so a tab's earlier state is not kept when the user
     * returns to it.
     */
    void showFragment(int i){
    	
    	switch (i) {
		case 0:
			tv_title.setText("3".equals(StaticData.user.getType())?"接单":"抢单");
			
			fm.beginTransaction().replace(R.id.vp_main, new IndexFragment()).commit();
			break;
		case 1:
			tv_title.setText("我的订单");
			
			fm.beginTransaction().replace(R.id.vp_main, new MyOrderFragment()).commit();
			break;
		case 2:
			tv_title.setText("更多");
			
			fm.beginTransaction().replace(R.id.vp_main, new MoreFragment()).commit();
			break;
		default:
			break;
		}
    }
	
	@Override
	public void onBackPressed() {
		ActUtils.killAll();
		super.onBackPressed();
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
	    	// The user is written back only when present, so closing with no user set stores
	    	// nothing.
	    	if(StaticData.user != null)UserBean.saveToSP(this, StaticData.user);
    }
}
