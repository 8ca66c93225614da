/*
 * Checks that SetUserInfoSync builds no upload model when the stored profile is already marked
 * uploaded.
 */
package com.eldevik.library.sync;

import static org.junit.Assert.assertNull;

import com.eldevik.library.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule under the profile upload. The download, the upload of a pending profile, logout and
 * errno 2 run through the screens that use them (MainActivityTest, SettingActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest {

    @Test
    public void aProfileAlreadyUploadedIsNotSentAgain() {
        // Isupload 1 on the shared profile is the only setup; the callback is empty because
        // nothing is sent.
        UserInfo.getUserinfo().setIsupload(1);
        assertNull(new SetUserInfoSync((c, w) -> { }).getSetUserInfoModel(MyApp.get()));
    }
}
