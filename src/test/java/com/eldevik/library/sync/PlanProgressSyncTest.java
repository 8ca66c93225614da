/*
 * Round-trips one plan progress cursor through the ServerTest server: a download with no account,
 * an upload of a pending cursor, then a download into an emptied table. send queues a Volley
 * request on MyApp's queue and blocks until the callback writes its result code into code[0].
 */
package com.eldevik.library.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.eldevik.host.Accounts;
import com.eldevik.host.ServerTest;
import com.eldevik.library.data.Cursor;
import com.eldevik.syncmodel.GetCursorSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanProgressSyncTest extends ServerTest {
    /**
     * Integer.MIN_VALUE marks no answer yet; a one-element array lets the callback lambdas write
     * it.
     */
    private final int[] code = {Integer.MIN_VALUE};

    private int send(com.android.volley.Request<?> request) {
        code[0] = Integer.MIN_VALUE;
        MyApp.get().getRequestQueue().add(request);
        waitUntil(() -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }

    @Test
    public void progressGoesUpAndComesBackDown() {
        // Before any login the download answers 2.
        assertEquals(2, send(new GetCursorSync((c, w) -> code[0] = c).getGetCursorRequest(MyApp.get())));
        server.addAccount("13400004444", "cursor11");
        assertEquals(0, Accounts.login("13400004444", "cursor11"));
        Cursor cursor = new Cursor();
        cursor.setCursorId(1001);
        cursor.setCursorPlanid(1001);
        cursor.setCursorPlanpackageorder(4);
        cursor.setCursorUpdatetime(1450000000);
        cursor.setCursorIsstart(1);
        // Isupload 0 marks the cursor pending, so the upload picks it up and then sets it to 1.
        cursor.setCursorIsupload(0);
        cursor.insert();
        assertEquals(0, send(new SetCursorSync((c, w) -> code[0] = c).getUploadCursorRequest(MyApp.get())));
        assertEquals(1, Cursor.selectByPlanId(1001).getCursorIsupload());

        Cursor.deleteAllCursors();
        // The stored cursor sync time is set back to 0 so the next download refills the emptied
        // table with the uploaded cursor.
        MyApp.get().getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE).edit()
                .putInt("cursor_syn_time", 0).commit();
        assertEquals(0, send(new GetCursorSync((c, w) -> code[0] = c).getGetCursorRequest(MyApp.get())));
        Cursor back = Cursor.selectByPlanId(1001);
        assertEquals(4, back.getCursorPlanpackageorder());
        assertEquals(1450000000, back.getCursorUpdatetime());
        // The row comes back already marked uploaded, with the plan order and update time that
        // were sent.
        assertEquals(1, back.getCursorIsupload());
    }
}
