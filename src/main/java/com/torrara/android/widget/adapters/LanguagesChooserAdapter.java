/*
 * Supplies a list of translated language names to a list view, one row per name. When injection
 * has set mContext, afterInject builds the list by looking up string resources named language_0 to
 * language_44 by reflection. getView reuses or builds a LanguagesChooserRow and binds it to the
 * edit-profile fragment held through setFragment, the row's index and the name. Rows receive
 * whatever fragment is set when they are bound, so setFragment should run before the list is
 * shown.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrara.android.R;
import com.torrara.android.app.views.FragmentEditProfile;
import com.torrara.android.widget.rows.LanguagesChooserRow;
import com.torrara.android.widget.rows.LanguagesChooserRow_;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class LanguagesChooserAdapter extends BaseAdapter {

    @RootContext
    Context mContext;

    private FragmentEditProfile mFragment;
    private ArrayList<String> mLanguages;

    @AfterInject
    void afterInject() {
        mLanguages = languagesTranslations();
    }

    public void setFragment(FragmentEditProfile fragmentEditProfile){
        mFragment = fragmentEditProfile;
    }

    @Override
    public int getCount() {
        // Reports zero while the list has not been built, so the view shows nothing rather than
        // failing.
        return mLanguages != null ? mLanguages.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Positions past the end give null, and getView then leaves that row unbound.
        return (mLanguages != null && mLanguages.size() > position) ? mLanguages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast relies on recycled views being rows this adapter built itself.
        LanguagesChooserRow rowView = (LanguagesChooserRow) convertView;

        // The item id is the position, so each row learns its own index in the list.
        Integer itemId = (int)getItemId(position);

        if (rowView == null) {
            rowView = LanguagesChooserRow_.build(mContext);
        }
        String language = getItem(position);
        if (language != null) {
            rowView.bind(mFragment, itemId, getItem(position));
        }
        return rowView;

    }

    private ArrayList<String> languagesTranslations(){
        ArrayList<String> languages = new ArrayList<>();
        // Indices 0 to 44 are tried, and a missing field is swallowed, so gaps shift later names
        // down; if language_3 is absent, language_4 lands at position 3.
        for (int i=0; i <45; i++) {
            try {
                Field field = R.string.class.getDeclaredField("language_" + i);
                // The field is static, so the object passed to getInt is ignored.
                int stringId = field.getInt(field);
                languages.add(mContext.getString(stringId));
            }
            catch (Exception ignore) {
            }
        }
        return languages;
    }


}
