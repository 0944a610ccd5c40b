/*
 * Static helpers for connectivity checks, screen size, unit conversion, media path lookup, a
 * no-connection dialog, link-style text spans, an API level check and tolerant string formatting.
 * Screen sizes come from the default display's metrics, while dp conversion uses the density from
 * the context's resources.
 */
package com.torrara.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrara.android.R;

import java.util.IllegalFormatConversionException;

public class Utils {

    /**
     * Check if the device is currently connected to the Internet
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection at all; otherwise a network that is
        // still connecting also counts as online.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Get the screen density of the device
     */
    public static float getScreenDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthPx(Context ctx) {
        DisplayMetrics outMetrics = getDisplayMetrics(ctx);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeightPx(Context ctx) {
        DisplayMetrics outMetrics = getDisplayMetrics(ctx);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidthDp(Context ctx) {
        DisplayMetrics outMetrics = getDisplayMetrics(ctx);
        // Float division, then floor: 1080 px at density 3.0 gives 360 dp, and 1081 px also gives
        // 360.
        return (int) Math.floor(outMetrics.widthPixels / ctx.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeightDp(Context ctx) {
        DisplayMetrics outMetrics = getDisplayMetrics(ctx);
        return (int) Math.floor(outMetrics.heightPixels / ctx.getResources().getDisplayMetrics().density);
    }

    public static float convertPixelsToDp(float px, Context ctx) {
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: 300 px at density 2.0 gives 150 dp.
        return px / metrics.density;

    }

    public static int convertDpToPx(int dp, Context ctx) {
        // applyDimension scales by density and the cast truncates, so 3 dp at density 1.33 is 3.99
        // and is returned as 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());

    }

    /**
     * Fills a fresh DisplayMetrics from the window manager's default display rather than from the
     * resources.
     */
    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;

    }

    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. The
        // query must return at least one row, and getColumnIndexOrThrow throws
        // IllegalArgumentException if the data column is absent.
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public static AlertDialog.Builder buildNoConnectionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.no_internet_connection);
        builder.setMessage(R.string.you_have_no_internet_connection);
        // The dialog is not cancelable, so the back key cannot dismiss it; the caller must add a
        // button that does.
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Marks characters start through end minus one as bold, blue and underlined, using the same
     * blue as the TextView overload.
     */
    public static void link(SpannableString content, int start, int end) {
        content.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        content.setSpan(new ForegroundColorSpan(Color.rgb(18, 166, 239)), start, end, 0);
        content.setSpan(new UnderlineSpan(), start, end, 0);
    }

    public static void link(TextView textView, boolean bold) {
        // Copies the current text into a new spannable so its whole length can be styled, then
        // sets it back; bold is applied only when requested.
        SpannableString content = new SpannableString(textView.getText());
        if (bold) {
            content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
        }
        content.setSpan(new ForegroundColorSpan(Color.rgb(18, 166, 239)), 0, content.length(), 0);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Only a conversion mismatch is caught, so "%d" with a String argument returns an empty
     * string. Other format errors still throw, for example a second "%s" with only one argument.
     */
    public static String stringFormat(String format, String arg) {
        String result;
        try {
            result = String.format(format, arg);
        } catch (IllegalFormatConversionException e) {
            result = "";
        }
        return result;
    }
}
