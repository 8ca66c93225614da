// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): an image to share.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Keeps the Bitmap itself; the real SDK's constructor compresses it into imageData bytes.
 */
public class WXImageObject {
    public final Bitmap image;

    public WXImageObject(Bitmap image) {
        this.image = image;
    }
}
