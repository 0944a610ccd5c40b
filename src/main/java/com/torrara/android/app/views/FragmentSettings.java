/*
 * Loads the cached own profile, fills its missing parts, then wires each control so that a user
 * change updates that same profile object and goes to SettingsPresenter at once. Changes made from
 * code are kept from being sent back: checkboxes through the mSettingChecks flag, and spinners and
 * the town field by comparing with the saved value. The presenter calls back on the UI thread
 * through setNotifications and socialLinkError. Town search runs in the autocomplete filter, which
 * asks the presenter and reads getSelectedCountryId. A language change stores the code and
 * restarts the settings screen.
 */
package com.torrara.android.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.torrara.android.R;
import com.torrara.android.app.models.Countries;
import com.torrara.android.app.models.DatingAges;
import com.torrara.android.app.models.DatingLocation;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.models.SocialLink;
import com.torrara.android.app.models.Town;
import com.torrara.android.app.presenters.SettingsPresenter;
import com.torrara.android.events.EditMyProfileEvent;
import com.torrara.android.events.LogOutEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.LanguageHelper;
import com.torrara.android.util.NotificationUtil;
import com.torrara.android.widget.AdsManager;
import com.google.android.gms.ads.AdView;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Settings: notifications, the game filter (partner ages, country and town), linked social
 * networks, the app language, the dating location, log out and account deletion. Values start
 * from the cached own profile; each change goes to the server at once.
 */
@EFragment(R.layout.fragment_settings)
public class FragmentSettings extends BaseFragment {

    /**
     * Spinner positions map to ages as position = age - MIN_AGE, so the 63 entries run from
     * position 0 (18) to position 62 (80).
     */
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 80;

    /**
     * Game filter types and social network names as the server knows them.
     */
    private static final String AGE_FROM = "age_from";
    private static final String AGE_TO = "age_to";
    private static final String COUNTRY_ID = "country_id";
    private static final String TOWN_ID = "town_id";
    private static final String FACEBOOK = "fb";
    private static final String VK = "vk";
    private static final String INSTAGRAM = "instagram";

    /**
     * Holds the app language code, which the language picker reads to preselect and writes before
     * restarting.
     */
    @Pref
    Preferences_ mPreferences;
    @Bean
    SettingsPresenter mPresenter;
    @Bean
    CacheManager mCacheManager;
    @Bean
    AdsManager mAdsManager;

    @ViewById
    Spinner appLanguageSpinner;
    @ViewById
    Spinner gameAgeFromSpinner;
    @ViewById
    Spinner gameAgeToSpinner;
    @ViewById
    Spinner gameCountrySpinner;
    @ViewById
    AutoCompleteTextView gameTownEdit;
    @ViewById
    TextView locationInfo;
    @ViewById
    CheckBox newMessagesCB;
    @ViewById
    CheckBox newGamesCB;
    @ViewById
    CheckBox socialFbCheckbox;
    @ViewById
    CheckBox socialVkCheckbox;
    @ViewById
    CheckBox socialInstagramCheckbox;
    @ViewById
    AdView adView;

    /**
     * The cached profile itself, so the changes made here also show in the cache.
     */
    private Profile mProfile;
    /**
     * Country id now chosen in the filter, 0 for all countries; it swallows repeated spinner
     * callbacks and decides whether the town field is enabled.
     */
    private int mSelectedCountryId;
    /**
     * Town id last loaded or sent, 0 for none; setTown sends only when the new id differs from it.
     */
    private int mSelectedTownId;
    /**
     * Latest town search result, null before the first search or after an empty one; the dropdown
     * and the item click listener both index into it.
     */
    private ArrayList<String> mTownResultList;
    /**
     * Set while checkboxes are changed from code, so that their listeners send nothing.
     */
    private boolean mSettingChecks;

    /**
     * The presenter gets this fragment before the views exist, so it can call back once requests
     * finish.
     */
    @AfterInject
    void afterInject() {
        mPresenter.setFragment(this);
    }

    @AfterViews
    void afterViews() {
        // Every later change writes into this object, so it is the filled-in cache copy, not a
        // detached one.
        mProfile = mCacheManager.readMyProfile();
        // Missing parts are filled with empty ones, which read as not set (country 0 is all
        // countries).
        if (mProfile.datingAges == null) {
            mProfile.datingAges = new DatingAges();
        }
        if (mProfile.datingLocation == null) {
            mProfile.datingLocation = new DatingLocation();
        }
        if (mProfile.socialLink == null) {
            mProfile.socialLink = new SocialLink();
        }

        // Order matters: initCountryPicker sets mSelectedCountryId before initTownAutoComplete
        // reads it to enable or disable the town field.
        initNotifications();
        initAgePickers();
        initCountryPicker();
        initTownAutoComplete();
        initSocialLinks();
        initLanguagePicker();
        showLocation();

        mAdsManager.showBottomAd(adView);
        // The reply arrives through setNotifications, which sets the checkboxes without sending
        // them back.
        mPresenter.fetchNoticationsSettings();
    }

    private void initNotifications() {
        // Both checkboxes share this listener, which always sends the pair of current states, so
        // changing either one sends both.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mSettingChecks) {
                    mPresenter.sendNotificationSettings(newMessagesCB.isChecked(), newGamesCB.isChecked());
                }
            }
        };
        newMessagesCB.setOnCheckedChangeListener(listener);
        newGamesCB.setOnCheckedChangeListener(listener);
    }

    @UiThread
    public void setNotifications(boolean newMessages, boolean newGames) {
        // setChecked fires the change listener; without the flag the server would be sent the
        // values it just returned.
        mSettingChecks = true;
        newMessagesCB.setChecked(newMessages);
        newGamesCB.setChecked(newGames);
        mSettingChecks = false;
    }

    private void initAgePickers() {
        // Builds the strings "18" to "80", one list shared by both spinners.
        ArrayList<String> ages = new ArrayList<String>();
        for (int age = MIN_AGE; age <= MAX_AGE; age++) {
            ages.add(String.valueOf(age));
        }
        // A profile without a filter yet gets the whole range. Saved ages are kept within the
        // range the spinners offer, so that showing them sends nothing.
        DatingAges datingAges = mProfile.datingAges;
        // Only the pair 0 and 0 counts as unset. Example: stored 0 and 0 become 18 and 80 after
        // the clamps below; stored 15 and 95 become 18 and 80. The clamped values go into the
        // cached profile without being sent.
        if (datingAges.ageFrom == 0 && datingAges.ageTo == 0) {
            datingAges.ageTo = MAX_AGE;
        }
        datingAges.ageFrom = Math.max(MIN_AGE, Math.min(MAX_AGE, datingAges.ageFrom));
        datingAges.ageTo = Math.max(MIN_AGE, Math.min(MAX_AGE, datingAges.ageTo));
        initAgePicker(gameAgeFromSpinner, ages, datingAges.ageFrom, AGE_FROM);
        initAgePicker(gameAgeToSpinner, ages, datingAges.ageTo, AGE_TO);
    }

    private void initAgePicker(Spinner spinner, ArrayList<String> ages, int age, final String type) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, ages);
        adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Clamping guarantees a valid index; for example age 25 selects position 7.
        spinner.setSelection(age - MIN_AGE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback after setSelection carries the saved age, which is not sent
                // again.
                int selectedAge = MIN_AGE + position;
                DatingAges datingAges = mProfile.datingAges;
                int savedAge = AGE_FROM.equals(type) ? datingAges.ageFrom : datingAges.ageTo;
                // The profile is updated before sending, so a repeated callback for the same
                // position finds the values equal and sends nothing. For example position 7 gives
                // 25; if ageTo is already 25 nothing happens.
                if (selectedAge != savedAge) {
                    if (AGE_FROM.equals(type)) {
                        datingAges.ageFrom = selectedAge;
                    } else {
                        datingAges.ageTo = selectedAge;
                    }
                    mPresenter.sendGameFilterParameters(type, selectedAge);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initCountryPicker() {
        // The map's keys serve as the shown country names and its values are the ids as strings,
        // parsed to int when sent.
        final HashMap<String, String> englishNames = Countries.getEnglishNames();
        final ArrayList<String> countryArray = new ArrayList<String>(englishNames.keySet());
        // Names are sorted case-insensitively first, so the all-countries label inserted
        // afterwards stays at index 0.
        Collections.sort(countryArray, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        // The first entry, id 0, means all countries.
        countryArray.add(0, getString(R.string.all_countries));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, countryArray);
        adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
        gameCountrySpinner.setAdapter(adapter);

        // A country missing from the list shows, and counts, as all countries.
        mSelectedCountryId = 0;
        // Starts at 1 because the all-countries label at index 0 is not a key of englishNames. Ids
        // are compared as strings because the map stores them that way, so countryId 7 matches the
        // value "7".
        for (int i = 1; i < countryArray.size(); i++) {
            if (englishNames.get(countryArray.get(i)).equals(String.valueOf(mProfile.datingLocation.countryId))) {
                mSelectedCountryId = mProfile.datingLocation.countryId;
                gameCountrySpinner.setSelection(i);
                break;
            }
        }

        gameCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives 0 without a map lookup. The initial callback after
                // setSelection, or the default position 0, gives the id already held in
                // mSelectedCountryId, so it is not sent.
                int countryId = position == 0 ? 0 : Integer.valueOf(englishNames.get(countryArray.get(position)));
                // Only a real change is sent; it also drops the town, which belongs to the old
                // country.
                if (countryId != mSelectedCountryId) {
                    mSelectedCountryId = countryId;
                    DatingLocation location = mProfile.datingLocation;
                    location.countryId = countryId;
                    location.countryName = position == 0 ? null : countryArray.get(position);
                    mPresenter.sendGameFilterParameters(COUNTRY_ID, countryId);
                    // Emptying the field fires afterTextChanged with length 0, which calls
                    // setTown(0, null); a town that was set is then cleared in the profile and
                    // sent as TOWN_ID 0.
                    gameTownEdit.setText("");
                    gameTownEdit.setEnabled(countryId != 0);
                    showLocation();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initTownAutoComplete() {
        DatingLocation location = mProfile.datingLocation;
        // Starts from the saved town id, so setting the saved name below does not count as a
        // change.
        mSelectedTownId = location.cityId;
        if (mSelectedTownId != 0) {
            gameTownEdit.setText(location.cityName);
        }
        // Towns are searched within the chosen country, so there is none to search for all
        // countries.
        gameTownEdit.setEnabled(mSelectedCountryId != 0);
        // Searching starts after the first typed character.
        gameTownEdit.setThreshold(1);
        gameTownEdit.setAdapter(new TownAutoCompleteAdapter(getActivity(), R.layout.widget_simple_spinner_dropdown_item));
        gameTownEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mTownResultList, the list the dropdown shows; the presenter
                // maps the name to a Town, whose string townId is parsed here.
                Town town = mPresenter.getTown(mTownResultList.get(position));
                setTown(Integer.valueOf(town.townId), town.townName);
            }
        });
        gameTownEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field takes the town out of the filter, leaving the whole country.
                if (s.length() == 0) {
                    setTown(0, null);
                }
            }
        });
    }

    private void setTown(int townId, String townName) {
        // Picking the town already chosen, or emptying an already empty field, changes and sends
        // nothing.
        if (townId != mSelectedTownId) {
            mSelectedTownId = townId;
            mProfile.datingLocation.cityId = townId;
            mProfile.datingLocation.cityName = townName;
            mPresenter.sendGameFilterParameters(TOWN_ID, townId);
            showLocation();
        }
    }

    /**
     * Read by SettingsPresenter.searchTowns, on the autocomplete thread; 0 is all countries.
     */
    public int getSelectedCountryId() {
        return mSelectedCountryId;
    }

    private void initSocialLinks() {
        SocialLink socialLink = mProfile.socialLink;
        // The link flags may be null; Boolean.TRUE.equals reads null as not linked.
        socialFbCheckbox.setChecked(Boolean.TRUE.equals(socialLink.fb));
        socialVkCheckbox.setChecked(Boolean.TRUE.equals(socialLink.vk));
        socialInstagramCheckbox.setChecked(Boolean.TRUE.equals(socialLink.instagram));
        // Listeners are attached after the initial setChecked calls, so showing the saved states
        // sends nothing.
        socialFbCheckbox.setOnCheckedChangeListener(new SocialLinkListener(FACEBOOK));
        socialVkCheckbox.setOnCheckedChangeListener(new SocialLinkListener(VK));
        socialInstagramCheckbox.setOnCheckedChangeListener(new SocialLinkListener(INSTAGRAM));
    }

    /**
     * Returns null for an unknown network name, which socialLinkError checks before using the
     * result.
     */
    private CheckBox getSocialCheckbox(String network) {
        if (FACEBOOK.equals(network)) {
            return socialFbCheckbox;
        } else if (VK.equals(network)) {
            return socialVkCheckbox;
        } else if (INSTAGRAM.equals(network)) {
            return socialInstagramCheckbox;
        }
        return null;
    }

    private void setSocialLink(String network, boolean linked) {
        if (FACEBOOK.equals(network)) {
            mProfile.socialLink.fb = linked;
        } else if (VK.equals(network)) {
            mProfile.socialLink.vk = linked;
        } else if (INSTAGRAM.equals(network)) {
            mProfile.socialLink.instagram = linked;
        }
    }

    /**
     * The server refused a link change: the checkbox goes back to state and its text is shown.
     */
    @UiThread
    public void socialLinkError(String type, Boolean state, String errorText) {
        // Both the checkbox and the cached profile are put back to state, the checkbox under the
        // flag so its listener sends nothing.
        CheckBox checkBox = getSocialCheckbox(type);
        if (checkBox != null) {
            mSettingChecks = true;
            checkBox.setChecked(state);
            mSettingChecks = false;
            setSocialLink(type, state);
        }
        // The server's own text is shown when given, otherwise a generic error toast.
        if (errorText != null) {
            toast(errorText);
        } else {
            toastError();
        }
    }

    /**
     * One listener per checkbox, carrying the network name sent to the presenter.
     */
    class SocialLinkListener implements CompoundButton.OnCheckedChangeListener {
        private final String mNetwork;

        SocialLinkListener(String network) {
            mNetwork = network;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores changes made from code, such as the revert in socialLinkError.
            if (mSettingChecks) return;
            String token = null;
            // Facebook is linked with the token of the open Facebook session.
            if (FACEBOOK.equals(mNetwork) && isChecked && Session.getActiveSession() != null) {
                token = Session.getActiveSession().getAccessToken();
            }
            // The cached profile follows the checkbox before any request; socialLinkError reverts
            // it if the server refuses.
            setSocialLink(mNetwork, isChecked);
            if (FACEBOOK.equals(mNetwork) && isChecked && token == null) {
                // Without an open session one is opened first. The link goes out once it has opened
                // or failed (then without a token, which the server refuses).
                Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        // The status callback runs on each session change; removing it once the
                        // session opens or fails sends the link only once.
                        if (state.isOpened() || exception != null) {
                            session.removeCallback(this);
                            mPresenter.setSocial(FACEBOOK, true, session.getAccessToken());
                        }
                    }
                });
            } else if (VK.equals(mNetwork) && isChecked) {
                // VK is linked with the token of a VK login, whose result comes to onActivityResult.
                VKSdk.login(getActivity());
            } else {
                // Reached when unchecking any network, checking Instagram, or checking Facebook
                // with an open session token; the token is null in every case but the last.
                mPresenter.setSocial(mNetwork, isChecked, token);
            }
        }
    }

    /**
     * SettingsActivity passes its results on. The VK login started for the VK link gives its token,
     * or none when it failed, which the server refuses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VKSdk routes the login result to one of these callbacks, each of which sends the VK link
        // as checked.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                mPresenter.setSocial(VK, true, res.accessToken);
            }

            @Override
            public void onError(VKError error) {
                mPresenter.setSocial(VK, true, null);
            }
        });
    }

    private void initLanguagePicker() {
        // A copy, because LanguageHelper hands out its cached list. Entry 0 is the device's own
        // language, stored as "none".
        ArrayList<String> languages = new ArrayList<String>(LanguageHelper.getLanguagesArray(getActivity()));
        languages.add(0, getString(R.string.settings_language_device_default));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
        appLanguageSpinner.setAdapter(adapter);
        // An unknown code gives index -1, which shows as the device language.
        appLanguageSpinner.setSelection(LanguageHelper.getIndexForCode(mPreferences.languageCode().get()) + 1);
        appLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entry 0 was inserted, so position 3 maps to LanguageHelper index 2; position 0
                // stores "none".
                String code = position == 0 ? "none" : LanguageHelper.getLanguageCode(position - 1);
                // The callback after setSelection carries the stored code and so does not restart
                // again. A stored code LanguageHelper does not know shows as entry 0, so the first
                // callback writes "none" and restarts once.
                if (!code.equals(mPreferences.languageCode().get())) {
                    mPreferences.languageCode().put(code);
                    restartWithLanguage(code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Starts the settings screen again, so that its onCreate applies the language to the texts
     * and to the server endpoint.
     */
    private void restartWithLanguage(String code) {
        if ("none".equals(code)) {
            // onCreate only applies a chosen language, so the device's own is put back here.
            Locale locale = Resources.getSystem().getConfiguration().locale;
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            Context baseContext = getActivity().getBaseContext();
            baseContext.getResources().updateConfiguration(config, baseContext.getResources().getDisplayMetrics());
        }
        // A new settings screen replaces this one, which is finished.
        getActivity().startActivity(new Intent(getActivity(), SettingsActivity_.class));
        getActivity().finish();
    }

    private void showLocation() {
        // The text comes from the profile's dating location, so it is refreshed after each country
        // or town change.
        locationInfo.setText(mProfile.getDatingLocationString(getActivity()));
    }

    @Click(R.id.locationInfo)
    void onLocationClick(View v) {
        // Tapping the location posts an event to edit the own profile; this fragment does nothing
        // more.
        bus.post(new EditMyProfileEvent());
    }

    @Click(R.id.logOutBtn)
    @UiThread
    public void onLogOutClick(View v) {
        // The @UiThread annotation lets this be called from any thread; the log out itself happens
        // wherever LogOutEvent is handled.
        bus.post(new LogOutEvent());
    }

    @Click(R.id.blockAccountBtn)
    void onBlockAccountClick(View v) {
        // Only the delete button calls the presenter, with the cached profile; cancel, back or
        // tapping outside just close the dialog.
        AlertDialog.Builder builder = NotificationUtil.getDialogWithConfirmButtons(getActivity(),
                getString(R.string.settings_delete_account_confirm), getString(R.string.are_you_sure_));
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.blockMyAccount(mProfile);
            }
        });
        builder.show();
    }

    /**
     * Has no item storage of its own: getCount and getItem read mTownResultList, which each search
     * replaces.
     */
    class TownAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        /**
         * The list held by ArrayAdapter stays empty; every read goes to mTownResultList.
         */
        public TownAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Gives 0 while no search result is held.
            return mTownResultList != null ? mTownResultList.size() : 0;
        }

        @Override
        public String getItem(int index) {
            // Needs a non-null list, which holds for any index below a non-zero getCount.
            return mTownResultList.get(index);
        }

        @Override
        public Filter getFilter() {
            // performFiltering runs on the filter's worker thread, so searchTowns may block there;
            // publishResults runs on the UI thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint or a null search result leaves values null and count 0.
                    if (constraint != null) {
                        ArrayList<String> towns = mPresenter.searchTowns(constraint.toString());
                        if (towns != null) {
                            filterResults.values = towns;
                            filterResults.count = towns.size();
                        }
                    }
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The list is swapped on the UI thread, where the adapter reads it.
                    mTownResultList = (ArrayList<String>) results.values;
                    // An empty result invalidates the adapter and leaves mTownResultList null, so
                    // getCount gives 0 and no dropdown rows remain.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }
}
