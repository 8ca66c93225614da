package com.eldevik.library.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.ride.RideHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A saved ride comes back to a phone that has neither its record nor its file (history). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RideSyncTest {
    private static final int START = 1700000000;
    private RideHost host;
    private final int[] result = new int[2];

    @Before
    public void setUp() throws Exception {
        host = new RideHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void syncRecords() {
        result[0] = Integer.MIN_VALUE;
        MyApp.get().getRequestQueue().add(new RecordSync((code, warnInfo) -> result[0] = code)
                .getSyncRecordPackageRequest(MyApp.get()));
        RideHost.waitUntil(() -> result[0] != Integer.MIN_VALUE);
    }

    @Test
    public void recordsAndFilesGoUpAndComeBackDown() throws Exception {
        RideHost.writeRide(START);
        syncRecords();
        new OssUploadSync(MyApp.get(), new OssUploadSync.OssUploadInterface() {
            public void onAsyncUploadSuccess(int id) {
                result[1] = id;
            }

            public void onAsyncUploadFailure(int id) {
                result[1] = -id;
            }
        }).asyncUpload(MyApp.get(), START, FileUtils.readFile("" + START, MyApp.get()));
        RideHost.waitUntil(() -> result[1] != 0);
        assertEquals(1, RecordPackage.selectByRecordPackageId(START).getRecordPackageIsossupload());
        result[1] = 0;

        // another phone: no record, no file, never synced
        RecordPackage.deleteAllRecordPackages();
        FileUtils.deleteAllFiles(MyApp.get());
        MyApp.get().getSharedPreferences("SyncTimePref", 0).edit().clear().commit();
        syncRecords();
        assertEquals(0, result[0]);
        RecordPackage record = RecordPackage.selectByRecordPackageId(START);
        assertEquals(2100, record.getRecordPackageDistance());
        assertEquals(1, record.getRecordPackageIsupload());
        assertEquals(1, record.getRecordPackageIsossupload());
        assertNull(FileUtils.readFile("" + START, MyApp.get()));
        new OssDownloadSync(MyApp.get(), new OssDownloadSync.OssDownloadInterface() {
            public void onAsyncDownloadSuccess(int id) {
                result[1] = id;
            }

            public void onAsyncDownloadFailure(int id) {
                result[1] = -id;
            }
        }).asyncDownload(MyApp.get(), START);
        RideHost.waitUntil(() -> result[1] != 0);
        assertEquals(START, result[1]);
        assertEquals(2100, new FinishActivityModel("" + START, MyApp.get()).getTotalDistance(), 0);
    }
}
