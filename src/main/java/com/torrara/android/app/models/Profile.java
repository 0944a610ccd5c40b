/*
 * A user profile read from JSON and wrapped in getters that turn int flags into booleans and
 * missing values into defaults. Pictures resolve through getSuggestedPicture, and the medium and
 * large URL getters fall back to a gender-based no-photo URL. A local choice field records a like,
 * skip or lock, and a match id given from outside marks a match.
 */
package com.torrara.android.app.models;

import android.content.Context;

import com.torrara.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile extends BaseModel implements Serializable {
	private static final long serialVersionUID = -2517214617578463228L;

	/**
	 * getNoPictureUrl returns the M constant for male profiles and the F constant for every other
	 * gender value, including null.
	 */
	public static final String NO_PHOTO_M_URL = "http://p4.s1.dating.example/img/nophoto_m_1.jpg";
	public static final String NO_PHOTO_F_URL = "http://p4.s1.dating.example/img/nophoto_f_1.jpg";

	public String username;
	public String gender;
	public String id;

	public ProfileExtra extra;

	@JsonProperty("dating_location")
	public DatingLocation datingLocation;

	@JsonProperty("can_message")
	public int canMessage;

	@JsonProperty("user_blocks_profile")
	public int isBlocked;

	@JsonProperty("is_vip")
	public int isVip;

	@JsonProperty("is_banned")
	public int isBanned;

	@JsonProperty("vip_days_left")
	public String vipDaysLeft;

	@JsonProperty("subscription_status")
	public String subscriptionStatus;

	public String age;
	@JsonProperty("town_name")
	public String city;

	@JsonProperty("country_name")
	public String country;

	@JsonProperty("region_name")
	public String region;

	@JsonProperty("height")
	public String height;

	public String about = "";

	@JsonProperty("profile_picture")
	public Photo profilePicture;

	@JsonProperty("pictures")
	public ArrayList<Photo> pictures = new ArrayList<Photo>();

	@JsonProperty("instagram_photos")
	public ArrayList<InstagramPhoto> instagramPhotos;

	@JsonProperty("common_friends")
	public CommonFriends commonFriends;

	@JsonProperty("common_interests")
	public CommonInterests commonInterests;

	@JsonProperty("dating_ages")
	public DatingAges datingAges;

	@JsonProperty("social_link")
	public SocialLink socialLink;

	@JsonProperty("birthday")
	public ProfileBirthday birthday;

	public static final int LIKE = 1;
	public static final int SKIP = 2;

	/**
	 * isLocked only tests for a value above -1, so LOCKED just needs to differ from -1 and stay
	 * apart from LIKE and SKIP.
	 */
	private static final int LOCKED = 999;

	private Photo mSuggestedPicture;

	private String matchId;

	/**
	 * -1 means no choice yet; LIKE, SKIP, LOCKED or any other value above -1 marks the profile as
	 * handled.
	 */
	private int mChoice = -1;

	public String getId() {
		// Turns a null id into an empty string, so callers can compare it without a null check.
		return (id == null) ? "" : id;
	}

	public int getBirthDay() {
		return (birthday != null) ? birthday.day : 0;
	}

	public int getBirthMonthComputerized() {
		// Subtracts one, so month 3 gives 2. With no birthday it returns 0, the same value that
		// month 1 gives.
		return (birthday != null) ? birthday.month - 1 : 0;
	}

	public int getBirthYear() {
		return (birthday != null) ? birthday.year : 0;
	}

	/**
	 * Drops an age or city that is null or empty, and a null country. For example, age "25", city
	 * "A" and country "B" give "25, A, B".
	 */
	public CharSequence getShortInfo() {
		return String.format("%s%s%s", ((age != null && !age.isEmpty()) ? (age + ", ") : ""),
				((city != null && !city.isEmpty()) ? (city + ", ") : ""), country != null ? country : "");
	}

	public String getMediumPictureUrl() {
		Photo pic = getSuggestedPicture();
		return (pic != null) ? pic.getMediumUrl() : getNoPictureUrl();
	}

	public String getLargePictureUrl() {
		Photo pic = getSuggestedPicture();
		return (pic != null) ? pic.getLargeUrl() : getNoPictureUrl();
	}

	private String getNoPictureUrl() {
		return isMale() ? NO_PHOTO_M_URL : NO_PHOTO_F_URL;
	}

	/**
	 * Preference order: the suggested picture, then profilePicture, then the first picture flagged
	 * main, then the first picture. For example, pictures [a, b(main)] give b. It returns null
	 * only when all are missing or pictures is empty.
	 */
	public Photo getSuggestedPicture() {
		if (mSuggestedPicture != null)
			return mSuggestedPicture;
		else if (profilePicture != null)
			return profilePicture;
		else if (pictures != null) {
			for (int i = 0; i < pictures.size(); i++) {
				if (pictures.get(i).isMain()) {
					return pictures.get(i);
				}
			}
			if (pictures.size() > 0)
				return pictures.get(0);
		}
		return null;
	}

	public boolean isMale() {
		// Only the exact lowercase "m" counts as male.
		return "m".equals(gender);
	}

	public String getHeight() {
		// A height of "0" is treated as unknown and returned as null, the same as a missing
		// height.
		return (height == null || height.equals("0")) ? null : height;
	}

	public String getPurposes() {
		return (extra == null || extra.purposes == null) ? "" : extra.purposes;
	}

	public String getEducation() {
		return (extra == null || extra.education == null) ? "" : extra.education;
	}

	public String getReligion() {
		return (extra == null || extra.religion == null) ? "" : extra.religion;
	}

	public String getSmoking() {
		return (extra == null || extra.smoking == null) ? "" : extra.smoking;
	}

	public String getLanguages() {
		return (extra == null || extra.languages == null) ? "" : extra.languages;
	}

	/**
	 * Each purposes check looks for one fixed code in purposesRaw. It returns false when
	 * hasPurposes is false, so a missing extra never throws.
	 */
	public boolean purposesFriendship() {
		return hasPurposes() ? extra.purposesRaw.contains(Integer.valueOf(1)) : false;
	}

	public boolean purposesFlirt() {
		return hasPurposes() ? extra.purposesRaw.contains(Integer.valueOf(3)) : false;
	}

	public boolean purposesRelationship() {
		return hasPurposes() ? extra.purposesRaw.contains(Integer.valueOf(4)) : false;
	}

	public boolean hasPurposes() {
		return (extra != null && extra.purposesRaw != null && !extra.purposesRaw.isEmpty());
	}

	public boolean canMessage() {
		return canMessage > 0;
	}

	public boolean isVip() {
		return isVip > 0;
	}

	public boolean isBanned() {
		return isBanned > 0;
	}

	public void setLike() {
		mChoice = LIKE;
	}

	public boolean isLiked() {
		return mChoice == LIKE;
	}

	public void setSkip() {
		mChoice = SKIP;
	}

	public boolean isSkip() {
		return mChoice == SKIP;
	}

	public boolean isLocked() {
		// True once mChoice is above -1, that is after setLike, setSkip, setLocked, or setChoice
		// with a non-negative value.
		return mChoice > -1;
	}

	public void setLocked() {
		mChoice = LOCKED;
	}

	public boolean isMatch() {
		// Compares with the value given to setMatchId, so it stays false until that is called with
		// this id. It calls equals on id, so id must be non-null.
		return id.equals(matchId);
	}

	public void setMatchId(String id) {
		this.matchId = id;
	}

	public int getPhotosCount() {
		return pictures != null ? pictures.size() : 0;
	}

	public boolean hasMainPhoto() {
		// An original URL that contains nophoto counts as no main photo. profilePicture's http
		// must be set for this check.
		return profilePicture != null && !profilePicture.getOriginalUrl().contains("nophoto");
	}

	public String getLocation() {
		// City "A" and country "B" give "A, B"; a null or empty value is dropped.
		return String.format(
				"%s%s",
				((city != null && !city.isEmpty()) ? (city + ", ") : ""),
				((country != null && !country.isEmpty()) ? country : ""));
	}

	public boolean hasMission(String mission) {
		boolean result = false;
		// mission must be a decimal integer string. A non-numeric value throws
		// NumberFormatException and a null extra throws NullPointerException; both are caught, so
		// the result stays false.
		try {
			result = extra.purposesRaw != null && extra.purposesRaw.contains(Integer.valueOf(mission));
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return result;
	}

	public String getMainPictureId() {
		return (getSuggestedPicture() != null) ? getSuggestedPicture().id : null;
	}

	public void suggestPicture(String suggestPictureId) {
		// With no match the previous suggestion stays. The loop does not stop at the first match,
		// so with duplicate ids the last one wins.
		for (Photo pic : pictures) {
			if (pic.id.equals(suggestPictureId))
				mSuggestedPicture = pic;
		}
	}

	public void chooseSuggestedPicture() {
		// Picks at random only when at least two pictures can be main; for example, 3 candidates
		// give nextInt(3), an index from 0 to 2. With zero or one candidate the current suggestion
		// is kept.
		ArrayList<Photo> possiblePics = new ArrayList<Photo>();
		if (pictures != null) {
			for (Photo pic : pictures) {
				if (pic.canBeMain())
					possiblePics.add(pic);
			}
			if (possiblePics.size() >= 2) {
				int randInd = new Random().nextInt(possiblePics.size());
				mSuggestedPicture = possiblePics.get(randInd);
			}
		}
	}

	public void setCanMessage() {
		canMessage = 1;
	}

	public boolean isActiveSubscription() {
		// Only the exact status string "active" counts; null or any other text is false.
		return "active".equals(subscriptionStatus);
	}

	public void setChoice(int choice) {
		mChoice = choice;
	}

	public boolean isBlocked() {
		return isBlocked > 0;
	}

	public String getDatingLocationString(Context ctx) {
		// A country id of 0 gives the localized all_countries text, a city id of 0 gives only the
		// country name, and otherwise the result is "city, country". datingLocation must be
		// non-null.
		return String.format("%s", (datingLocation.countryId == 0) ? ctx.getString(R.string.all_countries)
				: (datingLocation.cityId == 0) ? datingLocation.countryName : (datingLocation.cityName + ", "
						+ datingLocation.countryName));
	}
}
