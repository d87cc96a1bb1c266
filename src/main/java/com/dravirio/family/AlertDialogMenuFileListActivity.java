/*
 * Shows a non-cancelable list of menu files and opens the chosen one in another app through an
 * ACTION_VIEW Intent. The Intent carries a flat String array of path/name pairs, plus an optional
 * center name and month. The loop maps each name to the path before it and lists the names.
 * Selecting a row builds a URL from the base string resource and that path; if no app can handle
 * it, a toast is shown instead. Either way the dialog closes and the activity finishes without
 * setting a result.
 */
package com.dravirio.family;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * ALERT DIALOG MENU FILE LIST
 */

public class AlertDialogMenuFileListActivity extends AppCompatActivity {

    public static final String EXTRA_NAME_MENU_FILE_LIST = "ExtraNameAlertDialogMenuFileList";

    public static final String EXTRA_NAME_NAME_CENTER = "ExtraNameNameCenter";
    public static final String EXTRA_NAME_MONTH = "ExtraNameMonth";


    private Map<String, String> menuFileMap;
    private String menuFileUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();

        if (myIntent.getExtras() != null) {

            // Starts as an empty array, so a missing list extra gives zero entries and leads to
            // the "no menus" row instead of the selectable list.
            String[] menuFileList = new String[0];
            String nameCenter = null;
            String month = null;

            if (myIntent.getExtras().containsKey(EXTRA_NAME_MENU_FILE_LIST)) {
                menuFileList = myIntent.getExtras().getStringArray(EXTRA_NAME_MENU_FILE_LIST);
            }

            if (myIntent.getExtras().containsKey(EXTRA_NAME_NAME_CENTER)) {
                nameCenter = myIntent.getExtras().getString(EXTRA_NAME_NAME_CENTER);
            }

            if (myIntent.getExtras().containsKey(EXTRA_NAME_MONTH)) {
                month  = myIntent.getExtras().getString(EXTRA_NAME_MONTH);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);

            // Si enviamos el nombre del centro y el nombre del mes, lo mostramos
            if(nameCenter != null && month != null) {
                builder.setTitle(getString(R.string.main_diner_dialog_select_file_title_complete, month, nameCenter));
            } else {
                builder.setTitle(getString(R.string.main_diner_dialog_select_file));
            }

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_singlechoice);
            // Menus names
            menuFileMap = new HashMap<String, String>();

            // Fill the map
            int i = 0;
            // Example: {"m/jan.pdf","January"} maps January→m/jan.pdf and lists January; when
            // names repeat, the last path wins in the map.
            for (String menuFile : menuFileList) {

                if (i % 2 == 0) {
                    menuFileUrl = menuFile;
                } else {
                    menuFileMap.put(menuFile, menuFileUrl);
                    arrayAdapter.add(menuFile);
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

            // An empty map means no pair was read, so a single notice row is shown and tapping it
            // only closes the dialog.
            if(menuFileMap.size() > 0) {

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            String strName = arrayAdapter.getItem(which);
                            menuFileUrl = menuFileMap.get(strName);
                            // The stored path is appended directly to the url_pdf base string,
                            // with no separator added.
                            String url = getString(R.string.url_pdf) + menuFileUrl;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);

                        } catch (ActivityNotFoundException aex) {
                            // The application context is used so the toast still shows after this
                            // activity finishes below.
                            Toast.makeText(getApplicationContext(), getString(R.string.error_no_browser), Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                        dialog.cancel();
                        finish();
                    }
                });
            } else {

                arrayAdapter.add(getString(R.string.main_diner_dialog_no_menus));

                // Si no hay menús disponibles, solo mostramos el aviso
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        dialog.cancel();
                        finish();
                    }
                });

            }


            builder.setCancelable(false);
            builder.show();

        } else {
            finish();
        }

    }

}
