// Stand-in for AnySDK's PluginWrapper (see README): each call logs its own name, tag "PluginWrapper".
package com.anysdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class PluginWrapper {

    private static void log(String name) {
        Log.i("PluginWrapper", name);
    }

    /**
     * Arguments are all ignored here, where AnySDK's PluginWrapper passes these calls on to its
     * plugins.
     */
    public static void init(Context context) { log("init"); }
    public static void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult"); }
    public static void onBackPressed() { log("onBackPressed"); }
    public static void onConfigurationChanged(Configuration newConfig) { log("onConfigurationChanged"); }
    public static void onDestroy() { log("onDestroy"); }
    public static void onNewIntent(Intent intent) { log("onNewIntent"); }
    public static void onPause() { log("onPause"); }
    public static void onRestart() { log("onRestart"); }
    public static void onRestoreInstanceState(Bundle savedInstanceState) { log("onRestoreInstanceState"); }
    public static void onResume() { log("onResume"); }
    public static void onSaveInstanceState(Bundle outState) { log("onSaveInstanceState"); }
    public static void onStart() { log("onStart"); }
    public static void onStop() { log("onStop"); }
}
