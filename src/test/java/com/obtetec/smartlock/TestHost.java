/*
 * Shared helpers in plain Java, so both Java and Kotlin tests can use them. server lazily starts
 * one StubServer for the JVM, waitFor and idle run the main looper without moving its clock, and
 * texts flattens a view tree into the strings it shows.
 */
package com.obtetec.smartlock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * What tests and the start need of the host: running the main looper while the app waits on the
 * stand-ins, and reading what a screen shows.
 */
public class TestHost {

    private static StubServer server;

    /**
     * The stand-in server on 127.0.0.1, started once for the test JVM, with the app pointed at it.
     */
    public static synchronized StubServer server() throws IOException {
        // synchronized together with this check means only one server starts per JVM, however many
        // test classes ask; later calls return the same instance.
        if (server == null) {
            server = new StubServer(0);
            server.start();
            System.setProperty("smartlock.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper until the supplier gives a non-null, non-false value; fails after 10 s.
     */
    public static <T> T waitFor(Supplier<T> until) throws InterruptedException {
        // Each round idles, checks, then sleeps 20 ms so other threads can post to the looper. The
        // clock is never advanced here, so delayed posts do not fire; Screens.waitFor does that.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            T value = until.get();
            // A Boolean supplier reports "not yet" with false; any other non-null value, 0
            // included, ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * The texts, or the hints of empty fields, of the shown views, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Both INVISIBLE and GONE skip the view together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint: an empty EditText with hint "Phone" yields
            // "Phone". With neither text nor hint, nothing is added.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each child's texts come after its parent's, depth first, which gives the layout
                // order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
