package com.garbevan.guessword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.guessword.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): launches the game under Robolectric from InitActivity, with the
 * stand-in server on loopback, and prints what the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        Constant.ServerLink = server.start();
        System.setProperty("guessword.server", Constant.ServerLink);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(InitActivity.class).setup();
            Intent next = awaitStartedActivity(app);
            Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== " + start.getClass().getSimpleName());
            print(start.getWindow().getDecorView(), "");
            // Only the most recent dialog is printed, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        } finally {
            // Runs whether the test passes or throws.
            server.stop();
        }
    }

    /** Runs the main looper until InitActivity's background task hands over to the next screen. */
    static Intent awaitStartedActivity(Application app) throws InterruptedException {
        // After 10 seconds without a started activity the loop ends and null is returned.
        long deadline = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return next;
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A view with no id gets no id suffix.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Button extends TextView, so buttons with text take this branch and are marked [button]
        // when clickable. Clickable images have no text, so only their id is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText() + (id.isEmpty() ? "" : "  (" + id + ")"));
        else if (view instanceof ImageView && view.isClickable())
            System.out.println(indent + "[button] " + id);
        // Each level adds two spaces, so a text two groups below the decor view is printed with
        // four.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
