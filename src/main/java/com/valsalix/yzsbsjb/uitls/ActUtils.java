/*
 * Keeps a static registry of activities so that one or all of them can be finished from anywhere.
 * An activity must be added with addAct before killAct or killAll can finish it.
 */
package com.valsalix.yzsbsjb.uitls;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActUtils {

    /**
     * Null while empty: addAct creates it on first use, and it is reset to null after the last
     * removal or after killAll.
     */
    private static List<Activity> list;

    public static void addAct(Activity act) {
        if (list == null) {
            list = new ArrayList<Activity>();
        }
        list.add(act);
    }

    public static void killAct(Activity act) {
        if (list != null && list.contains(act)) {
            list.remove(act);
            act.finish();
            if (list.size() == 0) {
                list = null;
            }
        }
    }

    public static void killAll() {
        if (list == null) {
            return;
        }else{
        	for(Activity act : list){
        		act.finish();
        	}
        	list.clear();
        	list = null;
        }
    }
}
