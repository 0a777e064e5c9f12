// Stand-in for the WeChat SDK's WXMediaMessage (see README): the media object of a request.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
