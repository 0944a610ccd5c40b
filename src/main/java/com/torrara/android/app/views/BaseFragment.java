/*
 * Base fragment that is registered on the Otto bus only between onResume and onPause, so subclass
 * @Subscribe handlers receive events only while the fragment is resumed. Its toast helpers run on
 * the UI thread, do nothing once the fragment is detached from its activity, and print any
 * exception instead of letting it escape.
 */
package com.torrara.android.app.views;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class BaseFragment extends Fragment {

    @Bean
    OttoBus bus;

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @UiThread
    public void toastError() {
        try {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void toast(String string) {
        try {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
