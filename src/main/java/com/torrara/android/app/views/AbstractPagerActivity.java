/*
 * Base for the app's two-page pager screens: it checks the login session, keeps the top bar and
 * pager in step, and reacts to push and connectivity broadcasts. onResume checks the session and
 * registers a local receiver for new-game and new-message pushes plus a system connectivity
 * receiver, and onPause unregisters both, so they only fire while the screen is in the foreground.
 * Subclasses supply the page fragments, the top bar and the top popover container.
 * buildPagerAdapter must run before page navigation works, because navigate only moves a pager
 * that already has an adapter.
 */
package com.torrara.android.app.views;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.presenters.MainPresenter;
import com.torrara.android.events.GamesCountChangeEvent;
import com.torrara.android.events.NavigateEvent;
import com.torrara.android.events.NoNetworkConnectionEvent;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.PhotosCheckEvent;
import com.torrara.android.events.RefreshContactListEvent;
import com.torrara.android.gcm.GcmIntentService;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.BaseTopBar;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.torrara.android.widget.popovers.PopoverVipPurchaseSuccessful_;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class AbstractPagerActivity extends AbstractBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Dialog shown by onNoNetworkConnection; it stays null until the first such event. The
     * connectivity receiver and the dialog's settings button both cancel it.
     */
    private AlertDialog mNoConnectionDialog;

    @ViewById
    ViewPager viewPager;

    @Bean
    MainPresenter mPresenter;

    @Override
    protected void onResume() {
        super.onResume();
        // checkLogin may finish the activity when no auth cookie is stored; the receivers are
        // still registered so that onPause can unregister them.
        checkLogin();
        // Local to the app, so no other app can send them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.torrara.android.GCM_NEW_GAME"));
        // Both actions go to the same receiver, which tells them apart by the GCM_TYPE extra
        // rather than by the action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.torrara.android.GCM_NEW_MESSAGE"));
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterReceiver(connectivityChangeReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a notification tap that arrives while this activity already exists, using the
        // new intent instead of the one that first started it.
        handleNotificationIntent(intent);
    }

    /**
     * A null intent means the one that started the activity; buildPagerAdapter calls it that way.
     */
    public void handleNotificationIntent(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        }

        if (intent.hasExtra("GCM_TYPE")) {
            String type = intent.getStringExtra("GCM_TYPE");

            if ( type != null && type.equals("NEW_MESSAGE") ) {
                // Only MainActivity_ hosts the chat page, so any other subclass opens MainActivity
                // instead of changing pages.
                if ( getClass().equals(MainActivity_.class) ) {
                    navigate(new NavigateEvent(NavigateEvent.CHAT_PAGER_POS));
                } else {
                    startActivity(new Intent(this, MainActivity_.class));
                }
            }
            // The extra is removed from the stored intent so that a later call with null does not
            // repeat the navigation.
            getIntent().removeExtra("GCM_TYPE");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: the top popover, then the main popover, then a jump back to
        // the first page; only when none of them acts does the default back run.
        if (getTopPopoverContainer() != null && getTopPopoverContainer().hide()) {
            return;
        }
        if (getPopoverContainer().hide()) {
            return;
        }

        if (goToFirstPage()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * A session counts as active only while the stored auth cookie string is non-empty.
     */
    boolean noActiveSession() {
        return mPreferences.authCookieValue().get().isEmpty();
    }

    void checkLogin() {
        if (noActiveSession()) {
            startLoginActivity();
            // Finishing keeps the user from coming back to this screen without logging in.
            finish();
        }
    }

    /**
     * Run again after connectivity returns, so the profile and the "launch" location report are
     * sent only when a session exists.
     */
    void checkLoginAndInit() {
        if (noActiveSession() == false) {
            mPresenter.fetchMyProfile();
            mPresenter.sendGpsCoordinates("launch");
        }
    }

    @UiThread
    public void buildPagerAdapter() {
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(AbstractPagerActivity.this);
        // The pending notification intent is handled only after the adapter is set, so navigate
        // can move the pager.
        handleNotificationIntent(null);
        mPresenter.registerForGcm();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Resyncs the top bar indicator to the current page whenever window focus changes.
        getTopBar().initIndicator(viewPager.getCurrentItem());
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("NEW_GAME".equals(intent.getStringExtra("GCM_TYPE"))) {
                getTopBar().increaseGamesCount();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id comes from MESSAGE_HASH_CODE and falls back to
                // NEW_GAME_NOTIFICATION_ID when that extra is absent.
                notificationManager.cancel(intent.getIntExtra("MESSAGE_HASH_CODE", GcmIntentService.NEW_GAME_NOTIFICATION_ID));
            } else if ("NEW_MESSAGE".equals(intent.getStringExtra("GCM_TYPE"))) {
                getTopBar().increaseMessageCount();
                // New messages bump the top bar count and ask the contact list to refresh over the
                // event bus.
                bus.post(new RefreshContactListEvent());
            }
        }
    };


    BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts that carry no extras are ignored.
            if (intent == null || intent.getExtras() == null)
                return;

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                //there is a connection
                if (mNoConnectionDialog != null && mNoConnectionDialog.isShowing()) {
                    mNoConnectionDialog.cancel();
                    checkLoginAndInit();
                }
            }
        }
    };


    @Subscribe
    public void onNavigateEvent(NavigateEvent event) {
        navigate(event);
    }

    @Subscribe
    @UiThread
    public void onGamesCount(GamesCountChangeEvent event) {
        getTopBar().setNewGamesCount(event.count);
    }

    public abstract void checkForPhotos(PhotosCheckEvent event);

    public void navigate(NavigateEvent event) {
        // The adapter has two pages, so targets above 1 are ignored; a null pager, before the
        // views are bound, is skipped.
        if (event.navigateTo <= 1 && viewPager != null) {
            viewPager.setCurrentItem(event.navigateTo);
        }
    }

    private boolean goToFirstPage() {
        if (viewPager.getCurrentItem() > 0) {
            // Jumps without animation; returning true tells onBackPressed that the back press was
            // used.
            viewPager.setCurrentItem(0, false);
            return true;
        }
        return false;
    }

    @Override
    public void onPageSelected(int index) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        // Passes the scroll fraction on to the top bar; for example, index 0 with offset 0.5 puts
        // the indicator halfway between the two tabs.
        getTopBar().moveIndicator(positionOffset, index);
    }

    @SuppressWarnings("unused")
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPosition(position);
        }
    }

    @UiThread
    public void setNewMessagesCount(int newMessages) {
        getTopBar().setNewMessagesCount(newMessages);
    }

    @Override
    @UiThread
    public void onVipPurchaseSuccess() {
        // Closes the purchase popover, refreshes the cached profile so the new VIP state is picked
        // up, then shows the success popover.
        getPopoverContainer().hide();
        mPresenter.fetchMyProfileForCache();
        showPopoverContent(PopoverVipPurchaseSuccessful_.build(AbstractPagerActivity.this));
    }

    @Override
    @UiThread
    public void onVipCancelSuccess() {
        hideLoading();
        Toast.makeText(this, R.string.vip_subscription_canceled, Toast.LENGTH_LONG).show();
        mPresenter.fetchMyProfileForCache();
    }

    public abstract void openProfile(OpenProfileEvent event);
    public abstract void setMyProfile(Profile profile);
    public abstract Fragment getFragmentForPosition(int index);
    public abstract BaseTopBar getTopBar();
    public abstract PopoverContainer getTopPopoverContainer();

    @Subscribe
    public void onNoNetworkConnection(NoNetworkConnectionEvent response) {
        // Only one dialog is kept: repeated no-network events are ignored while it is showing.
        if (mNoConnectionDialog == null || !mNoConnectionDialog.isShowing()) {
            AlertDialog.Builder builder = Utils.buildNoConnectionDialog(this);

            builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mNoConnectionDialog != null && mNoConnectionDialog.isShowing()) {
                        mNoConnectionDialog.cancel();
                    }
                    // Cancels the dialog before opening the system wireless settings screen.
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
            });

            mNoConnectionDialog = builder.show();
        }
    }

    public void onDeleteSuccess() {
        // Sets FragmentContacts' static dirty flag before this screen closes.
        FragmentContacts.sIsDirty = true;
        finish();
    }

    @UiThread
    public void onDeleteFailure() {
        // On failure the screen stays open and only a toast is shown.
        toast(getString(R.string.something_went_wrong));
    }

}
