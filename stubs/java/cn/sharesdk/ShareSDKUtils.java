// Stand-in for ShareSDK's ShareSDKUtils (see README): nothing to prepare without the SDK.
package cn.sharesdk;

public class ShareSDKUtils {

    public static void prepare() {
    }
}
