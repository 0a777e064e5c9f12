// Stand-in for ShareSDK's WechatHandlerActivity (see README): reads WeChat's request from the
// Intent extras below, hands it to the subclass, then finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    /** The request's kind: "get" or "show". */
    public static final String EXTRA_REQUEST = "wx_request";
    /** The extInfo of the request's app-extend object; absent when it carries none. */
    public static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = new WXMediaMessage();
        String extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
        if (extInfo != null) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = extInfo;
            msg.mediaObject = obj;
        }
        String request = getIntent().getStringExtra(EXTRA_REQUEST);
        if ("get".equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if ("show".equals(request)) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
