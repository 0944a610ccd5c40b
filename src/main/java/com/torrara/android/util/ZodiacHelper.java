/*
 * Maps a birth date to a zodiac sign image or name. Both lookups test the same date ranges in the
 * same order, from Capricorn through Sagittarius, and return the entry at the matching index of
 * zodiacSigns or zodiacTexts. The two arrays and the two methods must therefore change together.
 * Months are the zero-based Calendar constants, not 1 to 12.
 */
package com.torrara.android.util;

import com.torrara.android.R;

import java.util.Calendar;

public class ZodiacHelper {

    /**
     * Index 0 is Capricorn because the first range tested, late December to mid January, selects
     * it; the other indexes follow the order in which the ranges are tested.
     */
    public static final int[] zodiacSigns = {
            R.drawable.z_capricorn, R.drawable.z_aquarius, R.drawable.z_pisces, R.drawable.z_aries,
            R.drawable.z_taurus, R.drawable.z_gemini, R.drawable.z_cancer, R.drawable.z_leo,
            R.drawable.z_virgo, R.drawable.z_libra, R.drawable.z_scorpio, R.drawable.z_sagittarius};

    /**
     * Same order as zodiacSigns, so one index names the sign whose image sits at that index.
     */
    public static final int[] zodiacTexts = {
            R.string.z_capricorn, R.string.z_aquarius, R.string.z_pisces, R.string.z_aries,
            R.string.z_taurus, R.string.z_gemini, R.string.z_cancer, R.string.z_leo,
            R.string.z_virgo, R.string.z_libra, R.string.z_scorpio, R.string.z_sagittarius};

    /**
     * Each range covers the end of one month and the start of the next, so March 20 gives index 2
     * and March 21 gives index 3. Days are not checked against month length: February 30 still
     * matches index 2, and day 0 of January matches index 0. Only a month outside the twelve
     * Calendar values, such as 12, reaches the fallback drawable.
     */
    public static int getZodiacDrawableId(int monthOfYear, int dayOfMonth) {
        return (monthOfYear == Calendar.DECEMBER && dayOfMonth >= 22)
                || (monthOfYear == Calendar.JANUARY && dayOfMonth <= 19)
                ? zodiacSigns[0] : (monthOfYear == Calendar.JANUARY && dayOfMonth >= 20)
                || (monthOfYear == Calendar.FEBRUARY && dayOfMonth <= 18)
                ? zodiacSigns[1] : (monthOfYear == Calendar.FEBRUARY && dayOfMonth >= 19)
                || (monthOfYear == Calendar.MARCH && dayOfMonth <= 20)
                ? zodiacSigns[2] : (monthOfYear == Calendar.MARCH && dayOfMonth >= 21)
                || (monthOfYear == Calendar.APRIL && dayOfMonth <= 19)
                ? zodiacSigns[3] : (monthOfYear == Calendar.APRIL && dayOfMonth >= 20)
                || (monthOfYear == Calendar.MAY && dayOfMonth <= 20)
                ? zodiacSigns[4] : (monthOfYear == Calendar.MAY && dayOfMonth >= 21)
                || (monthOfYear == Calendar.JUNE && dayOfMonth <= 20)
                ? zodiacSigns[5] : (monthOfYear == Calendar.JUNE && dayOfMonth >= 21)
                || (monthOfYear == Calendar.JULY && dayOfMonth <= 22)
                ? zodiacSigns[6] : (monthOfYear == Calendar.JULY && dayOfMonth >= 23)
                || (monthOfYear == Calendar.AUGUST && dayOfMonth <= 22)
                ? zodiacSigns[7] : (monthOfYear == Calendar.AUGUST && dayOfMonth >= 23)
                || (monthOfYear == Calendar.SEPTEMBER && dayOfMonth <= 21)
                ? zodiacSigns[8] : (monthOfYear == Calendar.SEPTEMBER && dayOfMonth >= 22)
                || (monthOfYear == Calendar.OCTOBER && dayOfMonth <= 23)
                ? zodiacSigns[9] : (monthOfYear == Calendar.OCTOBER && dayOfMonth >= 24)
                || (monthOfYear == Calendar.NOVEMBER && dayOfMonth <= 22)
                ? zodiacSigns[10] : (monthOfYear == Calendar.NOVEMBER && dayOfMonth >= 23)
                || (monthOfYear == Calendar.DECEMBER && dayOfMonth <= 21)
                ? zodiacSigns[11] : R.drawable.z_none;
    }


    /**
     * Uses the same ranges as getZodiacDrawableId but returns a string resource. For example,
     * Calendar.JULY with day 23 returns zodiacTexts[7], and a month outside Calendar's twelve
     * returns the fallback string.
     */
    public static int getZodiacStringId(int monthOfYear, int dayOfMonth) {
        return (monthOfYear == Calendar.DECEMBER && dayOfMonth >= 22)
                || (monthOfYear == Calendar.JANUARY && dayOfMonth <= 19)
                ? zodiacTexts[0] : (monthOfYear == Calendar.JANUARY && dayOfMonth >= 20)
                || (monthOfYear == Calendar.FEBRUARY && dayOfMonth <= 18)
                ? zodiacTexts[1] : (monthOfYear == Calendar.FEBRUARY && dayOfMonth >= 19)
                || (monthOfYear == Calendar.MARCH && dayOfMonth <= 20)
                ? zodiacTexts[2] : (monthOfYear == Calendar.MARCH && dayOfMonth >= 21)
                || (monthOfYear == Calendar.APRIL && dayOfMonth <= 19)
                ? zodiacTexts[3] : (monthOfYear == Calendar.APRIL && dayOfMonth >= 20)
                || (monthOfYear == Calendar.MAY && dayOfMonth <= 20)
                ? zodiacTexts[4] : (monthOfYear == Calendar.MAY && dayOfMonth >= 21)
                || (monthOfYear == Calendar.JUNE && dayOfMonth <= 20)
                ? zodiacTexts[5] : (monthOfYear == Calendar.JUNE && dayOfMonth >= 21)
                || (monthOfYear == Calendar.JULY && dayOfMonth <= 22)
                ? zodiacTexts[6] : (monthOfYear == Calendar.JULY && dayOfMonth >= 23)
                || (monthOfYear == Calendar.AUGUST && dayOfMonth <= 22)
                ? zodiacTexts[7] : (monthOfYear == Calendar.AUGUST && dayOfMonth >= 23)
                || (monthOfYear == Calendar.SEPTEMBER && dayOfMonth <= 21)
                ? zodiacTexts[8] : (monthOfYear == Calendar.SEPTEMBER && dayOfMonth >= 22)
                || (monthOfYear == Calendar.OCTOBER && dayOfMonth <= 23)
                ? zodiacTexts[9] : (monthOfYear == Calendar.OCTOBER && dayOfMonth >= 24)
                || (monthOfYear == Calendar.NOVEMBER && dayOfMonth <= 22)
                ? zodiacTexts[10] : (monthOfYear == Calendar.NOVEMBER && dayOfMonth >= 23)
                || (monthOfYear == Calendar.DECEMBER && dayOfMonth <= 21)
                ? zodiacTexts[11] : R.string.__;

    }
}
