/*
 * Inflates the logina layout as this fragment's view and binds the store-name input from it,
 * returning the tree for the host to attach.
 */
package com.valsalix.register;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.valsalix.yzsbsjb.R;

public class LoginBFragment extends Fragment {
	private EditText etStore, etSite, etContacts, etPhone, etPlane, etReferrer;
	private Spinner snHours, snArrive;
	private Button btBusinesspicture;
	private ImageView iv_person;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the root's layout parameters from the XML are not applied here; the
		// fragment manager adds the view to its container.
		View view = inflater.inflate(R.layout.logina, null, false);
		// 初始化控件
		etStore = (EditText) view.findViewById(R.id.etStore);

		return view;
	}
}
