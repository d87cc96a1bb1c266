/*
 * Shows a non-cancelable single-choice list of attachment names and returns the chosen
 * attachment's id and name as RESULT_OK extras. The names come from a flat String array of id/name
 * pairs passed in the Intent. The loop fills attachmentPdfMap from name to id and fills the
 * adapter with names in array order. The click handler then looks the id back up by the tapped
 * name. Cancel only finishes the activity, and an Intent without extras finishes it at once with
 * no dialog.
 */
package com.dravirio.family;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class AlertDialogListActivity extends AppCompatActivity {

    public static final String EXTRA_NAME_ATTACHMENT_FILE_NAME = "ExtraNameAlertDialogAttachmentFileName";

    public static final String EXTRA_NAME_ATTACHMENT_PDF = "ExtraNameAlertDialogAttachmentPdf";
    public static final String EXTRA_NAME_ATTACHMENT_ID = "ExtraNameAlertDialogAttachmentId";


    private Map<String, String> attachmentPdfMap;
    /**
     * While the loop runs, this holds the id from the previous even index until its paired name
     * arrives; after a tap it holds the selected item's id.
     */
    private String keyAttachmentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();

        if (myIntent.getExtras() != null) {

            String[] attachmentFilePdf = null;

            if (myIntent.getExtras().containsKey(EXTRA_NAME_ATTACHMENT_PDF)) {
                attachmentFilePdf = myIntent.getExtras().getStringArray(EXTRA_NAME_ATTACHMENT_PDF);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(getString(R.string.message_dialog_select_file));
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_singlechoice);
            // Pdfs names
            attachmentPdfMap = new HashMap<String, String>();

            // Fill the map key = Name pdf, value = id attachment
            int i = 0;
            // Example: {"7","a.pdf","9","b.pdf"} gives the map a.pdf→7, b.pdf→9 and the rows
            // a.pdf, b.pdf. A repeated name keeps the last id in the map but still adds a second
            // row, and a trailing id with no name is ignored.
            for (String attachmentPdf : attachmentFilePdf) {

                if(i % 2 == 0) {
                    // Id attachments
                    keyAttachmentId = attachmentPdf;
                } else {
                    // Pdfs name
                    attachmentPdfMap.put(attachmentPdf, keyAttachmentId);
                    arrayAdapter.add(attachmentPdf);
                }
                i++;
            }


            builder.setNegativeButton(getString(R.string.message_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                    finish();
                }
            });


            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);
                    keyAttachmentId = attachmentPdfMap.get(strName);

                    Intent resultIntent = new Intent();
                    // The id goes back under EXTRA_NAME_ATTACHMENT_ID and the name under
                    // EXTRA_NAME_ATTACHMENT_PDF, the same key the caller used for the input array.
                    resultIntent.putExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_ID, keyAttachmentId);
                    resultIntent.putExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_PDF, strName);
                    setResult(Activity.RESULT_OK, resultIntent);
                    dialog.dismiss();
                    dialog.cancel();
                    finish();

                }
            });
            // Back and outside touches do not close the dialog; only Cancel or a selection ends
            // the activity.
            builder.setCancelable(false);
            builder.show();

        } else {
            finish();
        }

    }

}
