// Stand-in for the WeChat SDK's WXAppExtendObject (see README): app data that WeChat hands back.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
