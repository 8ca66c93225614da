package com.eldevik.library.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.eldevik.host.Accounts;
import com.eldevik.host.ServerTest;
import com.eldevik.library.data.UserInfo;
import com.eldevik.syncmodel.GetUserInfoSync;
import com.eldevik.syncmodel.LogoutSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest extends ServerTest {
    private final int[] code = {Integer.MIN_VALUE};

    private int send(com.android.volley.Request<?> request) {
        code[0] = Integer.MIN_VALUE;
        MyApp.get().getRequestQueue().add(request);
        waitUntil(() -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }

    private int getUserInfo() {
        return send(new GetUserInfoSync((c, w) -> code[0] = c).getGetUserInfoModel(MyApp.get()));
    }

    @Test
    public void uploadDownloadAndLogout() {
        server.addAccount("13500003333", "profile1");
        assertEquals(0, Accounts.login("13500003333", "profile1"));
        UserInfo user = UserInfo.getUserinfo();
        SetUserInfoSync upload = new SetUserInfoSync((c, w) -> code[0] = c);
        user.setIsupload(1);
        assertNull(upload.getSetUserInfoModel(MyApp.get()));

        user.setNickname("Lin");
        user.setHeight(168);
        user.setBindMac("AA:BB:CC:DD:EE:FF");
        user.setIsupload(0);
        user.commit();
        assertEquals(0, send(upload.getSetUserInfoModel(MyApp.get())));
        assertEquals("Lin", server.userinfo("13500003333").optString("nickname"));
        assertEquals(1, user.getIsupload());

        // a newer profile on the server comes down into UserInfo
        user.setNickname("old");
        user.setHeight(150);
        MyApp.get().getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE).edit()
                .putInt("userinfo_syn_time", 0).commit();
        assertEquals(0, getUserInfo());
        assertEquals("Lin", user.getNickname());
        assertEquals(168, user.getHeight());
        assertEquals("AA:BB:CC:DD:EE:FF", user.getBindMac());

        assertEquals(0, send(new LogoutSync((c, w) -> code[0] = c).getLogoutModel()));
        assertEquals(2, getUserInfo());
        assertEquals(1, MyApp.get().getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE)
                .getInt("is_session_expired", 0));
    }
}
