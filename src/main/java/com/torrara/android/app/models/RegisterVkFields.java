/*
 * Maps a VK-style profile JSON object, ignoring unknown keys, and derives city, country and birth
 * date parts for registration. getCity and getCountry split the location name at a comma. The
 * three birth date getters share one Calendar, parsed lazily from the "birthdate" string in
 * month/day/year order. They fall back to fixed defaults when that string is absent or does not
 * parse.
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
public class RegisterVkFields implements Serializable {

    private static final long serialVersionUID = -1659852379968840431L;

    @JsonProperty("id")
    public String vkId;

    @JsonProperty("name")
    public String name;

    @JsonProperty("email")
    public String email;

    @JsonProperty("location")
    public Location location;

    @JsonProperty("gender")
    public String gender;

    @JsonProperty("birthdate")
    public String birthdate;

    /**
     * Cache for parseBirthdate. While it stays null, a later getter call attempts the parse again.
     */
    private Calendar birthDateCal;

    public boolean isMale() {
        return "male".equals(gender);
    }

    public String getCity() {
        if (location == null || location.name == null) {
            return "";
        }
        // For "Minsk, Belarus" this yields "Minsk". With no comma past index 0, the whole name
        // comes back.
        return location.name.indexOf(",") > 0 ? location.name.split(",")[0] : location.name;
    }

    public String getCountry() {
        if (location == null || location.name == null) {
            return "";
        }
        // Index 1 is the text after the first comma, untrimmed, so "Minsk, Belarus" yields "
        // Belarus". A name with more commas, such as "A, B, C", yields only " B".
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
        if (birthdate == null) {
            return null;
        }

        // The birthdate is parsed only on the first call, and the Calendar is cached for later
        // calls. A birthdate that does not parse leaves null, so the getters give their defaults.
        if (birthDateCal == null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.UK);
                Date date = formatter.parse(birthdate);
                birthDateCal = Calendar.getInstance();
                birthDateCal.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return birthDateCal;
    }

    public String getVkId() {
        return vkId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Location implements Serializable {
        private static final long serialVersionUID = -7738414438786245454L;

        /**
         * city_id and country_id are bound from JSON, but no getter here reads them; city and
         * country come only from name.
         */
        public String city_id;
        public String name;
        public String country_id;
    }
}
