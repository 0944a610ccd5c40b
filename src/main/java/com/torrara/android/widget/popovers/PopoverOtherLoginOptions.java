/*
 * Lists extra sign-in choices on the login screen: the vkButton, email login and email
 * registration. Each click hides the container first and then calls the matching method on the
 * hosting activity. The activity is reached by casting the constructor's context, so that context
 * must be a LoginActivity.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;

import com.torrara.android.R;
import com.torrara.android.app.views.LoginActivity;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.popover_other_login_options)
public class PopoverOtherLoginOptions extends PopoverContent {

    private PopoverContainer mContainer;

    @Bean
    OttoBus bus;

    private Context mContext;

    public PopoverOtherLoginOptions(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
    }

    @Override
    public void onShow() {
    }

    @Click(R.id.vkButton)
    public void onVkButtonClick() {
        // Hiding first means the popover is gone before the activity starts its login flow.
        mContainer.hide();
        ((LoginActivity) mContext).vkLoginClick();
    }

    @Click(R.id.emailLoginButton)
    public void onEmailLoginButtonClick() {
        mContainer.hide();
        ((LoginActivity) mContext).emailLoginClick();
    }

    @Click(R.id.emailRegisterButton)
    public void onEmailRegisterButtonClick() {
        mContainer.hide();
        ((LoginActivity) mContext).emailRegisterClick();
    }

    @Override
    public boolean canCloseBack() {
        return true;
    }
}
