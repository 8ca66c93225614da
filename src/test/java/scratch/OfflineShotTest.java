package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;

import com.eldevik.library.offlinemap.OfflineMapActivity;
import com.eldevik.library.offlinemap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineShotTest {
    @Test
    public void shots() {
        OfflineMapActivity a = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.main_expandablelistview);
        list.expandGroup(2);
        list.expandGroup(3);
        shadowOf(Looper.getMainLooper()).idle();
        int f = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        list.performItemClick(list.getChildAt(f), f, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        f = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 1));
        list.performItemClick(list.getChildAt(f), f, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Shot.save(a, "offline1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        f = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 1));
        list.performItemClick(list.getChildAt(f), f, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Shot.save(a, "offline2");
        a.findViewById(R.id.downloaded_list_radiobutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Shot.save(a, "offline3");
    }
}
