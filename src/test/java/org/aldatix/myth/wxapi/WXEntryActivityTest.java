/*
 * Starts WXEntryActivity with the intent extras that its WechatHandlerActivity base turns into a
 * WeChat request. It checks that a show request toasts the extInfo of an app-extend object and
 * nothing else, and that a get request starts the game's launch activity.
 */
package org.aldatix.myth.wxapi;

import static cn.sharesdk.wechat.utils.WechatHandlerActivity.EXTRA_EXT_INFO;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.EXTRA_REQUEST;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXMediaMessage;

import org.aldatix.myth.Myth;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void showRequestToastsOnlyAnAppExtendObjectsInfo() {
        Intent show = new Intent().putExtra(EXTRA_REQUEST, "show").putExtra(EXTRA_EXT_INFO, "room=7");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
        // The extInfo "room=7" is wrapped in a WXAppExtendObject and shown in the toast unchanged.
        assertEquals("room=7", ShadowToast.getTextOfLatestToast());

        WXMediaMessage other = new WXMediaMessage();
        other.mediaObject = new WXMediaMessage.IMediaObject() { };
        activity.onShowMessageFromWXReq(other);
        // A media object of any other kind shows no toast, so the count stays at the one from the
        // show request.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void getRequestStartsTheLaunchActivity() {
        Intent get = new Intent().putExtra(EXTRA_REQUEST, "get");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();

        // Only the class of the started activity is checked, not its extras or flags.
        assertEquals(Myth.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
