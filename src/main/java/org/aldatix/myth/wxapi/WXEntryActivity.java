/*
 * Reacts to WeChat requests delivered through the ShareSDK handler base class: a get-message
 * request relaunches this app, and a show-message request carrying app-extension data shows its
 * extra info as a toast.
 */
package org.aldatix.myth.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        System.out.println("------weixin-------- 01");
        // Starts the package's own launch intent, so the app opens at its launcher screen.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        System.out.println("------weixin-------- 02");
        // A null message, missing media, or any other media type is ignored without feedback.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            System.out.println("------weixin-------- 03");
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
