/*
 * Empty Application subclass that adds nothing to the platform default.
 */
package com.valsalix.yzsbsjb.uitls;

import android.app.Application;

public class MyApp extends Application {

}
