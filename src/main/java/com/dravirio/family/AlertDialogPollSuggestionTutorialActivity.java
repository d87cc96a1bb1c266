package com.dravirio.family;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.family.models.PollVo;

/**
 * AlertDialogPollSuggestionTutorialActivity
 *
 * Activity que permite mostrar un diálogo de alerta.
 *
 * Ese diálogo sirve para que el usuario introduzca una sugerencia referida a una encuesta en concreto.
 *
 * El diálogo no se puede cancelar.
 *
 * La encuesta debe enviarse en el Intent mediante un bundle con el tag: EXTRA_POLL. Al pulsar el botón,
 * se devuelve result_code = RESULT_OK y el Intent.result lleva la encuesta con el mismo tag, con la
 * sugerencia asignada si el usuario ha escrito algo.
 */
public class AlertDialogPollSuggestionTutorialActivity extends AppCompatActivity {

    /**
     * Extra con la encuesta a pasar al diálogo.
     *
     * Este código será usado en el Bundle asociado al Intent, con el que se pasan los datos al diálogo.
     */
    public static final String EXTRA_POLL = "extra_poll";

    private PollVo poll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();

        if (myIntent.getExtras() != null) {

            if (myIntent.getExtras().containsKey(EXTRA_POLL)) {
                // The extra must hold a PollVo, otherwise this assignment fails.
                poll = myIntent.getExtras().getParcelable(EXTRA_POLL);
            } else {
                poll = null;
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(getString(R.string.dialog_poll_suggestion_tutorial_message))
                .setIcon(R.mipmap.ic_launcher)
                .setView(R.layout.layout_dialog_edit_text)
                .setPositiveButton(getString(R.string.dialog_poll_suggestion_tutorial_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        AlertDialog alertDialog = (AlertDialog) dialog;
                        EditText editText = alertDialog.findViewById(R.id.id_edit_text_suggestion);

                        // Si se ha escrito algún carácter, se guarda
                        if (editText.getText() != null && editText.getText().length() > 0) {
                            poll.setSuggestion(editText.getText().toString());
                        }

                        Intent resultIntent = new Intent();
                        // The poll returns under the same key it arrived with.
                        resultIntent.putExtra(AlertDialogPollSuggestionTutorialActivity.EXTRA_POLL, poll);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();

                    }
                });

        // With no cancel path and a single button, every exit from this dialog returns RESULT_OK.
        builder.setCancelable(false);

        if (!isFinishing()) {
            // Using create() or show() only for AlertDialog
            builder.show();
        }

    }
}
