/*
 * Profile-editing screen that fills its form from a Profile and keeps the user's edits in fields,
 * which the public getters return in server form (1-based month, site education and language ids).
 * populateViews runs only once both the views exist and a Profile has been set. It wires spinners,
 * a birth-date dialog, a town autocomplete backed by presenter searches, and a language chooser
 * dialog. EditProfilePresenter gets a back-reference in afterInject and is asked for edit fields,
 * town lookups, photo changes and the save. Photo actions arrive as bus events and are passed to
 * the presenter, while an upload also shows a pending thumbnail at once.
 */
package com.torrara.android.app.views;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torrara.android.R;
import com.torrara.android.app.models.Countries;
import com.torrara.android.app.models.Photo;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.models.Town;
import com.torrara.android.app.presenters.EditProfilePresenter;
import com.torrara.android.events.ModifyPhotoEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.events.UploadPhotoEvent;
import com.torrara.android.util.AnimationUtils;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.widget.SmallPendingPhotoEditView;
import com.torrara.android.widget.SmallPendingPhotoEditView_;
import com.torrara.android.widget.SmallPhotoEditView;
import com.torrara.android.widget.SmallPhotoEditView_;
import com.torrara.android.widget.adapters.LanguagesChooserAdapter;
import com.torrara.android.widget.popovers.LanguagesChooserDialog;
import com.torrara.android.widget.popovers.PopoverAddPhoto;
import com.torrara.android.widget.popovers.PopoverAddPhoto_;
import com.torrara.android.widget.popovers.PopoverModifyPhoto_;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_edit_profile)
public class FragmentEditProfile extends BaseFragment implements
		TextView.OnEditorActionListener {

	/**
	 * Callback told that a save is starting; onSaveClick calls it just before the presenter's
	 * saveChanges.
	 */
	public interface IProfileEditListener {
		void onProfileChanged();
	}

	/**
	 * Set through setOnProfileEditListener; may stay null, which onSaveClick checks.
	 */
	private IProfileEditListener profileEditListener;

	private Picasso mPicasso;
	// Dialogs
	private ProgressDialog mLoadingDialog;
	private DatePickerDialog birthDatePicker;

	// Views
	@ViewById
	EditText heightEdit, nameEdit, aboutMeEdit;
	@ViewById
	TextView saveBtn, ageEdit;
	@ViewById
	LinearLayout myMissionContainer;
	@ViewById
	LinearLayout photosContainer;
	@ViewById
	HorizontalScrollView photoScroller;
	@ViewById
	ScrollView container;
	@ViewById
	ImageView mainPhoto;
	@ViewById
	Spinner countrySpinner, genderSpinner, educationSpinner, childrenSpinner,
			smokingSpinner;
	@ViewById
	AutoCompleteTextView cityEdit;
	@ViewById
	TextView languagesEdit;
	
	// Languages block adapters
	@Bean
	LanguagesChooserAdapter mLanguagesChooserAdapter;

	@Bean
	LanguagesChooserDialog mLanguagesChooserDialog;

	@Bean
	EditProfilePresenter mPresenter;

	// Props
	public Profile mProfile;
	protected String mSelectedCountryId = "";
	/**
	 * Region and town ids are set only by picking a town suggestion and are nulled whenever the
	 * city text moves away from the profile's city.
	 */
	private String mSelectedRegionId = "";
	private String mSelectedTownId = "";
	protected String mGender;
	/**
	 * Birth date parts; the month is 0-based, as DatePickerDialog uses, and the getter adds 1 for
	 * the server.
	 */
	protected int mBdYear;
	protected int mBdMonth;
	protected int mBdDay;
	/**
	 * Keys of the checked dating purposes; addUnique keeps each key at most once.
	 */
	protected ArrayList<String> mDatingPurposesSelections = new ArrayList<String>();
	/**
	 * Current town suggestions, replaced by the filter's publishResults and read by position in
	 * both the adapter and the item-click handler.
	 */
	private ArrayList<String> mTownResultList;

	// Extras picker id's
	private Integer mSelectedSmokingId = 1;
	private Integer mSelectedEducationId = 1;
	private Integer mSelectedChildrenId = 1;

	/**
	 * Site language ids; replaced by the profile's list, then rebuilt without duplicates each time
	 * the text is written.
	 */
	public ArrayList<Integer> mSelectedLanguages=new ArrayList<Integer>();

	/**
	 * Runs before the views exist, so only the image loader and the presenter's back-reference are
	 * set here.
	 */
	@AfterInject
	void afterInject() {
		this.mPicasso = PicassoUtils.with(getActivity());
		mPresenter.setFragment(this);
	}

	@AfterViews
	void afterViews() {

		AnimationUtils.fadeIn(container);
		mPresenter.fetchEditFields();
		// If setProfile came first its populate was skipped for lack of a view, so it happens
		// here; otherwise setProfile populates once the view exists.
		if (mProfile != null) {
			populateViews();
		}
	}

	public void setProfile(Profile profile) {
		mProfile = profile;
		if (getView() != null) {
			populateViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the "city must be selected" error left by a blocked save, posted to the view's
		// queue rather than run at once.
		if (cityEdit != null) {
			cityEdit.post(new Runnable() {
				@Override
				public void run() {
					cityEdit.setError(null);
				}
			});

		}
	}
	

	@UiThread
	void populateViews() {
		// Queued on the UI thread: the refetch after a save can arrive once the form was left.
		if (!isAdded()) return;

		this.mPicasso.load(mProfile.getLargePictureUrl()).into(this.mainPhoto);

		aboutMeEdit.setText(this.mProfile.about);
		nameEdit.setText(this.mProfile.username);
		heightEdit.setText(this.mProfile.height);

		// initTownAutoComplete runs last, so cityEdit already holds the profile's city before the
		// country spinner's first selection callback can arrive.
		initSmallPhotos();

		initGenderPicker();
		initAgePicker();
		initChildrenPicker();
		initSmokingPicker();
		initEducationPicker();
        initLanguagesBlock();
		initCountryPicker();
		initTownAutoComplete();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the action unconsumed, so the default IME handling still runs
		// after the keyboard is hidden.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			hideKeyboard();
		}
		return false;
	}

	private void hideKeyboard() {
		if (getActivity() != null) {
			try {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Any view's window token identifies the window; aboutMeEdit is used here.
				imm.hideSoftInputFromWindow(aboutMeEdit.getWindowToken(), 0);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Countries' map is keyed by English name with the country id as value, so the spinner shows
	 * sorted names and a position maps back to an id through the map.
	 */
	private void initCountryPicker() {
		final HashMap<String, String> englishNames = Countries.getEnglishNames();
		final ArrayList<String> countryArray=new ArrayList<String>();
		for(Entry<String,String> mapEntry : englishNames.entrySet()){
			countryArray.add(mapEntry.getKey());
		}
		Collections.sort(countryArray, new Comparator<String>() {
	            public int compare(String o1, String o2) {
	                return o1.compareToIgnoreCase(o2);
	            }
		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.simple_spinner_item, countryArray);
		adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);
		if (mProfile != null&&mProfile.country!=null) {
			// The profile's country is turned into its English name, which gives both the stored
			// id and the spinner position.
			String englishName=Countries.findEnglishName(mProfile.country);
			mSelectedCountryId = englishNames.get(englishName);
			countrySpinner.setSelection(countryArray.indexOf(englishName));
		}
		countrySpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String newSelectionId = englishNames.get(countryArray.get(position));
						// The city is reset only on a real country change, so the callback
						// re-reporting the profile's own country leaves the city in place.
						if (!newSelectionId.equals(mSelectedCountryId)) {
							mSelectedCountryId = newSelectionId;
							// Clearing the text also fires the TextWatcher below, which nulls the
							// region id too.
							cityEdit.setText("");
							mSelectedTownId = null;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	private void initTownAutoComplete() {
		cityEdit.setText(mProfile.city);
		// Suggestions are requested from the first typed character.
		cityEdit.setThreshold(1);
		cityEdit.setAdapter(new TownAutoCompleteAdapter(getActivity(),
				R.layout.widget_simple_spinner_dropdown_item));
		cityEdit.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has already put the full suggestion into the field; text from " (" on
				// is cut, so "Paris (Ile-de-France)" becomes "Paris".
				if (cityEdit.getText().toString().indexOf(" (") > 0) {
					cityEdit.setText(cityEdit.getText().toString()
							.substring(
									0,
									cityEdit.getText().toString()
											.indexOf(" (")));
				}
				// The ids are assigned after the setText above, because that setText fires the
				// watcher that nulls them; the full suggestion string from the list is what the
				// presenter resolves.
				Town town = mPresenter.getTown(mTownResultList
						.get(position));
				mSelectedRegionId = town.regionId;
				mSelectedTownId = town.townId;
			}
		});
		cityEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only text different from the profile's city drops the ids; typing the original
				// city back keeps them, and locationChanged is then false as well.
				if (!s.toString().equals(mProfile.city)) {
					mSelectedRegionId = null;
					mSelectedTownId = null;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initGenderPicker() {
		// Resources need an attached fragment, so an unattached fragment skips the picker.
		if (isAdded()) {
			String[] values = { getResources().getString(R.string.male),
					getResources().getString(R.string.female) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.simple_spinner_item, values);
			adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
			genderSpinner.setAdapter(adapter);
			genderSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is male and 1 female, matching the setSelection below; the
					// listener is attached first so that selection reaches mGender through the
					// callback.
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
			genderSpinner.setSelection((mProfile.isMale() ? 0 : 1));
		}
	}

	private void initAgePicker() {
		// The profile's month is treated as 0-based, like DatePicker's, since setAgeText adds 1 to
		// show it.
		mBdYear = mProfile.getBirthYear();
		mBdMonth = mProfile.getBirthMonthComputerized();
		mBdDay = mProfile.getBirthDay();
		setAgeText();
		// If the dialog can't be built, birthDatePicker stays as it was and onBirthdateClick shows
		// nothing when it is null.
		try {
			birthDatePicker = new DatePickerDialog(getActivity(),
					new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mBdYear = year;
							mBdMonth = monthOfYear;
							mBdDay = dayOfMonth;
							setAgeText();
						}
					}, mBdYear, mBdMonth,
					mBdDay);
		} catch (Exception e) {

		}
	}

	private void setAgeText() {
		// Zero-pads to two digits: day 5 gives "005".substring(1) = "05", day 12 gives
		// "0012".substring(2) = "12"; month 0 shows as "01", e.g. "05.01.1990".
		String bdDay = String.valueOf(mBdDay);
		String bdMonth = String.valueOf((mBdMonth + 1));
		ageEdit.setText(String.format("%s.%s.%s",
				("00" + bdDay).substring(bdDay.length()),
				("00" + bdMonth).substring(bdMonth.length()), mBdYear));
	}

	@UiThread
	public void setDatingPurposes(Map<String, String> datingPurposes) {
		// Options arriving while the form is hidden, detached or without a profile are dropped,
		// not stored.
		if (isVisible() && isAdded() && mProfile != null) {
			myMissionContainer.removeAllViews();
			for (Entry<String, String> entry : datingPurposes.entrySet()) {
				CheckBox cb = new CheckBox(getActivity());
				cb.setText(entry.getValue());
				cb.setTag(entry.getKey());
				cb.setTextColor(getActivity().getResources().getColor(
						R.color.darkest_gray));
				cb.setTextSize(12f);
				cb.setOnCheckedChangeListener(null);

				// Check the checkbox if needed
				if (mProfile.hasMission(entry.getKey())) {
					cb.setChecked(true);
					addUnique(mDatingPurposesSelections, (String) cb.getTag());
				}

				cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							addUnique(mDatingPurposesSelections,
									(String) buttonView.getTag());
						} else {
							remove(mDatingPurposesSelections,
									(String) buttonView.getTag());
						}

					}
				});
				myMissionContainer.addView(cb);
			}
		}
	}

	/**
	 * Removing first and then appending keeps the tag unique and moves it to the end.
	 */
	private void addUnique(ArrayList<String> selections,
			String tag) {
		remove(selections, tag);
		selections.add(tag);

	}

	private void remove(ArrayList<String> selections, String tag) {
		for (int i = 0; i < selections.size(); i++) {
			if (selections.get(i).equals(tag)) {
				selections.remove(i);
			}
		}

	}

	/**
	 * Returns the field itself, so the caller sees later checkbox changes.
	 */
	public ArrayList<String> getDatingPurposes() {
		return mDatingPurposesSelections;
	}

	@Subscribe
	public void onUploadPhoto(UploadPhotoEvent e) {
		// A local uri takes precedence over a Facebook photo id; the pending thumbnail is added
		// either way.
		if (e.uri != null) {
			mPresenter.uploadPhoto(e.uri);
		} else if (e.fbPhotoId != null) {
			mPresenter.uploadFbPhoto(e.fbPhotoId);
		}
		SmallPendingPhotoEditView photoView = SmallPendingPhotoEditView_.build(
				getActivity());
		photoView.setSource(e.uri, e.url);
		// Inserted at index 0 and scrolled to the start, so the newest upload is visible first.
		photosContainer.addView(photoView, 0);
		photoScroller.smoothScrollTo(0, 0);
	}

	@Click(R.id.btnAddPhoto)
	void onAddPhotoClick(View view) {
		// Popovers are shown by posting an event on the bus inherited from BaseFragment.
		PopoverAddPhoto popoverAddPhoto = PopoverAddPhoto_.build(getActivity());
		bus.post(new ShowPopoverEvent(popoverAddPhoto));
	}

	@Click(R.id.saveBtn)
	void onSaveClick(View view) {
		// A save is refused while the city text differs from the profile's city and no suggestion
		// has been picked, since only a pick sets the town id.
		if(locationChanged() && this.mSelectedTownId==null){
		    // a town must be picked from the suggestions
		    cityEdit.setError(getActivity().getString(R.string.city_must_be_selected));
		}else{
		    // The listener hears of the save before the presenter starts it; the brand background
		    // marks the save in progress until onUpdateSuccess or onUpdateFailed resets it to
		    // blue.
		    if(this.profileEditListener!=null) this.profileEditListener.onProfileChanged();
		           mPresenter.saveChanges();
		           view.setBackgroundResource(R.drawable.btn_brand_rounded);
		}
	}

	private void initSmallPhotos() {
		photosContainer.removeAllViews();
		if (mProfile.pictures != null) {
			for (int i = 0; i < mProfile.pictures.size(); i++) {
				final Photo photo = mProfile.pictures.get(i);
				// The main photo is left out because mainPhoto shows it; each thumbnail opens the
				// modify popover for its own captured photo.
				if (!photo.isMain()) {
					try {
						SmallPhotoEditView view = SmallPhotoEditView_.build(
								getActivity());
						view.setPhoto(photo);
						photosContainer.addView(view);
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								bus.post(new ShowPopoverEvent(PopoverModifyPhoto_
										.build(getActivity(), photo)));

							}
						});
					} catch (Exception e) {
						// A thumbnail that fails to build is skipped; the rest still appear.
						e.printStackTrace();
					}
				}
			}
		}
	}

	public String getAboutMe() {
		return this.aboutMeEdit.getText().toString();
	}

	@Click(R.id.addAgeContainer)
	public void onBirthdateClick(View view) {
		if (birthDatePicker != null) {
			birthDatePicker.show();
		}
	}

	public String getGender() {
		return mGender;
	}

	public String getName() {
		return nameEdit.getText().toString();
	}

	public String getHeight() {
		return heightEdit.getText().toString();
	}

	public String getChildrenRaw() {
		return String.valueOf(mSelectedChildrenId);
	}

	public String getSmokingRaw() {
		return String.valueOf(mSelectedSmokingId);
	}

	public String getEducationRaw() {
		return String.valueOf(mSelectedEducationId);
	}

	public String getBirthdateDay() {
		return String.valueOf(mBdDay);
	}

	public String getBirthdateMonth() {
		// Months don't start from 0 on server
		return String.valueOf((mBdMonth + 1));
	}

	public String getBirthdateYear() {
		return String.valueOf(mBdYear);
	}

	public String getCountryId() {
		return mSelectedCountryId;
	}

	public String getRegionId() {
		return mSelectedRegionId;
	}

	public String getTownId() {
		return mSelectedTownId;
	}
	
	
	public ArrayList<Integer> getSelectedLanguages(){
		return mSelectedLanguages;
	}

	@UiThread
	public void onUpdateSuccess() {
		// On success the form is left through the activity's back handling.
		Toast.makeText(getActivity(), R.string.profile_updated,
				Toast.LENGTH_SHORT).show();
		this.saveBtn.setBackgroundResource(R.drawable.btn_blue_rounded);
		getActivity().onBackPressed();
	}

	@UiThread
	public void onUpdateFailed() {
		Toast.makeText(getActivity(), R.string.failed_to_update,
				Toast.LENGTH_SHORT).show();
		this.saveBtn.setBackgroundResource(R.drawable.btn_blue_rounded);
	}

	@UiThread
	public void showLoading() {
		if (isAdded()) {
			mLoadingDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.loading_), true);
		}
	}

	@UiThread
	public void hideLoading() {
		// Relies on showLoading having run while the fragment was added, since that is what
		// creates mLoadingDialog.
		mLoadingDialog.dismiss();
	}

	@Subscribe
	public void onModifyPhotoEvent(ModifyPhotoEvent e) {
		// The event type string chooses the presenter call; other types are ignored.
		if (e.isType("SET_PRIMARY")) {
			mPresenter.setMainPhoto(e.id);

		} else if (e.isType("DELETE")) {
			mPresenter.deletePhoto(e.id);
		}
	}

	/**
	 * The adapter keeps nothing of its own: count and items come from mTownResultList, which its
	 * filter replaces.
	 */
	class TownAutoCompleteAdapter extends ArrayAdapter<String>
			implements Filterable {

		public TownAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return (mTownResultList != null ? mTownResultList.size() : 0);
		}

		@Override
		public String getItem(int index) {
			// An index past the list end yields an empty string instead of an exception.
			return (mTownResultList.size() > index ? mTownResultList.get(index)
					: "");
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					// Filter runs this on a worker thread, so searchTowns may block; a null
					// constraint or null result leaves the count at 0.
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						ArrayList<String> towns = mPresenter.searchTowns(constraint
								.toString());
						if (towns != null) {
							// Assign the data to the FilterResults
							filterResults.values = towns;
							filterResults.count = towns.size();
						}
					}

					return filterResults;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// The list is swapped on the UI thread, where the adapter and the clicks read
					// it. With no results the adapter is invalidated, which closes the suggestion
					// list.
					mTownResultList = (ArrayList<String>) results.values;
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
	}

	public void setOnProfileEditListener(IProfileEditListener listener) {
		this.profileEditListener = listener;
	}
	
	@Click(R.id.mainPhoto)
	public void onMainPhotoClick(View view) {
		bus.post(new ShowPopoverEvent(PopoverModifyPhoto_.build(getActivity(),
				mProfile.getSuggestedPicture())));
	}
	
	
	/**
	 * False when the profile or its city is null, so the town check in onSaveClick never blocks in
	 * that case.
	 */
	public boolean locationChanged(){
	    
	    return mProfile!=null && mProfile.city!=null && !cityEdit.getText().toString().equals(mProfile.city);
	}
	
	private void initChildrenPicker() {
		if (isAdded()) {
			// The array order is the stored value: position 0 is "not chosen", and the raw value
			// below is used directly as the position.
			String[] children_arr = { getString(R.string.profile_not_choosen),
					getString(R.string.kids_1), getString(R.string.kids_2),
					getString(R.string.kids_3) };

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.simple_spinner_item, children_arr);
			adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
			childrenSpinner.setAdapter(adapter);

			childrenSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							mSelectedChildrenId = position;
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			childrenSpinner.setSelection(mProfile.extra.childrenRaw.intValue());

		}
	}

	private void initSmokingPicker() {
		if (isAdded()) {
			String[] smoking_arr = { getString(R.string.profile_not_choosen),
					getString(R.string.smoking_1), getString(R.string.smoking_2),
					getString(R.string.smoking_3) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.simple_spinner_item, smoking_arr);
			adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
			smokingSpinner.setAdapter(adapter);

			smokingSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							mSelectedSmokingId = position;
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			// As with children, the stored smoking value is the spinner position.
			smokingSpinner.setSelection(mProfile.extra.smokingRaw.intValue());

		}
	}
	
	private void initEducationPicker() {
		if (isAdded()) {
			String[] education_arr = { getString(R.string.profile_not_choosen),
					getString(R.string.education_1),
					getString(R.string.education_2),
					getString(R.string.education_3),
					getString(R.string.education_5),
					getString(R.string.education_6) };

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.simple_spinner_item, education_arr);
			adapter.setDropDownViewResource(R.layout.widget_simple_spinner_dropdown_item);
			educationSpinner.setAdapter(adapter);

			educationSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// site ids skip education 4
							int siteEducation;
							// Position 4 (education_5) becomes site id 5 and position 5 becomes 6;
							// positions 0 to 3 pass through unchanged.
							siteEducation=position;
							if(siteEducation>3){
							    siteEducation+=1;
							}
							mSelectedEducationId = siteEducation;
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			Integer selectionId = mProfile.extra.educationRaw;
			// The reverse mapping: site id 5 selects position 4 and 6 selects position 5.
			if (selectionId > 0 && selectionId > 3) {
				selectionId = selectionId - 1;
			}
			educationSpinner.setSelection(selectionId);
		}
	}

    	
	/*
	 * LANGUAGES CHOOSER STUFF
	 */

	public void initLanguagesBlock() {
		// The profile's languages replace the selection, then the text is written and the adapter
		// and dialog get a back-reference so their toggles reach this fragment.
		if (isAdded()) {
			if(mProfile.extra.languagesRaw!=null){
				mSelectedLanguages=mProfile.extra.languagesRaw;
			}
			writeLanguageTextForUser();
			mLanguagesChooserAdapter.setFragment(this);
			mLanguagesChooserDialog.setFragment(this);
		    mLanguagesChooserDialog.setAdapter(mLanguagesChooserAdapter, null);
		}
	}
	

	public void writeLanguageTextForUser(){
	    String text="";
	    
	    // Duplicates are dropped through a HashSet, so the list order afterwards follows the set's
	    // iteration order, not the order of selection. The selection becomes a list of its own, so
	    // the dialog's toggles never change the profile's languages, which Cancel goes back to.
	    HashSet<Integer> hashSet = new HashSet<Integer>();
	    hashSet.addAll(mSelectedLanguages);
	    mSelectedLanguages = new ArrayList<Integer>(hashSet);
	    
	    if(mSelectedLanguages!=null && mSelectedLanguages.size()>0){
    	    for(Integer lang:mSelectedLanguages){
    	        if(text.length()>0){
    	            text+=", ";
    	        }
    	        // Each site id is converted to an app id before the string lookup, e.g. site id 10
    	        // gives app id 9 and the string language_9.
    	        text+=getLanguageTranslation(convertSiteLangIdToAppLangId(lang));
    	    }
	    }
        languagesEdit.setText(text);
    }
	
	public String getLanguageTranslation(Integer languageId){
	    String translation="";
	    try {
          // The R.string field named "language_" plus the id is found by reflection; a missing
          // field leaves the name as an empty string.
          Field resourceField = R.string.class.getDeclaredField("language_"+languageId);
          Integer resId = resourceField.getInt(resourceField);
          translation=getString(resId);
        } catch (Exception e) {
        }
        return translation;
	}

	
    public void toggleSelectedLanguages(Integer languageId) {
        if(languageId!=null){
            try {
                // languageId is an Integer, so remove(Object) is chosen and the value is removed,
                // not the element at that index.
                if(mSelectedLanguages.contains(languageId)){
                    mSelectedLanguages.remove(languageId);
                }else{
                  mSelectedLanguages.add(languageId);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }
    

    /**
     * App ids up to 38 gain 1 and higher ones gain 2: app 38 gives site 39, app 39 gives site 41.
     */
    public Integer convertAppLangIdToSiteLangId(Integer langId){
        Integer SiteLangId=langId;

    	if(langId<=38){
    	   SiteLangId = SiteLangId+1;
	    }else{
		   SiteLangId = SiteLangId+2;
	    }
        return SiteLangId;
    }

    /**
     * Site ids up to 40 lose 1 and 41 to 46 lose 2: site 39 gives app 38, site 41 gives app 39;
     * ids above 46 are returned unchanged.
     */
    public Integer convertSiteLangIdToAppLangId(Integer langId){
        Integer AppLangId=langId;

    	if(langId<=40){
    	   AppLangId = AppLangId-1;
	    }else if(langId<=46){
		   AppLangId = AppLangId-2;
	    }
        return AppLangId;
    }
	
	
    @Click(R.id.languagesEdit)
    public void languagesEditClick() {
    	// Opens the chooser that initLanguagesBlock bound to this fragment and its adapter.
    	mLanguagesChooserDialog.show();
    }

}
