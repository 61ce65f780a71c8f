package pro.mitaza.takemeout;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start as its users run it here (README): the stand-in servers on loopback, then
 * SplashActivity under Robolectric, followed to the screen it opens (the login screen on a fresh
 * start; with -Dstart.signin=true, signed in through the Facebook stand-in, the screen after it).
 * Writes a PNG of each screen reached under target/screens and prints the screens. Not a test:
 * it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() {
        AppDriver app = AppDriver.freshProcess();
        File dir = new File("target/screens");
        System.out.println("Stand-in servers on " + app.server.getBaseUrl());
        app.launch();
        shot(app, dir, 1);
        Activity screen = app.runUntilScreenIsNot(app.top().getClass());
        shot(app, dir, 2);
        if (Boolean.getBoolean("start.signin")) {
            app.click(screen, R.id.login_facebook_button);
            app.runUntilScreenIsNot(screen.getClass(), pro.mitaza.takemeout.ui.user.login.FacebookLoginHelperActivity.class,
                    com.facebook.FacebookActivity.class);
            shot(app, dir, 3);
        }
        for (Class<?> reached : app.reached) {
            System.out.println("Screen reached: " + reached.getSimpleName());
        }
    }

    private static void shot(AppDriver app, File dir, int step) {
        File file = app.screenshot(dir, step + "-" + app.top().getClass().getSimpleName());
        System.out.println("Screen " + app.top().getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
