/*
 * Hosts the settings screen. Once the views are bound it sets the title and icon, adds the
 * settings fragment to the container and builds the profile editor in advance with the cached
 * profile. An EditMyProfileEvent from the Otto bus swaps the editor into the container on the back
 * stack, and Back pops it again or leaves for the main screen. Activity results go first to the
 * Facebook session and then to the settings fragment.
 */
package com.torrara.android.app.views;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.torrara.android.R;
import com.torrara.android.events.EditMyProfileEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_utilities)
public class SettingsActivity extends AbstractBaseActivity {

    @Bean
    CacheManager mCacheManager;
	@ViewById
    TextView title;
	@ViewById
    ImageView mainIcon;
    @ViewById
    PopoverContainer popoverContainer;

	private FragmentSettings_ mSettingsFragment;
    private FragmentEditProfile_ mEditFragment;

    @AfterViews
	void afterViews() {
		title.setText(R.string.settings);
        mainIcon.setImageResource(R.drawable.ic_settings);
        mSettingsFragment = new FragmentSettings_();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, mSettingsFragment);
        ft.commit();

        // The cached profile is read once here, and every later event shows this same instance.
        mEditFragment = new FragmentEditProfile_();
        mEditFragment.setProfile(mCacheManager.readMyProfile());
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Errors from the Facebook session are printed and ignored so the settings fragment still
		// receives the result.
		try {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mSettingsFragment.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
        // Back from the profile editor returns to the settings; from the settings it leaves for
        // the main screen.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            goBack(null);
        }
    }

    @Override
    public PopoverContainer getPopoverContainer() {
        return popoverContainer;
    }

    /**
     * The view argument is unused, which lets onBackPressed pass null.
     */
    @Click(R.id.goBackIcon)
    public void goBack(View v) {
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }

    /**
     * Called by the Otto bus for each EditMyProfileEvent while this activity is registered.
     */
    @Subscribe
    public void onOpenMyProfile(EditMyProfileEvent event) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, mEditFragment);
        // Recording the replace lets popBackStackImmediate undo it.
        ft.addToBackStack(null);
        ft.commit();
    }
}
