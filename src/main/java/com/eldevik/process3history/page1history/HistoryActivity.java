/*
 * Replaces the library history screen's cursor sync with a single finishOneDownload call.
 */
package com.eldevik.process3history.page1history;

public class HistoryActivity extends com.eldevik.library.history.HistoryActivity {
    @Override
    protected void syncGetCursor() {
        finishOneDownload();
    }
}
