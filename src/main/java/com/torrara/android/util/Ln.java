/*
 * Debug logging shim; the overload that takes a Throwable forwards everything to Log.d.
 */
package com.torrara.android.util;

import android.util.Log;

public class Ln {

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

}
