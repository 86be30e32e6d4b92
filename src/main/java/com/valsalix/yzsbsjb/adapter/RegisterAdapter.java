/*
 * Supplies a spinner with one row per string in an array, each row inflated from item_register and
 * shown in its tv_content view.
 */
package com.valsalix.yzsbsjb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;

public class RegisterAdapter extends BaseAdapter implements SpinnerAdapter {
	Context context;
	LayoutInflater li;
	String[] typeStrings;

	public RegisterAdapter() {
	}

	public RegisterAdapter(Context context) {
		this.context = context;
		li = LayoutInflater.from(context);
	}

	public RegisterAdapter(Context context, String[] types) {
		this(context);
		typeStrings = types;
	}

	/**
	 * Needs the array from the two-argument constructor, since the other constructors leave it
	 * null.
	 */
	@Override
	public int getCount() {
		return typeStrings.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a fresh view on every call, ignoring convertView and parent; BaseAdapter's
	 * getDropDownView calls this too, so dropdown rows look the same.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = li
				.inflate(R.layout.item_register, null);
		TextView tv = (TextView) view
				.findViewById(R.id.tv_content);
		tv.setText(typeStrings[position]);
		return view;
	}

}
