/*
 * Builds a GuessWhoPresenter bound to a Context, filling in the location manager, root activity
 * and REST client, and runs each background-marked method as a task on the BackgroundExecutor.
 * Each override wraps the parent call in a task, so callers return at once. Any Throwable from the
 * task is handed to the default uncaught exception handler rather than lost. rebind points the
 * same instance at a new Context and repeats the field setup.
 */
package com.torrara.android.app.presenters;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.torrara.android.api.AuthRestClient_;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.app.models.GameProfile;

import org.androidannotations.api.BackgroundExecutor;

public final class GuessWhoPresenter_ extends GuessWhoPresenter {
  private Context context_;

  /**
   * The constructor is private, so instances come only from getInstance_, which returns a new
   * object on every call.
   */
  private GuessWhoPresenter_(Context context) {
    context_ = context;
    init_();
  }

  public static GuessWhoPresenter_ getInstance_(Context context) {
    return new GuessWhoPresenter_(context);
  }

  private void init_() {
    mLocationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
    // mRootActivity is filled only when the Context is an Activity; otherwise it keeps its earlier
    // value (null on first setup) and a warning is logged.
    if (context_ instanceof Activity) {
      mRootActivity = ((Activity) context_);
    } else {
      Log.w("GuessWhoPresenter_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
    }
    mRest = AuthRestClient_.getInstance_(context_);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  public void sendGpsCoordinates(final String event) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          GuessWhoPresenter_.super.sendGpsCoordinates(event);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void postChoice(final GuessWhoResponse currentGame, final GameProfile chosenProfile) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          GuessWhoPresenter_.super.postChoice(currentGame, chosenProfile);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void postSkipGame(final GuessWhoResponse currentGame) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          GuessWhoPresenter_.super.postSkipGame(currentGame);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
