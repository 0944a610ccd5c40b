/*
 * Subclass of SubscriptionPresenter that wires the presenter's dependencies from a Context and
 * moves each @Background method onto BackgroundExecutor. getInstance_ builds a fresh object whose
 * constructor calls init_, which fills the location manager, root activity, REST client and cache.
 * rebind swaps the Context and runs init_ again. Each overridden method queues a task that calls
 * the superclass body, so the real work runs off the caller's thread and any Throwable is handed
 * to the default uncaught-exception handler.
 */
package com.torrara.android.app.presenters;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.torrara.android.api.AuthRestClient_;
import com.torrara.android.storage.CacheManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class SubscriptionPresenter_
    extends SubscriptionPresenter
{

    private Context context_;

    private SubscriptionPresenter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call; nothing is cached here.
     */
    public static SubscriptionPresenter_ getInstance_(Context context) {
        return new SubscriptionPresenter_(context);
    }

    private void init_() {
        mLocationManager = ((LocationManager) context_.getSystemService("location"));
        // The root activity is only set when the Context is an Activity; for other Contexts it is
        // left unchanged and a warning is logged.
        if (context_ instanceof Activity) {
            mRootActivity = ((Activity) context_);
        } else {
            Log.w("SubscriptionPresenter_", (("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext Activity won't be populated"));
        }
        mRest = AuthRestClient_.getInstance_(context_);
        mCache = CacheManager_.getInstance_(context_);
    }

    /**
     * Re-runs init_ against the new Context, replacing every dependency set there.
     */
    public void rebind(Context context) {
        context_ = context;

        init_();
    }

    @Override
    public void sendGpsCoordinates(final String method) {
        // Zero delay, so the task is queued to run as soon as the executor allows while the call
        // returns at once to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    SubscriptionPresenter_.super.sendGpsCoordinates(method);
                } catch (Throwable e) {
                    // Errors from the background body cannot reach the caller, so they are passed
                    // to the thread's default uncaught-exception handler instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendVIPSubscriptionPurchase(final String purchaseData, final String dataSignature, final String sku) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    SubscriptionPresenter_.super.sendVIPSubscriptionPurchase(purchaseData, dataSignature, sku);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
    
    @Override
    public void sendCancelVIPSubscription() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    SubscriptionPresenter_.super.sendCancelVIPSubscription();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
