// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): WeChat itself is stood in for here. It is
// "installed", keeps the last request it was sent (lastReq, lastAppId) and answers a share the way
// WeChat does: by starting the app's <package>.wxapi.WXEntryActivity with the response, which
// handleIntent hands to the activity's IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static final String EXTRA_ERRCODE = "wx_resp_errcode";
    private static final String EXTRA_TRANSACTION = "wx_resp_transaction";
    public static BaseReq lastReq;
    public static String lastAppId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true here; the SDK returns false when registration fails.
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // True even where WeChat is absent.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                lastAppId = appId;
                String pkg = context.getPackageName();
                // Replies at once with ERR_OK; real WeChat replies after the user acts, possibly
                // with an error or cancel code.
                Intent answer = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERRCODE, BaseResp.ERR_OK)
                        .putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TRANSACTION)) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ERR_OK);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
