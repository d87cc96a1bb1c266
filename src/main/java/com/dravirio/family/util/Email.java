package com.dravirio.family.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.dravirio.family.R;

/**
 * Utility class for sending email
 */

public class Email {

    /**
     *  Allows the user to send an e-mail from the default mail app.
     * @param address Recipient's e-mail
     * @param subject Subject
     * @param body Body, HTML formatted via Html.fromHtml()
     */
    public static void contact(Context context, String address, String subject, String body) {
        // ACTION_SENDTO with a mailto URI limits the targets to email apps, and Uri.fromParts
        // encodes the address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        // If no app can handle the intent, a toast is shown instead of letting the exception
        // escape.
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.login_contact_label_email)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.login_contact_email_no_email_client),Toast.LENGTH_SHORT).show();
        }
    }
}
