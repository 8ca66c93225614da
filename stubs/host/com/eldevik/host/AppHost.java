package com.eldevik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.eldevik.library.sync.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Android's part for the app inside a Robolectric test: it launches the app from the manifest's
 * launcher, starts each activity the app asks for (a back stack, results handed back to the caller,
 * the lifecycle as Android runs it), lets the main looper and the network run until the app waits,
 * and lets time pass. A TabActivity's embedded activities cannot start on this Robolectric, so the
 * current tab's activity is started on its own with the intent its tab holds, and stands in front
 * of the main screen. With a folder given, it saves a picture of each screen it reaches.
 */
public class AppHost {

    private static final long QUIET_MS = 60;
    private static final long NETWORK_TIMEOUT_MS = 15000;

    /** One activity on the back stack, and the caller waiting for its result. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final Intent intent;
        final int requestCode;
        final Map<String, Entry> tabs = new HashMap<>();
        Entry tab; // the tab in front, for a TabActivity
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Entry caller, Intent intent,
                int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();
    private final File shots;
    private Activity shown;

    /** @param shots folder for a picture of each screen reached, or null for none */
    public AppHost(File shots) {
        this.shots = shots;
        if (shots != null) {
            shots.mkdirs();
        }
    }

    /** Starts the app as the home screen does, from the manifest's launcher, and runs it until it waits. */
    public Activity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        main.setClassName(pkg, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        push(main, null, -1);
        settle();
        return top();
    }

    /** The screen in front: the current tab's activity when the main screen is in front. */
    public Activity top() {
        Entry e = topEntry();
        return e == null ? null : e.activity();
    }

    /** Simple names of the screens that came to the front, in order. */
    public List<String> screens() {
        return screens;
    }

    /** Runs the main looper, the started and finished activities and the network until the app waits. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long networkSince = quietSince;
        while (true) {
            boolean busy = false;
            if (!looper.isIdle()) {
                looper.idle();
                busy = true;
            }
            busy |= handleStarts();
            busy |= handleFinishes();
            busy |= handleTabs();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
                continue;
            }
            if (requestsInFlight() > 0 && now - networkSince < NETWORK_TIMEOUT_MS) {
                quietSince = now;
            } else if (now - quietSince >= QUIET_MS) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets time pass on the app's clock, running what falls due in order. */
    public void pass(Duration time) {
        long left = time.toMillis();
        while (left > 0) {
            long step = Math.min(left, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            left -= step;
            settle();
        }
    }

    /** Runs the app (real time: threads that sleep, the network) until the condition holds. */
    public void until(BooleanSupplier condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in " + timeout + "; in front: " + top());
            }
            settle();
        }
    }

    /** Ends every activity, top first, as when the app's task is removed. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            stop(e);
            for (Entry t : e.tabs.values()) {
                t.controller.destroy();
            }
            e.controller.destroy();
        }
        stack.clear();
    }

    /** The back key on the screen in front. */
    public void back() {
        // onBackPressed is called directly. Android sends the back key through dispatchKeyEvent
        // and onKeyDown/onKeyUp first, and to a showing dialog before the activity beneath it, so
        // overrides of those and dialogs are bypassed here.
        top().onBackPressed();
        settle();
    }

    /** Saves a picture of the screen in front (with a dialog showing over it) as NAME.png. */
    public File shoot(String name) {
        Entry e = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (e == null || shots == null) {
            return null;
        }
        View root = e.activity().getWindow().getDecorView();
        if (root.getWidth() == 0) { // not laid out yet: as its first frame will be
            android.util.DisplayMetrics size = e.activity().getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, size.widthPixels, size.heightPixels);
        }
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (e.tab != null) {
            drawTab(canvas, e.activity(), e.tab.activity());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File(shots, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return file;
    }

    /** The tab's own screen drawn into the main screen's tab content frame. */
    private static void drawTab(Canvas canvas, Activity main, Activity tab) {
        View frame = main.findViewById(android.R.id.tabcontent);
        View content = tab.getWindow().getDecorView();
        if (frame == null || frame.getWidth() == 0 || frame.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        content.measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, frame.getWidth(), frame.getHeight());
        canvas.save();
        canvas.translate(at[0], at[1]);
        canvas.clipRect(0, 0, frame.getWidth(), frame.getHeight());
        content.draw(canvas);
        canvas.restore();
        content.requestLayout();
    }

    /** Records (and pictures) the screen that has just come to the front. */
    private void showTop(boolean evenIfFinishing) {
        Activity now = top();
        if (now instanceof TabActivity && stack.get(stack.size() - 1).tab == null) {
            return; // its tab's activity comes next
        }
        if (now != null && now != shown && (evenIfFinishing || !now.isFinishing())) {
            shown = now;
            String name = now.getClass().getSimpleName();
            screens.add(name);
            shoot(String.format("%02d-%s", screens.size(), name));
        }
    }

    private Entry topEntry() {
        if (stack.isEmpty()) {
            return null;
        }
        Entry e = stack.get(stack.size() - 1);
        return e.tab != null ? e.tab : e;
    }

    private boolean handleStarts() {
        boolean any = false;
        ShadowActivity.IntentForResult started;
        while ((started = nextStarted()) != null) {
            push(started.intent, topEntry(), started.requestCode);
            any = true;
        }
        return any;
    }

    private ShadowActivity.IntentForResult nextStarted() {
        // Starts are polled only from the activity in front. A start asked by an activity further
        // down the stack, or by a TabActivity while its tab's activity is in front, is never
        // carried out here, whereas Android starts it.
        Activity any = top();
        if (any == null) {
            return null;
        }
        ShadowActivity.IntentForResult next = shadowOf(any).getNextStartedActivityForResult();
        if (next != null) {
            shadowOf(any).getNextStartedActivity(); // the same start in Robolectric's other list
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> cls = resolve(intent);
        // An intent that names no activity of this app is only logged, and the screen in front is
        // left resumed. On Android, the other app or the home screen would come up, and this app's
        // activity would be paused and stopped.
        if (cls == null) { // the home screen, another app
            System.out.println("[host] the app leaves for " + intent);
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            pause(below);
        }
        // Every start pushes a new entry. The intent's flags (FLAG_ACTIVITY_CLEAR_TOP,
        // FLAG_ACTIVITY_SINGLE_TOP and the like) and the manifest's launchMode are not read.
        // Android may instead reuse the activity in front, or finish the activities above an
        // existing one.
        Entry e = new Entry(Robolectric.buildActivity(cls, intent).setup(), caller, intent, requestCode);
        stack.add(e);
        if (below != null && !below.activity().isFinishing()) {
            stop(below);
        }
        showTop(true); // its first frame, even if a quick answer has finished it already
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            Intent ours = new Intent(intent).setPackage(pkg);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(ours, 0);
            if (!found.isEmpty()) {
                name = found.get(0).activityInfo.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app starts " + name + ", which is not built", e);
        }
    }

    private boolean handleFinishes() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stop(e);
            for (Entry t : e.tabs.values()) {
                t.controller.destroy();
            }
            e.controller.destroy();
            stack.remove(i);
            if (e.caller != null && e.requestCode >= 0 && !e.caller.activity().isFinishing()) {
                ShadowActivity result = shadowOf(e.activity());
                shadowOf(e.caller.activity()).receiveResult(e.intent, result.getResultCode(),
                        result.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                resume(stack.get(stack.size() - 1));
                showTop(false);
            }
            any = true;
        }
        return any;
    }

    /** Starts or brings forward the current tab's activity of a main screen in front. */
    private boolean handleTabs() {
        if (stack.isEmpty()) {
            return false;
        }
        Entry main = stack.get(stack.size() - 1);
        if (!(main.activity() instanceof TabActivity) || !main.resumed) {
            return false;
        }
        TabHost tabHost = ((TabActivity) main.activity()).getTabHost();
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(tabHost)).getCurrentTabSpec();
        if (spec == null) {
            return false;
        }
        Entry tab = main.tabs.get(spec.getTag());
        if (tab == main.tab && tab != null) {
            return false;
        }
        if (main.tab != null) {
            pause(main.tab);
        }
        if (tab == null) {
            Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
            tab = new Entry(Robolectric.buildActivity(resolve(intent), intent).setup(), main, intent, -1);
            main.tabs.put(spec.getTag(), tab);
        } else {
            resume(tab);
        }
        main.tab = tab;
        showTop(false);
        return true;
    }

    private static void pause(Entry e) {
        if (e.tab != null) {
            pause(e.tab);
        }
        if (e.resumed) {
            e.controller.pause();
            e.resumed = false;
        }
    }

    private static void stop(Entry e) {
        pause(e);
        if (e.tab != null) {
            stop(e.tab);
        }
        if (!e.stopped) {
            e.controller.stop();
            e.stopped = true;
        }
    }

    private static void resume(Entry e) {
        if (e.activity().isFinishing()) {
            return;
        }
        if (e.stopped) {
            e.controller.restart().start();
            e.stopped = false;
        }
        if (!e.resumed) {
            e.controller.resume();
            e.resumed = true;
        }
        if (e.tab != null) {
            resume(e.tab);
        }
    }

    /** Requests the app's queue still has out (sent and not yet delivered). */
    private static int requestsInFlight() {
        MyApp app = MyApp.get();
        if (app == null) {
            return 0;
        }
        final int[] count = {0};
        RequestQueue queue = app.getRequestQueue();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                count[0]++;
                return false; // counts only, cancels nothing
            }
        });
        return count[0];
    }
}
