/*
 * Subclass of AuthRestClient that fills in its dependencies and moves four callbacks onto the main
 * thread. getInstance_ lazily builds one shared instance and runs init_ on it. init_ sets
 * mPreferences, app and bus before calling afterInject, so those fields are ready when afterInject
 * runs. Each overridden method posts a Runnable to a main-looper Handler, and that Runnable calls
 * the superclass version. A caller on any thread therefore returns at once, and the real work runs
 * later on the UI thread.
 */
package com.torrara.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrara.android.app.TorraraApplication_;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.storage.Preferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthRestClient_ extends AuthRestClient {

    private static AuthRestClient_ instance_;
    private Context context_;

    private AuthRestClient_(Context context) {
        context_ = context;
    }

    /**
     * The handler is bound to the main looper, so every posted Runnable runs on the UI thread,
     * whichever thread called.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static AuthRestClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // Swaps out the current view-change notifier while the instance is built, then puts
            // the previous one back after init_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's context, so the shared
            // instance does not hold on to an activity.
            instance_ = new AuthRestClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPreferences = new Preferences_(context_);
        app = TorraraApplication_.getInstance();
        bus = OttoBus_.getInstance_(context_);
        afterInject();
    }

    @Override
    public void postLogOut() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AuthRestClient_.super.postLogOut();
            }

        }
        );
    }

    @Override
    public void showToastNetworkFailed() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AuthRestClient_.super.showToastNetworkFailed();
            }

        }
        );
    }

    @Override
    public void toastProfileBanned() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AuthRestClient_.super.toastProfileBanned();
            }

        }
        );
    }

    @Override
    public void sendNoConnectionEvent() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AuthRestClient_.super.sendNoConnectionEvent();
            }

        }
        );
    }

}
