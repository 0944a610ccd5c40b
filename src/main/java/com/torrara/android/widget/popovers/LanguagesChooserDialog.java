/*
 * Builds the dialog for choosing languages on the edit-profile screen. Both buttons act on the
 * fragment given through setFragment, which must be set before either is pressed. Save keeps the
 * fragment's current selection, and Cancel restores the profile's stored raw languages. Each
 * button then has the fragment rewrite its language text and closes the dialog.
 */
package com.torrara.android.widget.popovers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torrara.android.R;
import com.torrara.android.app.views.FragmentEditProfile;
import com.torrara.android.widget.adapters.LanguagesChooserAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class LanguagesChooserDialog extends AlertDialog.Builder {

    @Bean
    LanguagesChooserAdapter mLanguagesChooserAdapter;

    Context mContext;

    FragmentEditProfile mFragment;

    public LanguagesChooserDialog(Context context) {
        super(context);
        mContext = context;

        setTitle(mContext.getString(R.string.choose_languages));
        // Not cancelable, so back or an outside touch cannot dismiss it; only the two buttons
        // close it.
        setCancelable(false);
        setPositiveButton(mContext.getString(R.string.dialog_save),    new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // A null or empty selection falls back to the stored raw languages, so saving
                // never leaves the user with no languages picked.
                if (mFragment.mSelectedLanguages == null || mFragment.mSelectedLanguages.size() < 1) {
                    mFragment.mSelectedLanguages = mFragment.mProfile.extra.languagesRaw;
                }

                mFragment.writeLanguageTextForUser();
                dialogInterface.cancel();
            }
        });

        setNegativeButton(mContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                //Reset selection
                mFragment.mSelectedLanguages = mFragment.mProfile.extra.languagesRaw;

                mFragment.writeLanguageTextForUser();
                dialogInterface.cancel();
            }
        });


    }

    public void setFragment(FragmentEditProfile fragmentEditProfile) {
        mFragment = fragmentEditProfile;
    }

}
