/*
 * Starts an AlertDialog builder with a message and, when the title is non-null, a title; callers
 * add any buttons and show it.
 */
package com.torrara.android.util;

import android.app.AlertDialog;
import android.content.Context;

public class NotificationUtil {

    public static AlertDialog.Builder getDialogWithConfirmButtons(Context ctx, String message, String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx).setMessage(message);

        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }
}
