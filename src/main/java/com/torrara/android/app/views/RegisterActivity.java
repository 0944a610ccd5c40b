/*
 * Collects sign-up details and hands them to RegisterPresenter, which reads them back through the
 * public getters and answers through onRegisterSuccess, setErrors, showLoading, hideLoading and
 * onError. After injection the presenter gets a reference to this activity. After the views are
 * bound, the gender spinner is built first, and then an optional Facebook or VK bundle from the
 * intent fills in name, email, gender and birth date. The date dialog, country spinner and town
 * auto-complete are built after that, because they read those values. Town suggestions come from
 * the presenter through a filtering adapter that shares mTownResultList with the town click
 * listener.
 */
package com.torrara.android.app.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torrara.android.R;
import com.torrara.android.api.response.RegisterResponse;
import com.torrara.android.app.models.Countries;
import com.torrara.android.app.models.RegisterFbFields;
import com.torrara.android.app.models.RegisterVkFields;
import com.torrara.android.app.presenters.RegisterPresenter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends FragmentActivity {
    /**
     * Intent extra keys; afterViews checks the two fields keys to choose the source that fills the
     * form.
     */
    public static final String FB_TOKEN = "fb_token";
    public static final String FB_FIELDS_EXTRA = "fb_fields";
    public static final String VK_FIELDS_EXTRA = "vk_fields";
    public static final String VK_TOKEN = "vk_token";

    @Bean
    RegisterPresenter mPresenter;
    @ViewById
    EditText emailEdit;
    @ViewById
    EditText nameEdit;
    @ViewById
    EditText passwordEdit;

    @ViewById
    Spinner genderSpinner;
    @ViewById
    TextView ageEdit;

    @ViewById
    AutoCompleteTextView cityEdit;
    @ViewById
    TextView countryTitle;
    @ViewById
    Spinner countrySpinner;

    private RegisterFbFields mFbFields;
    private RegisterVkFields mVkFields;

    protected String mGender;

    private DatePickerDialog birthDatePicker;
    /**
     * The month is kept zero-based, as DatePickerDialog reports it, and getBirthdateMonth and
     * setAgeText add one to it. A negative day means no date has been chosen yet.
     */
    protected int mBdYear = 1985;
    protected int mBdMonth = 1;
    protected int mBdDay = -1;

    protected String mSelectedCountryId;
    private String mSelectedRegionId;
	private String mSelectedTownId;

    /**
     * Written by the filter's publishResults and read by the adapter's getCount and getItem and by
     * the town click listener; it is null until the first results arrive.
     */
    private ArrayList<String> mTownResultList;
	private ProgressDialog mLoadingDialog;

    /**
     * Opens an analytics session each time the screen becomes visible, and onStop closes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Back returns to the login screen and finishes this activity instead of popping to whatever
     * lies below it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity_.class));
        finish();
    }

    /**
     * Runs before the views are bound, so the presenter can reach the getters and callbacks by the
     * time any click arrives.
     */
    @AfterInject
    void afterInject() {
        mPresenter.setActivity(this);
    }

    @AfterViews
    void afterViews() {
        initGenderPicker();
        // When both extras are present the Facebook fields win and the VK fields are ignored.
        if (getIntent().hasExtra(FB_FIELDS_EXTRA)) {
            RegisterFbFields fbFields = (RegisterFbFields) (getIntent().getExtras().get(FB_FIELDS_EXTRA));
            populateForm(fbFields);
		} else if (getIntent().hasExtra(VK_FIELDS_EXTRA)) {
			RegisterVkFields vkFields = (RegisterVkFields) (getIntent().getExtras().get(VK_FIELDS_EXTRA));
			populateVkForm(vkFields);
		}

        // These must run after populating the form, because they read mBd*, mFbFields and
        // mVkFields.
        initAgePicker();
        initCountryPicker();
        initTownAutoComplete();
        // With a known location fix the location fields are hidden, and getCountryId then returns null.
        if (mPresenter.getLastKnownLocation() != null) {
            hideLocationFields();
        }
    }

    private void hideLocationFields() {
        countryTitle.setVisibility(View.GONE);
        cityEdit.setVisibility(View.GONE);
        countrySpinner.setVisibility(View.GONE);
    }

    private void populateForm(RegisterFbFields fbFields) {
        mFbFields = fbFields;

        nameEdit.setText(mFbFields.name);
        emailEdit.setText(mFbFields.email);
        // Index 0 is male and 1 is female, the order initGenderPicker uses, so initGenderPicker
        // has to run first for the selection to land on a populated adapter.
        genderSpinner.setSelection(mFbFields.isMale() ? 0 : 1);
        mBdYear = mFbFields.getBdYear();
        mBdMonth = mFbFields.getBdMonth();
        mBdDay = mFbFields.getBdDay();
    }

	private void populateVkForm(RegisterVkFields vkFields) {
		mVkFields = vkFields;

		nameEdit.setText(mVkFields.name);
		emailEdit.setText(mVkFields.email);
		genderSpinner.setSelection(mVkFields.isMale() ? 0 : 1);
		mBdYear = mVkFields.getBdYear();
		mBdMonth = mVkFields.getBdMonth();
		mBdDay = mVkFields.getBdDay();
		// initCountryPicker runs later and overwrites mSelectedCountryId from the VK country name.
		// The town id stays until the user picks a town from the suggestions.
		mSelectedCountryId = mVkFields.location.country_id;
		mSelectedTownId = mVkFields.location.city_id;
	}

    /**
     * The spinner shows the map's keys, which are country names, sorted without regard to case;
     * for example "germany" sorts before "Italy". A selection maps the name back to its value
     * through englishNames. With a prefilled name the spinner is set to that name's sorted index,
     * and a name missing from the map makes HashMap.get return null.
     */
    private void initCountryPicker() {
		final HashMap<String, String> englishNames = Countries.getEnglishNames();
		final ArrayList<String> countryArray = new ArrayList<String>();
		for (HashMap.Entry<String, String> mapEntry: englishNames.entrySet()) {
			countryArray.add(mapEntry.getKey());
		}
		mSelectedCountryId = countryArray.get(0);
		Collections.sort(countryArray, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareToIgnoreCase(s2);
			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, countryArray);
        adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mSelectedCountryId = englishNames.get(countryArray.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if (mFbFields != null) {
			// The name is trimmed so that surrounding spaces still match a map key.
			String country = mFbFields.getCountry().trim();
			mSelectedCountryId = englishNames.get(country);
			countrySpinner.setSelection(countryArray.indexOf(country));
		} else if (mVkFields != null) {
			String country = mVkFields.getCountry().trim();
			mSelectedCountryId = englishNames.get(country);
			countrySpinner.setSelection(countryArray.indexOf(country));
		}
    }

	/**
	 * A threshold of 1 starts suggestions after the first typed character. A prefilled city is
	 * also passed to the presenter's searchTown.
	 */
	private void initTownAutoComplete() {
		cityEdit.setThreshold(1);
		if (mFbFields != null) {
			cityEdit.setText(mFbFields.getCity());
			mPresenter.searchTown(mFbFields.getCity());
		} else if (mVkFields != null) {
			cityEdit.setText(mVkFields.getCity());
			mPresenter.searchTown(mVkFields.getCity());
		}

        cityEdit.setAdapter(new TownAutoCompleteAdapter(this, R.layout.widget_simple_spinner_dropdown_item));
		cityEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mTownResultList, the same list the adapter shows, and the
                // presenter turns the chosen name into a town id.
                mSelectedTownId = mPresenter.getTownId(mTownResultList.get(position));
            }
        });
	}

    /**
     * mGender stays null until the spinner fires its first selection. Position 0 gives "m" and any
     * other position gives "f".
     */
    private void initGenderPicker() {
        String[] values = {getResources().getString(R.string.male), getResources().getString(R.string.female)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mGender = "m";
                } else {
                    mGender = "f";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initAgePicker() {
        // An unset day stays negative, so creating the account asks for a date; the dialog starts
        // on day 1 then.
        setAgeText();
        // The dialog is created once, using the date held at this point, which is zero-based for
        // the month. Each onDateSet stores the new values and refreshes the label.
        birthDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mBdYear = year;
                mBdMonth = monthOfYear;
                mBdDay = dayOfMonth;
                setAgeText();
            }
        }, mBdYear, mBdMonth, mBdDay < 0 ? 1 : mBdDay);
    }

    /**
     * Each part is zero-padded by prefixing "00" and cutting off as many characters as the number
     * has. Day 5 gives "005".substring(1) = "05", and day 12 gives "0012".substring(2) = "12".
     * Year 1985, month 0 and day 5 show as "05.01.1985".
     */
    private void setAgeText() {
        String bdDay = String.valueOf(mBdDay);
        String bdMonth = String.valueOf(mBdMonth + 1);
        if (mBdDay < 0) {
            ageEdit.setText(R.string.day_month_year);
        } else {
            ageEdit.setText(String.format("%s.%s.%s",
                    ("00" + bdDay).substring(bdDay.length()),
                    ("00" + bdMonth).substring(bdMonth.length()),
                    mBdYear));
        }
    }

    @Click(R.id.dateOfBirthLayout)
    public void onBirthdateClick(View v) {
        birthDatePicker.show();
    }

    @Click(R.id.finishRegisterButton)
    public void onCreateAccountClick(View v) {
        // The account is sent only once a day has been chosen. Otherwise the date field gets an
        // empty error, which shows the error marker without a message.
        if (mBdDay < 0) {
            ageEdit.setError("");
        } else {
            mPresenter.sendCreateAccount();
        }
    }

    public String getEmail() {
        return emailEdit.getText().toString();
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public String getGender() {
        return mGender;
    }

    public String getName() {
        return nameEdit.getText().toString();
    }

    /**
     * This returns "-1" while no date is chosen, but onCreateAccountClick sends nothing in that
     * state.
     */
    public String getBirthdateDay() {
        return String.valueOf(mBdDay);
    }

    public String getBirthdateMonth() {
        return String.valueOf(mBdMonth + 1);
    }

    public String getBirthdateYear() {
        return String.valueOf(mBdYear);
    }

    public void onRegisterSuccess() {
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }

    @UiThread
    public void setErrors(RegisterResponse.UiErrors uiErrors) {
        emailEdit.setError(uiErrors.email);
        passwordEdit.setError(uiErrors.password);
        nameEdit.setError(uiErrors.name);
        ageEdit.setError(uiErrors.bd_day);
    }

    public String getCountryId() {
        return countrySpinner.getVisibility() == View.VISIBLE ? mSelectedCountryId : null;
    }

    public String getRegionId() {
        return mSelectedRegionId;
    }

    public String getTownId() {
        return mSelectedTownId;
    }

    public void setTownId(String townId) {
        this.mSelectedTownId = townId;
    }

	/**
	 * hideLoading dismisses the dialog stored here, so the two calls are expected in pairs, with
	 * this one first.
	 */
	@UiThread
	public void showLoading() {
		mLoadingDialog = ProgressDialog.show(this, null, getString(R.string.loading_), true);
	}

	@UiThread
	public void hideLoading() {
		mLoadingDialog.dismiss();
	}

    /**
     * Hides the loading dialog before the toast, so it relies on showLoading having run.
     */
    @UiThread
    public void onError(String string) {
        hideLoading();
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * This id and getVkId are null unless the form was filled from that network's bundle, and
     * afterViews fills from at most one bundle.
     */
    public String getFbId() {
        return mFbFields != null ? mFbFields.getFbId() : null;
    }

    public String getVkId() {
        return mVkFields != null ? mVkFields.getVkId() : null;
    }

    /**
     * Ignores ArrayAdapter's own item storage and serves getCount and getItem from
     * mTownResultList. Filter runs performFiltering on a worker thread, so the presenter's
     * searchTowns is called off the UI thread.
     */
    class TownAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        public TownAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return mTownResultList != null ? mTownResultList.size() : 0;
        }

        @Override
        public String getItem(int index) {
            return mTownResultList.get(index);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
	                // A null constraint or a null result list leaves values null and count 0.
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
                    // The list is swapped on the UI thread, where the adapter and the clicks read it.
                    mTownResultList = (ArrayList<String>) results.values;
                    // With results the dropdown refreshes. Otherwise it is invalidated, and
                    // getCount, seeing a null list, reports 0.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }

}
