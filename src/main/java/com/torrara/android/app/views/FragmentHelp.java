/*
 * Help screen that shows the installed app version and offers two actions: writing a feedback
 * email prefilled with the user's profile id, the shown version and device details, or posting an
 * event that asks for the privacy page.
 */
package com.torrara.android.app.views;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.OpenPrivacyEvent;
import com.torrara.android.storage.CacheManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_help)
public class FragmentHelp extends BaseFragment {

    @Bean
    CacheManager mCacheManager;

    @ViewById
    TextView version;

    @AfterViews
    void afterViews() {
        setVersionNumber();
    }

    @Click(R.id.contact)
    public void onContactClick(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type makes the chooser offer apps that send email.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.contact_email) });
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        // The body starts with two blank lines so the user types above the details line; it reuses
        // the version label set in afterViews, and readMyProfile must return a cached profile or
        // getId throws.
        i.putExtra(Intent.EXTRA_TEXT, "\n\n"
                + mCacheManager.readMyProfile().getId() + ", "
		+"Android "+ version.getText().toString() + ", "
                + Build.MODEL + " - " + Build.MANUFACTURER + " - " + Build.VERSION.RELEASE);
        startActivity(Intent.createChooser(i, "Send email"));
    }

    @Click(R.id.privacy)
    public void onPrivacyClick(View v) {
        bus.post(new OpenPrivacyEvent());
    }

    private void setVersionNumber() {
        try {
            // Flag 0 asks for no extra package data; on lookup failure the label keeps whatever
            // text it had.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
                getActivity().getPackageName(), 0);
            version.setText("Ver. "+ pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
