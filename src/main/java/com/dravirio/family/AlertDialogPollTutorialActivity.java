/*
 * Shows a non-cancelable single-choice dialog that records a rating into the PollVo passed in
 * under EXTRA_POLL and hands that poll back to the caller. Tapping an item only sets the response;
 * the positive button returns RESULT_OK and the neutral button marks the poll declined and returns
 * RESULT_FIRST_USER.
 */
package com.dravirio.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.family.models.PollVo;

public class AlertDialogPollTutorialActivity extends AppCompatActivity {

    public static final String EXTRA_POLL = "extra_poll";
    private PollVo poll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // poll is assigned only when the launching intent carries extras containing EXTRA_POLL.
        if (intent.getExtras() != null)
            poll = (intent.getExtras().containsKey(EXTRA_POLL)) ? intent.getExtras().getParcelable(EXTRA_POLL) : null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Labels are listed in reverse resource order, so index 0 shows option_3 and index 3 shows
        // option_0; the listener maps these to MUCHO through NADA respectively.
        CharSequence[] charSequenceItems = new CharSequence[] { getString(R.string.dialog_poll_tutorial_option_3), getString(R.string.dialog_poll_tutorial_option_2), getString(R.string.dialog_poll_tutorial_option_1), getString(R.string.dialog_poll_tutorial_option_0) };
        // A checked index of -1 preselects nothing, so pressing the positive button without a
        // choice returns the poll with whatever response it already held.
        builder.setTitle(getString(R.string.dialog_poll_tutorial_message))
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(charSequenceItems, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each tap overwrites the previous response and the dialog stays open, so
                        // only the last selection before a button press is returned.
                        if (which == 3) {
                            poll.setResponse("NADA");
                        } else if (which == 2) {
                            poll.setResponse("POCO");
                        } else if (which == 1) {
                            poll.setResponse("BASTANTE");
                        } else if (which == 0) {
                            poll.setResponse("MUCHO");
                        }
                    }
                }).setPositiveButton(getString(R.string.dialog_poll_tutorial_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent();
                        // The poll goes back under the same key, so the caller reads it with
                        // EXTRA_POLL.
                        intent.putExtra(EXTRA_POLL, poll);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .setNeutralButton(getString(R.string.dialog_poll_tutorial_button_neutral), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        poll.setResponse("NO_QUIERO_CONTESTAR");

                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_POLL, poll);
                        // RESULT_FIRST_USER lets the caller tell a declined poll from an answered
                        // one, which returns RESULT_OK.
                        setResult(RESULT_FIRST_USER, intent);

                        dialog.cancel();
                        finish();
                    }
                });

        // Back presses and outside touches cannot dismiss the dialog, leaving the two buttons as
        // the only ways to finish.
        builder.setCancelable(false);

        // Skips showing a window on an activity that is already finishing.
        if (!isFinishing())
            builder.show();
    }
}
