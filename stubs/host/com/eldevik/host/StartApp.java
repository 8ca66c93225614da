package com.eldevik.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start command (README, "Start"): starts the replacement server, launches the app from its
 * launcher with AppHost doing Android's part only, lets it run until no new screen comes to the
 * front for a while, and leaves a picture of each screen it reached in screens/.
 * Not a test: surefire's default names leave it out of the suite; `-Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static final File SCREENS = new File("screens");

    @Test
    public void start() throws Exception {
        File[] old = SCREENS.listFiles((dir, name) -> name.endsWith(".png"));
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = new AppHost(SCREENS);
            host.launch();
            int seen;
            do {
                seen = host.screens().size();
                host.pass(Duration.ofSeconds(5));
            } while (host.screens().size() > seen);
            System.out.println("Screens reached: " + host.screens() + "; pictures in "
                    + SCREENS.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
