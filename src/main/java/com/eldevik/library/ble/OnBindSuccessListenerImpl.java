package com.eldevik.library.ble;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.SetUserInfoSync;

/**
 * 绑定WeCoach，通知后台更新用户信息
 * 更新Userinfo
 */
public class OnBindSuccessListenerImpl implements BindWeCoachDevice.OnBindSuccessListener, SetUserInfoSync.SetUserInfoInterface {

    @Override
    public void onBindSuccess(String bindWeCoachMac) {
        // The MAC is committed locally first and marked not uploaded, so SetUserInfoSync builds
        // the request that tells the server.
        UserInfo userInfo = UserInfo.getUserinfo();
        userInfo.setBindMac(bindWeCoachMac);
        userInfo.setIsupload(0);
        userInfo.commit();

        SetUserInfoSync sync = new SetUserInfoSync(this);
        CookieRequest request = sync.getSetUserInfoModel(MyApp.get());
        if (request != null) {
            MyApp.get().getRequestQueue().add(request);
        }
    }

    /**
     * The sync result is ignored, so a failed upload is not retried here.
     */
    @Override
    public void onSetUserInfoFinished(int result, String response) {

    }
}
