/*
 * Subclass of BasePresenter used for AndroidAnnotations wiring. Its factory builds a fresh
 * instance on every call and fills the injected fields from a Context. It also moves
 * sendGpsCoordinates onto BackgroundExecutor. rebind repeats the same wiring for a new Context.
 */
package com.torrara.android.app.presenters;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.torrara.android.api.AuthRestClient_;

import org.androidannotations.api.BackgroundExecutor;

public final class BasePresenter_
    extends BasePresenter
{

    private Context context_;

    private BasePresenter_(Context context) {
        context_ = context;
        init_();
    }

    public static BasePresenter_ getInstance_(Context context) {
        return new BasePresenter_(context);
    }

    private void init_() {
        // "location" is the value of Context.LOCATION_SERVICE.
        mLocationManager = ((LocationManager) context_.getSystemService("location"));
        // Only an Activity context fills mRootActivity; any other context leaves that field
        // unchanged and logs a warning.
        if (context_ instanceof Activity) {
            mRootActivity = ((Activity) context_);
        } else {
            Log.w("BasePresenter_", ("Due to Context class "+ context_.getClass().getSimpleName()) +", the @RootContext Activity won't be populated");
        }
        mRest = AuthRestClient_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void sendGpsCoordinates(final String method) {
        // The empty id, zero delay and empty serial make the task run as soon as the executor
        // takes it, with no serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    BasePresenter_.super.sendGpsCoordinates(method);
                } catch (Throwable e) {
                    // Any Throwable from the work is handed to the default uncaught exception
                    // handler instead of being lost on the pool thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
