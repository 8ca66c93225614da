// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the message a share sends.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    /**
     * Typed to images only here; the SDK types it IMediaObject.
     */
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
