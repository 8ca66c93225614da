/*
 * Shares a bitmap to WeChat as an image message with a title and a thumbnail. It shows a toast
 * instead when WeChat is not installed. The screen bitmap is first downsampled when its PNG form
 * exceeds 600000 bytes. flag is used as the request scene and also decides the thumbnail source:
 * flag 0 uses the screen, any other value uses the icon.
 */
package com.eldevik.shareutil.wechatshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * wechat share
 */
public class WeChatShareUtil {

    public static void shareToWeixin(Context context, String APP_ID, Bitmap screen, Bitmap icon, int flag) {
        //微信分享图片,推到会话或朋友圈|flag=SendMessageToWX.Req.WXSceneTimeline(朋友圈)或者SendMessageToWX.Req.WXSceneSession(好友会话)
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
        wxApi.registerApp(APP_ID);

        //检查是否安装有微信
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "Wechat has not been installed", Toast.LENGTH_SHORT).show();
        } else {
            byte[] bmpData = bmpToByteArray(screen);
            // For example, a 1500000-byte PNG gives rate 2.5 and inSampleSize 3, and the decoder
            // may round that down to a power of two.
            if (bmpData.length > 6 * (100000)) {
                float rate = (float) bmpData.length / (6 * (100000));
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = (int) rate + 1;
                screen = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length, opt);
            }
            WXImageObject imgObj = new WXImageObject(screen);
            WXMediaMessage msg = new WXMediaMessage();
            msg.title="WeCoach智能私教";

            msg.mediaObject = imgObj;
            //设置缩略图
            if (flag == 0) {
                bmpData = bmpToByteArray(screen);
                // For example, a 90000-byte PNG gives rate 3.0 and inSampleSize 4; here the
                // downsampled screen itself becomes the thumbnail, without being scaled to
                // 120x120.
                if (bmpData.length > 30000) {
                    float rate = (float) bmpData.length / 30000;
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = (int) rate + 1;
                    screen = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length, opt);
                    msg.thumbData = bmpToByteArray(screen);
                }else{
                    // Small enough screens are scaled to 120x120 pixels, ignoring their aspect
                    // ratio.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(screen, 120, 120, true);
                    msg.thumbData = bmpToByteArray(thumbBmp);
                }
            }else{
                Bitmap thumbBmp = Bitmap.createScaledBitmap(icon, 120, 120, true);
                msg.thumbData = bmpToByteArray(thumbBmp);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds keeps transaction ids apart for requests made in
            // different milliseconds.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            req.scene = flag;
            wxApi.sendReq(req);
        }
    }

    //bitmap到byt数组的转换
    private static byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect, and byte size depends only
        // on the image content.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
}
