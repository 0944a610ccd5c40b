package com.torrara.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.torrara.android.app.views.LoginActivity_;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens run as the system runs them: the top one's window is visible and has the focus, the one
 * below a new screen pauses (so it leaves the event bus) and is destroyed if it finished; and the
 * display's frames, on which scrolls run.
 */
public abstract class SignInTestBase extends AppTestBase {

    /** The screens shown, the top first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> top = screens.peek();
        if (top != null) {
            top.windowFocusChanged(false).pause().stop();
            if (top.get().isFinishing()) {
                screens.pop().destroy();
            }
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // The window manager tells the window it is visible (Robolectric leaves it "not visible",
        // so views such as a town field's suggestions never show) and gives it the focus.
        Object window = screen.get().getWindow().getDecorView().getParent();
        try {
            window.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(window, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen.windowFocusChanged(true);
        screens.push(screen);
        return screen.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return show(type, null);
    }

    /** Shows the screen the app asked the system for next. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + intent);
        }
        return show(type, intent);
    }

    /** Lets the display draw the screen's frames for this long (scrolls run on them). */
    protected static void frames(Activity screen, int millis) {
        View window = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
    }

    /** The login screen with its e-mail form open. */
    protected LoginActivity_ openEmailForm() {
        LoginActivity_ login = open(LoginActivity_.class);
        login.findViewById(R.id.al_open_login_btn).performClick();
        return login;
    }

    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static CharSequence error(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getError();
    }
}
