/*
 * Shows the about screen from the aboutus layout. Its only behaviour is that tapping the rlReturne
 * bar finishes the activity, returning to the screen beneath it.
 */
package com.valsalix.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valsalix.yzsbsjb.R;

public class SetAboutus extends Activity {
	
	private RelativeLayout rlReturne;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		
		rlReturne=(RelativeLayout) findViewById(R.id.rlReturne);
		rlReturne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetAboutus.this.finish();
			}
		});
	}

}
