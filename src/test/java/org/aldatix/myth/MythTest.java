/*
 * Tests drive the Myth activity through Robolectric and check only what it leaves behind: the view
 * tree under android.R.id.content, the intents it starts, and the log lines written by its native
 * side and by PluginWrapper. Each test builds a fresh activity. Delays such as the splash are
 * advanced on the paused main looper instead of waited out. The exception is NativeLog.await,
 * which polls for lines that may be logged from another thread.
 */
package org.aldatix.myth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MythTest {

    /**
     * The content view's second child holds the splash and any web page; its first child is the
     * game's surface view, as the first test checks. The cast fails if the tree changes shape.
     */
    private static LinearLayout webLayout(Myth myth) {
        return (LinearLayout) ((ViewGroup) myth.findViewById(android.R.id.content)).getChildAt(1);
    }

    /**
     * Matching is by prefix, in log order, so "androidEnter" picks up both the background and the
     * foreground lines.
     */
    private static List<String> natives(String name) {
        return NativeLog.lines("cocos2dcpp").stream().filter(line -> line.startsWith(name)).toList();
    }

    @Test
    public void launchHandsDeviceInfoToNativeShowsGameAndSplashForTwoSeconds() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The '&' in the id is there on purpose: the fields are joined with '&' and the whole
        // string is then URL-encoded, so "8601&7" reaches native as "8601%267…" with no escaping
        // of its own.
        shadowOf(phone).setDeviceId("8601&7");
        Myth myth = Robolectric.buildActivity(Myth.class).setup().get();

        String info = "8601&7&null&" + Build.VERSION.RELEASE + "&" + Build.MODEL;
        assertEquals(URLEncoder.encode(info, "utf-8"), NativeLog.await("getDeviceInfo "));
        // The awaited prefix already ends in a space, so the leading space of the result means the
        // logged line has a second space before the raw, unencoded id.
        assertEquals(" 8601&7", NativeLog.await("getSuperiorShareSign "));
        ViewGroup content = myth.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(1, webLayout(myth).getChildCount());
        // After 1800 ms the splash is still shown; 200 ms more, 2000 in all, removes it, so the
        // delay lies in (1800, 2000] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(1, webLayout(myth).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, webLayout(myth).getChildCount());
    }

    @Test
    public void relaunchBroughtToFrontFinishesWithoutSetUp() {
        Intent relaunch = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create() runs, so a relaunch is expected to finish inside onCreate before any
        // native or plugin setup: neither device info nor PluginWrapper.init gets logged.
        Myth myth = Robolectric.buildActivity(Myth.class, relaunch).create().get();

        assertTrue(myth.isFinishing());
        assertTrue(natives("getDeviceInfo").isEmpty());
        assertTrue(NativeLog.lines("PluginWrapper").isEmpty());
    }

    @Test
    public void onlyFirstBackDownReachesNativeExit() {
        Myth myth = Robolectric.buildActivity(Myth.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(myth.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // changeTimeRepeat with repeat count 1 turns this into an auto-repeat of a held key, which
        // must return false and must not call native exit again.
        assertFalse(myth.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1)));
        assertFalse(myth.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(List.of("androidUcExitGame"), natives("androidUcExitGame"));
    }

    @Test
    public void stopWithNoForegroundProcessEntersBackgroundAndReturnEntersForegroundOnce() {
        ActivityController<Myth> controller = Robolectric.buildActivity(Myth.class).setup();
        // With Robolectric's default process list this round trip logs no enter lines at all.
        controller.pause().stop().restart().start().resume();
        assertTrue(natives("androidEnter").isEmpty());

        ActivityManager manager = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the next stop count as leaving the app, so background and
        // then foreground are each logged exactly once, in that order.
        shadowOf(manager).setProcesses(List.of());
        controller.pause().stop().restart().start().resume();
        assertEquals(List.of("androidEnterBackground", "androidEnterForeground"), natives("androidEnter"));
    }

    @Test
    public void lifecycleCallsReachPluginWrapper() {
        ActivityController<Myth> controller = Robolectric.buildActivity(Myth.class).setup();
        Myth myth = controller.get();
        Bundle state = new Bundle();
        Configuration turned = new Configuration(myth.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // saveInstanceState sits between pause and stop, and restoreInstanceState between start
        // and resume, which is Android's own order.
        controller.pause().saveInstanceState(state).stop().restart().start().restoreInstanceState(state).resume();
        controller.newIntent(new Intent()).configurationChange(turned);
        // The controller has no step for these two, so they are called on the activity directly.
        myth.onActivityResult(1, Myth.RESULT_OK, new Intent());
        myth.onBackPressed();
        controller.pause().stop().destroy();

        // Set.copyOf drops duplicates and order, so this checks only that every forwarded callback
        // reached PluginWrapper at least once.
        assertEquals(Set.of("init", "onStart", "onResume", "onPause", "onSaveInstanceState", "onStop", "onRestart",
                "onRestoreInstanceState", "onNewIntent", "onConfigurationChanged", "onActivityResult", "onBackPressed",
                "onDestroy"), Set.copyOf(NativeLog.lines("PluginWrapper")));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp")
    public void webPageOpensBelowTopMarginLoadsAndIsRemoved() {
        Myth myth = Robolectric.buildActivity(Myth.class).setup().get();
        LinearLayout layout = webLayout(myth);

        myth.openAndroidView(0);
        // openAndroidView is expected to add the web view as the layout's last child.
        WebView web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(66, ((LinearLayout.LayoutParams) web.getLayoutParams()).topMargin);
        myth.updateURL("https://example.org/notice");
        assertEquals("https://example.org/notice", shadowOf(web).getLastLoadedUrl());
        myth.removeWebView();
        // Removal detaches the view from its parent; it does not just hide it.
        assertNull(web.getParent());
    }

    @Test
    public void downloadLinkOpensAViewIntent() {
        Myth myth = Robolectric.buildActivity(Myth.class).setup().get();

        myth.openDownLoadURL("https://example.org/myth.apk");
        Intent started = shadowOf(myth).getNextStartedActivity();
        // The link is not loaded inside the app; it is handed to another activity as an
        // ACTION_VIEW intent with the URL as its data.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/myth.apk"), started.getData());
    }
}
