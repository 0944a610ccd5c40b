/*
 * Hosts the help screen: afterViews sets the header and installs the help fragment as the base
 * page. An OpenPrivacyEvent stacks a web page with the privacy policy on top and retitles the
 * header. The header back button and the system back key both go through goBack, which resets the
 * title and pops the stack.
 */
package com.torrara.android.app.views;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.OpenPrivacyEvent;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_utilities)
public class HelpActivity
        extends AbstractBaseActivity {

    @ViewById PopoverContainer popoverContainer;
    @ViewById TextView title;
    @ViewById ImageView mainIcon;

    @AfterViews
    void afterViews() {
        title.setText(R.string.help);

        mainIcon.setImageResource(R.drawable.ic_help);

        // Replaced without a back stack entry, so when only the help page is shown, back finishes
        // the activity.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.container, new FragmentHelp_());
        ft.commit();
    }

    @Click(R.id.al_help_back_btn)
    public void goBack(View v) {
        // Only the privacy page is stacked over the help page, so what stays on screen is help.
        title.setText(R.string.help);
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through goBack so the title is reset here too; the null view
        // is never read.
        goBack(null);
    }

    @Override
    public PopoverContainer getPopoverContainer() {
        return popoverContainer;
    }

    @Subscribe
    public void onPrivacyEvent(OpenPrivacyEvent event) {
        title.setText(R.string.privacy_policy);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        FragmentWeb_ fragment = new FragmentWeb_();
        fragment.setUrl("http://www.datingapp.example/legal/privacy");
        ft.replace(R.id.container, fragment);
        // The back stack entry lets goBack return to the help fragment.
        ft.addToBackStack(null);
        ft.commit();
    }

}
