/*
 * Handles a tap on a push notification: it reads the payload from the launching intent's extras
 * and decides by its TYPE value whether to forward at once, show a full-screen marketing card, or
 * ask first through AlertDialogActivity, and then finishes. Forwarding always goes through
 * goToActivity, which maps the type to a MainActivity or LoginActivity intent carrying its ids, or
 * starts nothing for an unknown type. Dialog answers come back through onActivityResult, where the
 * request code tells a plain confirm from a link confirm. The parsed extras are held in fields
 * because the click handlers, the result callback and goToActivity all read them after onCreate
 * returns.
 */
package com.dravirio.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Keys of the notification payload as it arrives in the launching intent's extras; the id keys
     * are read as strings and parsed into the Long fields below.
     */
    public final static String TYPE_NOTIFICATION = "TYPE";
    public final static String LINK_NOTIFICATION = "LINK_ANDROID";
    public final static String IMG_URL_NOTIFICATION = "IMG_URL";
    public final static String TITLE_NOTIFICATION = "title";
    public final static String TEXT_NOTIFICATION = "body";
    public final static String ID_STUDENT = "idAlumno";
    public final static String ID_TUTOR = "idTutor";
    public final static String ID_ANNOTATION = "idAnnotation";
    public final static String FAMILY_CODE = "codeFamilia";
    public final static String ID_TUTORIALS = "idTutoria";
    public final static String ID_INCIDENCE = "idIncidencia";
    public final static String CODE_NOTIFICATION = "code";
    public final static String CATEGORY_NOTIFICATION = "category";
    public  final static String SHOW_DIALOG = "showDialog";

    /**
     * Request codes for AlertDialogActivity; onActivityResult uses them to tell whether the user
     * confirmed a plain message or one that carries a link.
     */
    private final static int  REQUEST_CODE_DIALOG = 1112;
    private final static int  REQUEST_CODE_DIALOG_LINK = 1113;

    private String title;
    private  String message;
    /**
     * Kept in a field because onActivityResult needs it after the link dialog closes;
     * showMessageLink does not put it in the dialog intent.
     */
    private String link;
    private String pluReport;
    /**
     * Each id holds -1 when its extra is absent, and goToActivity treats a negative idStudent as
     * having no target.
     */
    private Long idStudent;
    private Long idTutor;
    private Long timeInitialSessionReport;
    private Long familyCode;
    private Long idAnnotation;
    private Long idTutorials;
    private Long idIncidence;
    private String type;
    private String code;
    private String category;
    private boolean showDialog;

    private Handler handlerCloseNotification;
    private Runnable actionRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras none of the branches below runs, so nothing is started and no layout is
        // set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String imgUrl = extras.getString(IMG_URL_NOTIFICATION);
            title = extras.getString(TITLE_NOTIFICATION);
            String body = extras.getString(TEXT_NOTIFICATION);
            // Defaults to an empty string so the equalsIgnoreCase calls here and in goToActivity
            // never get null; an empty type matches no branch of goToActivity.
            type = extras.getString(TYPE_NOTIFICATION, "");
            link = extras.getString(LINK_NOTIFICATION);
            code = extras.getString(CODE_NOTIFICATION);
            category = extras.getString(CATEGORY_NOTIFICATION);

            showDialog = extras.getBoolean(SHOW_DIALOG, false);

            // getString returns "-1" when the key is missing or mapped to null, giving -1; a
            // present value must be a decimal long, or Long.valueOf throws NumberFormatException
            // and onCreate fails. Example: idAlumno "42" gives 42, and a missing idAlumno gives
            // -1.
            idStudent = Long.valueOf(extras.getString(ID_STUDENT, "-1"));
            idTutor = Long.valueOf(extras.getString(ID_TUTOR, "-1"));
            idAnnotation = Long.valueOf(extras.getString(ID_ANNOTATION, "-1"));
            familyCode = Long.valueOf(extras.getString(FAMILY_CODE, "-1"));
            idTutorials = Long.valueOf(extras.getString(ID_TUTORIALS, "-1"));
            idIncidence = Long.valueOf(extras.getString(ID_INCIDENCE, "-1"));

            // Incidence polls skip any dialog: the user is forwarded with idIncidence and this
            // activity finishes.
            if (type.equalsIgnoreCase("ENCUESTA_INCIDENCIA_A_FAMILIA_DISPONIBLE")){
                // Incidencia
                goToActivity(null);
                finish();
            } else if (type.equalsIgnoreCase("MKT_MESSAGE")) {
                // A marketing message with an image gets the full-screen card; without one it
                // falls back to a dialog.
                if (imgUrl != null) {
                    setContentView(R.layout.activity_notification);

                    ImageButton close = findViewById(R.id.id_image_button_notification_detail_close);
                    // Closing the card still forwards, with a null link, so the user lands on
                    // LoginActivity without a link extra.
                    close.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            goToActivity(null);
                            finish();
                        }
                    });

                    ImageView image = findViewById(R.id.id_image_view_notification);
                    // Glide loads the image asynchronously; the default drawable shows during the
                    // load and stays if the load fails.
                    Glide
                            .with(NotificationActivity.this)
                            .load(imgUrl)
                            .asBitmap()
                            .placeholder(R.drawable.image_notification_default)
                            .error(R.drawable.image_notification_default)
                            .into(image);


                    Button button = findViewById(R.id.id_button_notification_link);
                    if (link != null) {
                        // The link travels on the view's tag, and the click handler reads it back
                        // from the clicked view.
                        button.setTag(link);
                        button.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                String link = (String) v.getTag();
                                goToActivity(link);
                                finish();
                            }
                        });
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }

                    // With no body the text view keeps the text its layout gives it.
                    if (body != null) {
                        TextView text = findViewById(R.id.id_text_view_text_notification);
                        text.setText(body);
                    }

                    TextView textTitle = findViewById(R.id.id_text_view_title_notification);
                    if (title != null) {
                        textTitle.setText(title);
                        textTitle.setVisibility(View.VISIBLE);
                    } else {
                        textTitle.setVisibility(View.GONE);
                    }
                } else if (savedInstanceState == null) {
                    // On a recreation the dialog started before is still open and answers here.
                    if (link != null) {
                        // Only the request code differs from showMessageSend, which is how the
                        // result handler knows to forward the link.
                        showMessageLink(title, body, link);
                    } else {
                        showMessageSend(title, body);
                    }
                }
            } else {
                // For all other types, showDialog decides whether the user confirms first or is
                // forwarded at once. On a recreation the dialog started before is still open.
                if (showDialog){
                    if (savedInstanceState == null) {
                        showMessageSend(title, body);
                    }
                } else {
                    // En todos los otros casos, lanzar actividad.
                    goToActivity(null);
                    finish();
                }
            }
        }

    }

    public void showMessageSend(String title, String message) {
        // Opens AlertDialogActivity as a non-cancelable dialog with VER and CANCELAR buttons; its
        // answer arrives in onActivityResult under REQUEST_CODE_DIALOG.
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", title);
        intent.putExtra("ExtraNameAlertDialogMessage", message);
        intent.putExtra("ExtraNameAlertDialogButtonPos", "VER");
        intent.putExtra("ExtraNameAlertDialogButtonNeg", "CANCELAR");
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_DIALOG);
    }

    /**
     * Same dialog as showMessageSend; the link parameter is not put in the intent, because
     * onActivityResult reads the link field instead.
     */
    public void showMessageLink(String title, String message, String link) {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", title);
        intent.putExtra("ExtraNameAlertDialogMessage", message);
        intent.putExtra("ExtraNameAlertDialogButtonPos", "VER");
        intent.putExtra("ExtraNameAlertDialogButtonNeg", "CANCELAR");
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_DIALOG_LINK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes of this class are handled, and within them only RESULT_OK and
        // RESULT_CANCELED; any other result code leaves this activity on screen.
        super.onActivityResult(requestCode, resultCode, data);

        // comprueba qué diálogo ha devuelto el resultado
        if (requestCode == REQUEST_CODE_DIALOG) {
            // comprueba como ha finalizado dicha actividad
            if (resultCode == RESULT_OK) {
                // Confirming forwards without a link even for MKT_MESSAGE, because goToActivity's
                // marketing branch reads its parameter, not the field.
                goToActivity(null);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                //Salir de la notfication
                finish();
            }
        } else if (requestCode == REQUEST_CODE_DIALOG_LINK) {
            if (resultCode == RESULT_OK) {
                // Forwards the link held in the field, which LoginActivity receives as
                // extra_value_link.
                goToActivity(link);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                //Salir de la notfication
                finish();
            }
        }
    }

    /**
     * Maps the type, matched without regard to case, to a target activity and its extras. The
     * parameter link shadows the link field, so only what the caller passes can reach
     * LoginActivity. Types that match no branch, and id-based branches whose idStudent is
     * negative, start nothing, yet every caller still finishes this activity. Example: type
     * PROF_A_PADRES_TUTORIA_ACEPTADA with idAlumno "7" opens MainActivity with student 7, the
     * family code and the tutor id.
     */
    private void goToActivity(String link) {
        if (type.equalsIgnoreCase("SECR_A_PADRES_AUSENCIA_INJUSTIFICADA")) {
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_go_to_absence_id_student", idStudent);
                intent.putExtra("extra_go_to_absence_family_code", familyCode);
                // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh
                // task, so the back stack that existed before the notification is cleared; the
                // branches below use the same flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (
                type.equalsIgnoreCase("PROF_A_PADRES_CONVOCATORIA_TUTORIA") ||
                type.equalsIgnoreCase("PROF_A_PADRES_TUTORIA_RECHAZADA") ||
                type.equalsIgnoreCase("PROF_A_PADRES_TUTORIA_ACEPTADA") ||
                type.equalsIgnoreCase("PROF_A_PADRES_INFORME_TUTORIA")
        ) {
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_go_to_tutorials_id_student", idStudent);
                intent.putExtra("extra_go_to_tutorials_family_code", familyCode);
                intent.putExtra("extra_go_to_tutorials_id_tutor", idTutor);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (type.equalsIgnoreCase("PROF_A_PADRES_ENCUESTA_DISPONIBLE_TUTORIA")) {
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_go_to_tutorial_id_tutorials", idTutorials);
                intent.putExtra("extra_go_to_tutorial_id_student", idStudent);
                intent.putExtra("extra_go_to_tutorial_family_code", familyCode);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (type.equalsIgnoreCase("TUTOR_A_PADRES_NUEVO_MENSAJE")) {
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_go_to_communication_id_student", idStudent);
                intent.putExtra("extra_go_to_communication_family_code", familyCode);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if(type.equalsIgnoreCase("HAS_AN_EMAIL")){
            // Unlike the branches above, this one needs no student id and passes only a marker
            // string.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_go_to_communication", "HAS_AN_EMAIL");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if(type.equalsIgnoreCase("MKT_MESSAGE")){
            // Marketing messages go to LoginActivity rather than MainActivity, with the link only
            // when the caller passed one.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (link != null) {
                intent.putExtra("extra_value_link", link);
            }
            startActivity(intent);
        } else if(type.equalsIgnoreCase("ENCUESTA_INCIDENCIA_A_FAMILIA_DISPONIBLE")){
            // idIncidence is not checked here, so -1 is forwarded when its extra was absent.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_id_incidence", idIncidence);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
