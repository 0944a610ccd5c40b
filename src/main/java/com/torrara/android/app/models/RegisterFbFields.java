/*
 * Maps a Facebook-style profile JSON object into fields, ignoring unknown keys, and derives city,
 * country and birth date parts for a registration form. The location text is split at a comma into
 * city and country. The birthday string is parsed once into a Calendar that the three date getters
 * share. When the birthday is missing or does not parse, the getters fall back to fixed defaults.
 */
package com.torrara.android.app.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterFbFields implements Serializable {

    private static final long serialVersionUID = -1659852379968840431L;

    @JsonProperty("id")
    public String fbId;

    @JsonProperty("name")
    public String name;

    @JsonProperty("email")
    public String email;

    @JsonProperty("location")
    public Location location;

    /**
     * With no annotation, Jackson still binds this public field from the JSON key of the same
     * name, "gender".
     */
    public String gender;

    @JsonProperty("birthday")
    public String birthday;

    /**
     * Holds the parsed birthday after the first successful parse. While birthday is null or does
     * not parse, it stays null, so each getter call tries the parse again.
     */
    private Calendar birthDateCal;

    public boolean isMale() {
        return "male".equals(gender);
    }

    public String getCity() {
        if (location == null || location.name == null) {
            return "";
        }
        // For "Kyiv, Ukraine" this gives "Kyiv". A name with no comma, or whose only comma is at
        // index 0, is returned whole.
        return location.name.indexOf(",") > 0 ? location.name.split(",")[0] : location.name;
    }

    public String getCountry() {
        if (location == null || location.name == null) {
            return "";
        }
        // The second piece is returned as is, so "Kyiv, Ukraine" gives " Ukraine" with its leading
        // space. Without a comma past index 0, the whole name comes back, just as getCity does.
        return location.name.indexOf(",") > 0 ? location.name.split(",")[1] : location.name;
    }

    /**
     * @return Defaults to 27 years before the current year
     */
    public int getBdYear() {
        Calendar cal = parseBirthdate();
        return cal == null ? Calendar.getInstance().get(Calendar.YEAR) - 27 : cal.get(Calendar.YEAR);
    }

    /**
     * @return Defaults to month index 5 (months count from 0)
     */
    public int getBdMonth() {
        Calendar cal = parseBirthdate();
        return cal == null ? 5 : cal.get(Calendar.MONTH);
    }

    /**
     * @return Defaults to the 5th day-of-month
     */
    public int getBdDay() {
        Calendar cal = parseBirthdate();
        return cal == null ? 5 : cal.get(Calendar.DAY_OF_MONTH);
    }

    private Calendar parseBirthdate() {
        if (birthday == null) {
            return null;
        }

        // The birthday is parsed once and cached. Later getter calls reuse the same Calendar
        // without parsing again. A birthday that does not parse leaves null, so the getters give
        // their defaults.
        if (birthDateCal == null) {
            try {
                // SimpleDateFormat is lenient by default, so parts out of range roll over instead
                // of failing. For example, "03/15/1990" gives year 1990, month index 2 and day 15.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                Date date = formatter.parse(birthday);
                birthDateCal = Calendar.getInstance();
                birthDateCal.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return birthDateCal;
    }

    public String getFbId() {
        return fbId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Location implements Serializable {
        private static final long serialVersionUID = -7738414438786245454L;

        public String name;
    }
}
