/*
 * Shows a share dialog anchored at the bottom of the screen, built from the dialog_share layout.
 * Cancel dismisses it and calls the callback. Two image buttons send the screen bitmap through
 * WeChatShareUtil, one to the timeline scene and one to the session scene. Both buttons pass
 * through isTimeStampRight, which shares one timestamp between them, so a tap on either button
 * blocks the other for a second. dialogIsShowing reports whether the latest dialog built is on
 * screen.
 */
package com.eldevik.shareutil.sharedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.eldevik.shareutil.R;
import com.eldevik.shareutil.wechatshare.WeChatShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class shareDialogUtil {
    private AlertDialog aAlertDialog;
    long timeStamp;//用于限定点击频率--微信
    shareDialogUtilInterface mCallback;

    public shareDialogUtil(shareDialogUtilInterface callback){
        // Starting at -1 lets the first tap pass, since the current time minus -1 is far above
        // 1000.
        this.timeStamp=-1;
        this.mCallback = callback;
    }

    public interface shareDialogUtilInterface{
        void onshareDialogUtilCancel();
    }

    public boolean dialogIsShowing(){
        if (this.aAlertDialog==null||!this.aAlertDialog.isShowing()) {
            return false;
        } else {
            return true;
        }
    }

    public void showShareDialog(final Context context, final Activity activity, final String APP_ID, final String APP_Key, final Bitmap screen, final Bitmap icon){
        LayoutInflater inflater = LayoutInflater.from(context);
        final View shareView = inflater.inflate(R.layout.dialog_share, null);
        shareView.setBackgroundColor(0xFFFFFFFF);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Button Cancel = shareView.findViewById(R.id.ButtonCancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // aAlertDialog is assigned before show(), so it is set by the time the button can
                // be tapped.
                aAlertDialog.dismiss();
                mCallback.onshareDialogUtilCancel();
            }
        });

        /*
        *微信朋友圈分享
        */
        ImageButton wechat_moments = shareView.findViewById(R.id.wechat_moments);
        wechat_moments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTimeStampRight()) {
                    WeChatShareUtil.shareToWeixin(context, APP_ID, screen, icon, SendMessageToWX.Req.WXSceneTimeline);
                }
            }
        });
        /*
        *微信好友分享
        */
        ImageButton wechat = shareView.findViewById(R.id.wechat);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTimeStampRight()) {
                    WeChatShareUtil.shareToWeixin(context, APP_ID, screen, icon, SendMessageToWX.Req.WXSceneSession);
                }
            }
        });


        builder.setView(shareView);
        // Because the dialog cannot be cancelled, the back key does not close it; the Cancel
        // button is the path that dismisses it and calls the callback.
        aAlertDialog = builder.setCancelable(false).create();
        aAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
        aAlertDialog.show();
    }

    boolean isTimeStampRight(){
        long nowTimeStamp = System.currentTimeMillis();
        // For example, a tap at 5000 ms passes, a tap at 5600 ms is rejected and leaves the stamp
        // at 5000, and a tap at 6000 ms passes again.
        if (nowTimeStamp-timeStamp>=1000){//只有两次点击时间间隔超过一秒才被认为是合法的
            timeStamp = nowTimeStamp;
            return true;
        } else{
            return false;
        }
    }
}
