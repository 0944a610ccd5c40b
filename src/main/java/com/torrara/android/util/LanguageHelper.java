/*
 * Maps language choices to display names, language codes and site hosts through three arrays that
 * share indexes. It also picks the host for a stored language code.
 */
package com.torrara.android.util;

import android.content.Context;

import com.torrara.android.R;

import java.util.ArrayList;

public class LanguageHelper {

    /**
     * Filled once from the first context passed in and reused afterwards, so the names stay in the
     * locale that was active at that first call.
     */
    private static ArrayList<String> mLanguages;

    /**
     * languageStringIds, languageCodes and baseUrls must keep the same length and order, because
     * index i in each describes the same language.
     */
    public static final int[] languageStringIds = {R.string.estonian, R.string.russian, R.string.serbian,
            R.string.english, R.string.polish, R.string.latvian, R.string.finnish,
            R.string.lithuanian, R.string.georgian, R.string.spanish};

    public static final String[] languageCodes = {"et", "ru", "sr", "en", "pl", "lv", "fi", "lt", "ka", "es"};
    public static final String[] baseUrls = {"ee.site.example", "ru.site.example", "rs.site.example",
            "www.site.example", "pl.site.example", "lv.site.example", "fi.site.example",
            "lt.site.example", "ge.site.example", "es.site.example"};

    public static ArrayList<String> getLanguagesArray(Context context) {
        if (mLanguages == null) {
            mLanguages = new ArrayList<String>();

            for (int i = 0; i < languageStringIds.length; i++) {
                mLanguages.add(context.getString(languageStringIds[i]));
            }
        }
        return mLanguages;
    }

    public static String getLanguageCode(int index) {
        return languageCodes[index];
    }

    /**
     * Returns -1 for an unknown or null code, since code.equals(null) is false.
     */
    public static int getIndexForCode(String languageCode) {
        int index = -1;
        for (int i = 0; i < languageCodes.length; i++) {
            String code = languageCodes[i];
            if (code.equals(languageCode)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Example: with "none" stored and a Russian device locale, "ru" gives index 1 and its host. A
     * German locale gives -1 and the fallback, which is the same host as the English entry at
     * index 3.
     */
    public static String getRootUrl(Context context, String languageCode) {
        String languageCodeForUrl;
        if ("none".equals(languageCode)) {
            languageCodeForUrl = context.getResources().getConfiguration().locale.getLanguage();
        } else {
            languageCodeForUrl = languageCode;
        }
        int index = LanguageHelper.getIndexForCode(languageCodeForUrl);
        return index >= 0 ? baseUrls[index] : "www.site.example";
    }
}
