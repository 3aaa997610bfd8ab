/*
 * Runs the app by hand rather than checking it. start brings up a StubServer, points the app at
 * it, builds the launcher activity from the package's launch intent, and can log in through the
 * real login screen. Each screen goes through show, which lets pending work finish, prints its
 * texts via TestHost.texts and draws the decor view into a numbered PNG. The server is stopped
 * when start ends.
 */
package com.obtetec.smartlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (not a test; surefire only runs it when asked): does the host's part of starting the
 * app as Android would. It starts the stand-in server on 127.0.0.1 (-Dport, else a free port),
 * Robolectric creates App, then the package's launcher activity is started; the texts it shows are
 * printed and a screenshot is saved as target/screen-1.png. With -Dphone and -Dpassword that
 * account is made on the server and typed into the login screen, and the screen that follows is
 * shown the same way.
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dphone=13800000001 -Dpassword=123456]</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the port system property and falls back to 0 when it is unset.
        StubServer server = new StubServer(Integer.getInteger("port", 0));
        server.start();
        System.setProperty("smartlock.server", server.baseUrl());
        System.out.println("stand-in server: " + server.baseUrl());
        String phone = System.getProperty("phone");
        String password = System.getProperty("password");
        // Without -Dphone no account is added, and only the launch screen is shown below.
        if (phone != null) {
            server.addUser(phone, password, "User " + phone, 1);
        }

        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the activity the manifest marks as launcher; its class is loaded
        // by name, so this code does not depend on which screen that is.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, resume and makes the window visible, as when Android brings
        // the screen to the front.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(screen, 1);

        if (phone != null) {
            ((TextView) screen.findViewById(R.id.login_et_phone)).setText(phone);
            ((TextView) screen.findViewById(R.id.login_et_password)).setText(password);
            screen.findViewById(R.id.login_btn_login).performClick();
            // The login screen's next start is read from its own shadow, and waitFor keeps the
            // looper running until the login reply has come back.
            Intent next = TestHost.waitFor(() -> Shadows.shadowOf(screen).getNextStartedActivity());
            show(Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get(), 2);
        }
        server.stop();
    }

    private static void show(Activity screen, int n) throws Exception {
        // A second for the screen's first requests to the server to come back.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of an idle and a 50 ms sleep give about one second of wall time;
            // idling runs what replies posted without moving the looper clock.
            TestHost.idle();
            Thread.sleep(50);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        for (String text : TestHost.texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with the w360dp-h640dp-xhdpi
        // qualifiers, at 2 pixels per dp, that is at most 720 by 1280. The NATIVE graphics mode is
        // what makes drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project directory under mvn.
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: target/screen-" + n + ".png");
    }
}
