/*
 * Shares a bitmap to Weibo when the Weibo app is installed. It registers the app key, wraps the
 * screen bitmap in an ImageObject inside a multi-message, and sends that request through the given
 * activity. The context is used only to create the API. When Weibo is missing, a toast is shown on
 * the activity instead.
 */
package com.eldevik.shareutil.weiboshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class weiboshareutil {

    public static void shareToWeibo(Context context, Activity activity, Bitmap screen, String APP_Key){
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_Key);
        if (mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerApp();						// 将应用注册到微博客户端
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();					// 初始化微博的分享消息
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(screen);
            weiboMessage.imageObject = imageObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction id of the request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            mWeiboShareAPI.sendRequest(activity, request);
        }else {
            Toast.makeText(activity, "\u03a2\ufffd\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\u05f0", Toast.LENGTH_SHORT).show();}
    }
}
