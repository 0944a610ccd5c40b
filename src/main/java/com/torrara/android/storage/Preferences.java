/*
 * Declares the app's persisted settings with one method per key. Where an annotation is present,
 * it gives the value returned for a key that was never written; keys without one get an empty
 * string or zero in the backing class.
 */
package com.torrara.android.storage;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface Preferences {

    /**
     * The sentinel "none" means no language was chosen, and LanguageHelper.getRootUrl then falls
     * back to the device locale.
     */
    @DefaultString("none")
    String languageCode();

    String authCookieValue();

    String unqidCookieValue();

    String authToken();

    String userId();

    String gcmRegistrationId();

    int oldAppVersion();

    @DefaultBoolean(false)
    boolean tutorialSeen();

    @DefaultInt(0)
    int rateUsDialogCalledTimes();

    @DefaultLong(0)
    long rateUsDialogCallTime();

    @DefaultBoolean(false)
    boolean rateUsDialogDisabled();

    @DefaultLong(0)
    long lastInterstitialAdsCallTime();

    @DefaultInt(0)
    int viewsWithoutInterstitialAds();
}
