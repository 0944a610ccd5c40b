/*
 * Backs the Preferences settings with a private SharedPreferences file named "Preferences". Each
 * read accessor returns a field wrapper bound to a key spelled exactly like the method. Its
 * default matches the interface annotation, or is an empty string or zero where none is declared.
 * Writes go through edit(), which returns a PreferencesEditor_ whose accessors give chainable
 * editor fields on the same keys. Each key string appears twice, once in the reader and once in
 * the editor, so renaming only one of them splits a setting across two keys.
 */
package com.torrara.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_ extends SharedPreferencesHelper {

	private Context context_;
	
	/**
	 * MODE_PRIVATE limits the file to this app, and any instance built with any of the app's
	 * contexts reads the same named file.
	 */
	public Preferences_(Context context) {
		super(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE));
		context_ = context;
	}

	/**
	 * Returns a fresh editor over the same preferences on each call; nothing is written until
	 * apply() is called on that editor.
	 */
	public PreferencesEditor_ edit() {
		return new PreferencesEditor_(getSharedPreferences());
	}

	public StringPrefField languageCode() {
		// Default "none" mirrors @DefaultString in Preferences and is the sentinel that
		// LanguageHelper.getRootUrl checks for.
		return stringField("languageCode", "none");
	}

	public StringPrefField authCookieValue() {
		return stringField("authCookieValue", "");
	}

	public StringPrefField unqidCookieValue() {
		return stringField("unqidCookieValue", "");
	}

	public StringPrefField authToken() {
		return stringField("authToken", "");
	}

	public StringPrefField userId() {
		return stringField("userId", "");
	}

	public StringPrefField gcmRegistrationId() {
		return stringField("gcmRegistrationId", "");
	}

	/**
	 * Defaults to 0 here, although the interface declares no default for this key.
	 */
	public IntPrefField oldAppVersion() {
		return intField("oldAppVersion", 0);
	}

	public BooleanPrefField tutorialSeen() {
		return booleanField("tutorialSeen", false);
	}

	public IntPrefField rateUsDialogCalledTimes() {
		return intField("rateUsDialogCalledTimes", 0);
	}

	public LongPrefField rateUsDialogCallTime() {
		return longField("rateUsDialogCallTime", 0);
	}

	public BooleanPrefField rateUsDialogDisabled() {
		return booleanField("rateUsDialogDisabled", false);
	}

	public LongPrefField lastInterstitialAdsCallTime() {
		return longField("lastInterstitialAdsCallTime", 0);
	}

	public IntPrefField viewsWithoutInterstitialAds() {
		return intField("viewsWithoutInterstitialAds", 0);
	}

	/**
	 * The self-type parameter lets each editor field's setter return this editor, so several keys
	 * can be set in one chain before apply().
	 */
	public static final class PreferencesEditor_ extends EditorHelper<PreferencesEditor_> {

		/**
		 * The constructor is package-private, so code outside the storage package gets an editor
		 * through edit().
		 */
		PreferencesEditor_(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		public StringPrefEditorField<PreferencesEditor_> languageCode() {
			return stringField("languageCode");
		}

		public StringPrefEditorField<PreferencesEditor_> authCookieValue() {
			return stringField("authCookieValue");
		}

		public StringPrefEditorField<PreferencesEditor_> unqidCookieValue() {
			return stringField("unqidCookieValue");
		}

		public StringPrefEditorField<PreferencesEditor_> authToken() {
			return stringField("authToken");
		}

		public StringPrefEditorField<PreferencesEditor_> userId() {
			return stringField("userId");
		}

		public StringPrefEditorField<PreferencesEditor_> gcmRegistrationId() {
			return stringField("gcmRegistrationId");
		}

		public IntPrefEditorField<PreferencesEditor_> oldAppVersion() {
			return intField("oldAppVersion");
		}

		public BooleanPrefEditorField<PreferencesEditor_> tutorialSeen() {
			return booleanField("tutorialSeen");
		}

		public IntPrefEditorField<PreferencesEditor_> rateUsDialogCalledTimes() {
			return intField("rateUsDialogCalledTimes");
		}

		public LongPrefEditorField<PreferencesEditor_> rateUsDialogCallTime() {
			return longField("rateUsDialogCallTime");
		}

		public BooleanPrefEditorField<PreferencesEditor_> rateUsDialogDisabled() {
			return booleanField("rateUsDialogDisabled");
		}

		public LongPrefEditorField<PreferencesEditor_> lastInterstitialAdsCallTime() {
			return longField("lastInterstitialAdsCallTime");
		}

		public IntPrefEditorField<PreferencesEditor_> viewsWithoutInterstitialAds() {
			return intField("viewsWithoutInterstitialAds");
		}

	}

}
