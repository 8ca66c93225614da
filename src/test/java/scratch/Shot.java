package scratch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

public class Shot {
    public static void save(View root, String name) {
        try {
            root = root.getRootView();
            int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xffffffff);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream("/tmp/x/" + name + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public static void save(Activity a, String name) { save(a.getWindow().getDecorView(), name); }
}
