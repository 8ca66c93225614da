/*
 * Robolectric tests of the plan-data importer. The first installs the database, imports one
 * action, one plan and one plan package from JSON strings, and checks each one arrived. It then
 * imports two plan-package actions, the second naming a package that does not exist, and expects
 * the constraint error to leave neither row. The second test checks that both the bike and run
 * versions of getStreamString return the full text from a stream that yields at most eight bytes
 * per read.
 */
package com.eldevik.bikeDataInit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteConstraintException;

import com.eldevik.library.bikeData.Plan;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SqliteBuilderTest {

    @Test
    public void aFailedImportTransactionLeavesNoRows() {
        // Installs the bundled database first so the parse methods have tables to write into.
        SqliteIniter.initWecoachData(RuntimeEnvironment.getApplication());
        // The order action, plan, plan package puts referenced rows in place before the rows that
        // point at them, such as shipPlan 1001 and shipAction 1.
        SqliteBuilder.parseActionJson("{\"Action\":[{\"actionId\":1,\"actionType\":1,\"actionDistance\":0,"
                + "\"actionDuration\":300,\"actionFrequence\":\"80\",\"actionHeat\":20}]}", null);
        SqliteBuilder.parsePlanJson("{\"Plan\":[{\"planId\":1001,\"planIndex\":1,\"planName\":\"健康初级\","
                + "\"planText\":\"\"}]}", null);
        SqliteBuilder.parsePlanPackageJson("{\"PlanPackage\":[{\"planPackageId\":10,\"planPackageOrder\":1,"
                + "\"planPackageTargetfrequence\":80,\"planPackageTargetdistance\":0,\"planPackageDuration\":300,"
                + "\"planPackageHeat\":20,\"shipPlan\":1001,\"planPackageText\":\"\",\"planPackageWeekorder\":1,"
                + "\"planPackageWeektext\":\"\"}]}", null);
        assertEquals("健康初级", Plan.getPlanName(1001));
        assertEquals(1, Plan.selectByPlanIndex(1).size());
        assertEquals(10, PlanPackage.selectByShipPlan(1001).get(0).getPlanPackageId());

        // the second action points at a plan package that does not exist: the foreign key fails
        assertThrows(SQLiteConstraintException.class, () -> SqliteBuilder.parsePlanPackageActionJson(
                "{\"PlanPackageAction\":[{\"planPackageActionId\":1,\"planPackageActionOrder\":1,\"shipAction\":1,"
                        + "\"shipPlanPackage\":10},{\"planPackageActionId\":2,\"planPackageActionOrder\":2,"
                        + "\"shipAction\":1,\"shipPlanPackage\":99}]}", null));
        // The count is zero, not one: the first action, whose package 10 exists, was rolled back
        // together with the failing second one, so the import has to run in one transaction.
        assertEquals(0, PlanPackageAction.selectByShipPlanPackage(10).size());
    }

    /** A stream as a large or compressed asset gives it: each read returns at most 8 bytes. */
    private static InputStream inPieces(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Caps every read at 8 bytes, so a 100-byte request returns 8. A reader that stops
                // after one read, or that assumes full buffers, would give back a truncated
                // string.
                return super.read(b, off, Math.min(len, 8));
            }
        };
    }

    @Test
    public void anAssetReadInPiecesIsReadWhole() {
        String json = "{\"Plan\":[{\"planId\":1001,\"planIndex\":1,\"planName\":\"健康初级\",\"planText\":\"\"}]}";
        // The text holds multi-byte characters that can be split across two 8-byte reads, so
        // equality requires the bytes to be joined before decoding.
        assertEquals(json, SqliteBuilder.getStreamString(inPieces(json)));
        assertEquals(json, com.eldevik.library.runDataInit.SqliteBuilder.getStreamString(inPieces(json)));
    }
}
