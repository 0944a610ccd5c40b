/*
 * Base for login screens: it registers with the event bus only while resumed and shows popovers
 * requested through ShowPopoverEvent in the subclass's container. It also declares the callbacks a
 * login flow reports to. Subclasses must supply the loading indicator, success and failure
 * handling and the popover container, while the Facebook and VK registration hooks default to
 * doing nothing.
 */
package com.torrara.android.app.views;

import android.support.v4.app.FragmentActivity;

import com.torrara.android.api.response.LoginResponse;
import com.torrara.android.app.models.RegisterFbFields;
import com.torrara.android.app.models.RegisterVkFields;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.torrara.android.widget.popovers.PopoverContent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class AbstractLoginActivity extends FragmentActivity {

    @Bean
    OttoBus bus;

    public abstract void showLoading();
    public abstract void onLoginFailure(String error);
    public abstract void onLoginSuccess();
    /**
     * No-op defaults, so only subclasses that handle these registration paths need to override
     * them.
     */
    public void onExistingEmail(RegisterFbFields response) {};
    public void startFbRegister(LoginResponse response) {};
    public void onExistingVkEmail(RegisterVkFields response) {};
    public void startVkRegister(LoginResponse response) {};

    /**
     * Returns null unless a subclass supplies a Facebook token.
     */
    public String getFacebookToken() {
        return null;
    }
     
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so popover events only reach a visible screen.
        bus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Subscribe
    public void showPopover(ShowPopoverEvent event) {
        showPopoverContent(event.view);
    }

    /**
     * Runs on the UI thread even when the event arrives from another thread; the container is
     * attached to the view before it is shown.
     */
    @UiThread
    public void showPopoverContent(PopoverContent view) {
        view.setContainer(getPopoverContainer());
        getPopoverContainer().show(view);
    }

    public abstract PopoverContainer getPopoverContainer();
}
