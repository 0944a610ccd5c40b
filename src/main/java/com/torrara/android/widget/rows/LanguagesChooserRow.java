/*
 * Shows one language with a checkbox in a list row and keeps the edit-profile fragment's
 * selected-language set in step with it. bind converts the app language id to the site id and sets
 * the box from the fragment's current selection. Tapping the row flips the checkbox, and the
 * checkbox change callback toggles the id in the fragment.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.views.FragmentEditProfile;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_languages_chooser)
public class LanguagesChooserRow extends RelativeLayout implements View.OnClickListener {

    @Bean
    OttoBus bus;

    @ViewById
    CheckBox languageCheckboxView;
    @ViewById
    TextView languageNameView;

    private FragmentEditProfile mFragment;
    private Integer langId;
    private String langName;
    /**
     * Last known checkbox state, used to tell real user changes from ones bind causes.
     */
    private Boolean rowIsChecked = false;

    public LanguagesChooserRow(Context context) {
        super(context);

        this.setOnClickListener(this);
    }

    public void bind(FragmentEditProfile fragment, Integer id, String name) {
        mFragment = fragment;
        // Stored as the site id because the fragment's selection is checked and toggled with it.
        langId = mFragment.convertAppLangIdToSiteLangId(id);
        langName = name;
        languageNameView.setText(langName);

        if (mFragment.getSelectedLanguages() != null && mFragment.getSelectedLanguages().contains(langId)) {
            // Set before setChecked so the change callback sees no difference and does not toggle.
            rowIsChecked = true;
            languageCheckboxView.setChecked(true);
        } else {
            rowIsChecked = false;
            languageCheckboxView.setChecked(false);
        }
    }

    @CheckedChange(R.id.languageCheckboxView)
    public void onCheckBoxClick(CompoundButton checkBox, boolean isChecked) {
        // Does nothing before bind has run.
        if (mFragment != null && isChecked != rowIsChecked) {
            rowIsChecked = isChecked;
            mFragment.toggleSelectedLanguages(langId);
        }
    }

    @Override
    public void onClick(View v) {
        // Only flips the box; the fragment update happens in onCheckBoxClick.
        if (rowIsChecked) {
            languageCheckboxView.setChecked(false);
        } else {
            languageCheckboxView.setChecked(true);
        }
    }
}
