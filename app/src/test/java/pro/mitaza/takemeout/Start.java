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
 * start; with -Dstart.signin=true, signed in through the Facebook stand-in, the screen after it:
 * the first-time setup for its new account, or with -Dstart.account=1000101 the main screen as
 * Sophie, who has an account). The phone is in central London, near the stand-in's people.
 * Writes a PNG of each screen reached under target/screens and prints the screens. Not a test:
 * it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() {
        AppDriver app = AppDriver.freshProcess().deviceAt(51.5133, -0.1312);
        String account = System.getProperty("start.account", "");
        File dir = new File("target/screens");
        System.out.println("Stand-in servers on " + app.server.getBaseUrl());
        app.launch();
        shot(app, dir, 1);
        Activity screen = app.runUntilScreenIsNot(app.top().getClass());
        shot(app, dir, 2);
        if (Boolean.getBoolean("start.signin") || !account.isEmpty()) {
            com.facebook.FacebookActivity.setAccount(account.isEmpty() ? null : account);
            app.click(screen, R.id.login_facebook_button);
            app.runUntilScreenIsNot(screen.getClass(), pro.mitaza.takemeout.ui.user.login.FacebookLoginHelperActivity.class,
                    com.facebook.FacebookActivity.class);
            // the screen's content (the deck's cards, the setup's pictures) comes in from the servers
            for (int i = 0; i < 60; i++) {
                app.pump();
            }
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
