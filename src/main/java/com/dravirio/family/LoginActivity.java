/*
 * Runs the sign-in screen. Each time the screen starts, it checks runtime permissions and Google
 * Play services. It then either signs the Google account out, when opened for logout, or takes the
 * last signed-in account through a calendar-scope consent step and on to the app's own server
 * session. The session is resolved against StateStorage: a stored old token is exchanged through a
 * refresh call, a stored token goes straight to MainActivity, and otherwise the Google ID token is
 * sent to the login service. Login failures and expired sessions route back through signOut, which
 * clears the stored session. With no account, the app version is checked, and any update dialog
 * answers through onActivityResult.
 */
package com.dravirio.family;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.family.comunication.WsCheckAppVersionAsyncTask;
import com.dravirio.family.comunication.WsLoginAsyncTask;
import com.dravirio.family.comunication.WsLogoutAsyncTask;
import com.dravirio.family.comunication.WsRefreshAsyncTask;
import com.dravirio.family.comunication.WsRegisterDeviceAsyncTask;
import com.dravirio.family.models.ImageVo;
import com.dravirio.family.storage.CarouselStorage;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.Email;
import com.dravirio.family.util.FileUtil;
import com.dravirio.family.util.RuntimePermissionHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.File;

public class LoginActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate. For the logout and expired-session keys only presence
     * matters: any non-null string value turns the flag on. The link value is forwarded unchanged
     * to MainActivity.
     */
    public final static String EXTRA_VALUE_LOGOUT = "extra_value_logout";
    public final static String EXTRA_VALUE_EXPIRED_SESSION = "extra_value_expired_session";
    public final static String EXTRA_VALUE_LINK = "extra_value_link";

    private Button buttonLogin;
    private Button logoutButton;
    private ProgressBar loginProgressBar;
    private TextView registerTextView;
    /**
     * Boxed Boolean set in onCreate. startLoginOrLogout unboxes it, which relies on onCreate
     * having run before onStart.
     */
    private Boolean isLogout;
    /**
     * Set from the intent and by every expired-session callback. While true, signOut's listener
     * skips device registration and the server logout. showMessageExpiredSession sets it back to
     * false.
     */
    private Boolean isExpiredSession;

    /**
     * Request codes dispatched in onActivityResult. They must stay distinct from each other and
     * from 113, 114 and 115 below, or one result would be routed to the wrong branch.
     */
    private static final int RC_SIGN_IN = 1111;
    private static final int RC_REQUEST_PERMISSION_CALENDAR = 1113;
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleAccountCredential googleAccountCredential;

    private RuntimePermissionHelper runtimePermissionHelper;

    private String linkNotification;
    private String accountName;

    /**
     * Store URI opened by goToMarket. The version check replaces it whenever the service returns a
     * non-null URL.
     */
    private String urlMarket = "market://details?id=com.dravirio.padres.android";

    private static final int REQUEST_CODE_DIALOG_REQUIRED_UPDATE_APP = 113;
    private static final int REQUEST_CODE_DIALOG_RECOMMEND_UPDATE_APP = 114;
    private boolean showMessagePermission = true;
    private boolean showRecommendUpdate = true;

    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 115;
    /**
     * Holds the result of the latest Play services check. It is read only right after being
     * assigned in startLoginOrLogout.
     */
    private Boolean isGooglePlayServiceAvailable;
    private Boolean firstTimeCheckPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Only presence is tested, so opening the screen with any value under this key starts the
        // logout path.
        isLogout = getIntent().getStringExtra(EXTRA_VALUE_LOGOUT) != null;
        isExpiredSession = getIntent().getStringExtra(EXTRA_VALUE_EXPIRED_SESSION) != null;
        // Null when the screen was opened without a notification link. goToMainActivity forwards
        // only a non-null value.
        linkNotification = getIntent().getStringExtra(EXTRA_VALUE_LINK);

        ImageView imageViewBackground = findViewById(R.id.id_image_view_back_login);
        // Uses the splash image recorded in CarouselStorage. When nothing is stored, or its URL is
        // null, no load is started and the layout's background is left as is.
        ImageVo imageVo = ImageVo.fromJson(CarouselStorage.getInstance(getApplicationContext()).getImagesSplashJson());
        if(imageVo != null && imageVo.getUrl() != null) {
            File fileImage = FileUtil.getFileImage(FileUtil.getFileName(imageVo.getUrl().trim()));
            // The local copy is used only when it exists and has a length above zero. A missing or
            // zero-length file falls through to loading the remote URL.
            if(fileImage != null && fileImage.exists() && fileImage.length() > 0){
                // With disk caching set to NONE, the image is decoded from the file each time the
                // screen is created, unless it is still in the memory cache. The placeholder and
                // error drawable keep back_login visible if the load fails.
                Glide.with(getApplicationContext()).load(new File(fileImage.getPath())).asBitmap()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.back_login)
                        .error(R.drawable.back_login)
                        .into(imageViewBackground);
            }else {
                // Remote fallback with the same placeholder and error image. A network failure
                // therefore still shows back_login.
                Glide.with(getApplicationContext()).load(imageVo.getUrl()).asBitmap()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.back_login)
                        .error(R.drawable.back_login)
                        .into(imageViewBackground);
            }
        }

        buttonLogin = findViewById(R.id.id_button_login);
        logoutButton = findViewById(R.id.id_button_logout);
        loginProgressBar = findViewById(R.id.id_progress_bar_login);
        registerTextView = findViewById(R.id.id_text_view_register_login);

        // Opens an email composer through Email.contact, using the contact address, subject and
        // body from string resources.
        registerTextView.setOnClickListener(new View.OnClickListener () {
            @Override public void onClick (View v) {
                goToSendEmail();
            }
        });

        // Requests the calendar and mail scopes, the account email and an ID token for the web
        // client id. sendLoginWs sends the email and the ID token to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/calendar"))
                .requestScopes(new Scope("https://mail.google.com/"))
                .requestEmail()
                .requestIdToken(getString(R.string.web_client_id))
                .build();

        // Kept in a field so that signIn and signOut share one client. It is built here, so it
        // exists before onStart uses it.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // When permissions are missing, checkPermission starts the request and returns false. The
        // flow then resumes only from onRequestPermissionsResult. onStart runs again each time the
        // screen returns to the foreground, so the whole flow can repeat within one activity.
        if(checkPermission()) {
            startLoginOrLogout();
        }
    }

    private void startLoginOrLogout(){
        // A resolvable error shows a dialog whose result comes back as
        // REQUEST_GOOGLE_PLAY_SERVICES. An unresolvable one finishes the activity. In both cases
        // nothing else runs here.
        isGooglePlayServiceAvailable = checkGooglePlayServicesAvailable();
        if(isGooglePlayServiceAvailable){
            // The logout path signs out even when no account is cached, so the stored session is
            // cleared either way.
            if(isLogout){
                buttonLogin.setVisibility(View.VISIBLE);
                loginProgressBar.setVisibility(View.GONE);
                signOut();
            }else{
                // Null when no account is cached. updateUI treats that as logged out: it shows the
                // login button and runs the version check.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                updateUI(account,"startLoginOrLogout");
            }
        }
    }

    /**
     * Hides the button while the Google account chooser is open, so a second tap cannot start
     * another sign-in. The result returns as RC_SIGN_IN.
     */
    private void signIn() {
        buttonLogin.setVisibility(View.GONE);
        loginProgressBar.setVisibility(View.VISIBLE);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // The listener runs after the Google sign-out completes. Inside it, device registration
        // and sendLogout read isExpiredSession before showMessageExpiredSession resets it.
        // Reversing that order would send the server calls for an expired session.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // A null account shows the login button and starts the app version check.
                        updateUI(null,"logout complete");
                        // Registers the device as not open. It is skipped while the session is
                        // marked expired.
                        sendRegisterDeviceWs(false);
                        sendLogout();

                        if(isExpiredSession){
                            showMessageExpiredSession();
                        }
                    }
                });

        // Runs at once, before the asynchronous sign-out finishes.
        buttonLogin.setVisibility(View.VISIBLE);
        loginProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null)
        {
            Bundle extras = data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                }
            }
        }

        if (requestCode == RC_SIGN_IN) {
            // Any failed sign-in, including a cancelled chooser, surfaces as an ApiException in
            // handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == RC_REQUEST_PERMISSION_CALENDAR) {
            // Result of the calendar consent screen. On RESULT_OK the cached account is read again
            // and passed back to updateUI, which checks the scope once more. Any other result
            // drops to the logged-out state.
            if (resultCode == RESULT_OK) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                updateUI(account,"RESULT_CODE PERMISSION");
            } else {
                updateUI(null,"RESULT_CODE PERMISSION");
            }
        } else if (requestCode== REQUEST_CODE_DIALOG_REQUIRED_UPDATE_APP) {
            // Required update: OK opens the store and closes the screen, and cancel just closes
            // it, so the app cannot be used past this screen without updating. Other result codes
            // do nothing.
            if(resultCode== Activity.RESULT_OK) {
                goToMarket();
                finish();
            }else if (resultCode== Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode== REQUEST_CODE_DIALOG_RECOMMEND_UPDATE_APP) {
            // Recommended update: only OK acts. Declining leaves the screen as it is.
            if(resultCode== Activity.RESULT_OK){
                goToMarket();
                finish();
            }
        } else if(requestCode == REQUEST_GOOGLE_PLAY_SERVICES){
            // After the Play services resolution dialog, OK starts sign-in directly. Otherwise the
            // check runs again, which shows the dialog again or finishes the activity.
            if (resultCode == Activity.RESULT_OK) {
                signIn();
            } else {
                checkGooglePlayServicesAvailable();
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed task as ApiException. The success path continues in
            // updateUI.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account,"handleSignInResult");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            updateUI(null,"handleSignInResult error");
            // Shown on every failed sign-in, after the screen has been reset to show the login
            // button.
            showMessageLoginError();
        }
    }

    private void updateUI(GoogleSignInAccount account, String from) {
        // A non-null account keeps the progress bar up while the scope check and server calls run.
        // A null account shows the button again.
        if (account != null) {
            buttonLogin.setVisibility(View.GONE);
            loginProgressBar.setVisibility(View.VISIBLE);

            // Only the calendar scope is checked. When it is missing, the consent result comes
            // back through onActivityResult with RC_REQUEST_PERMISSION_CALENDAR, which calls
            // updateUI again.
            boolean isPermissionsAccess =account != null
                    && GoogleSignIn.hasPermissions(
                    account, new Scope("https://www.googleapis.com/auth/calendar"));

            if(!isPermissionsAccess){
                GoogleSignIn.requestPermissions(
                        this,
                        RC_REQUEST_PERMISSION_CALENDAR,
                        account,
                        new Scope("https://www.googleapis.com/auth/calendar"));
            }else {
                startLogin(account);
            }
        } else {
            buttonLogin.setVisibility(View.VISIBLE);
            loginProgressBar.setVisibility(View.GONE);
            // Runs only in the logged-out branch, so a signed-in user is not shown update dialogs
            // from this screen.
            checkAppVersion();
        }
    }

    /**
     * Chooses among three paths. A stored old token, e.g. "A", is cleared and saved, and "A" goes
     * to the refresh call with the account email. With only a current token, MainActivity opens
     * without any network call. With neither, the email and ID token go to the login service.
     */
    private void startLogin(GoogleSignInAccount account){
        StateStorage stateStorage = StateStorage.getInstance(this);
        String oldToken = stateStorage.getOldToken();
        String token = stateStorage.getToken();
        if(oldToken != null){
            // The old token is cleared and persisted before the refresh is sent. If the refresh
            // fails and the flow reruns, it takes the token or login path instead of refreshing
            // the same token again.
            stateStorage.setOldToken(null);
            stateStorage.saveState(LoginActivity.this);
            sendRefreshWs(oldToken,account.getEmail());
        } else {
            if(token != null){
                goToMainActivity();
            }else {
                sendLoginWs(account.getEmail(), account.getIdToken());
            }
        }
    }

    /**
     * On success, MainActivity opens. On error, signOut runs and a toast is shown. On an expired
     * session, the flag is set before signOut so its listener skips the server calls and shows the
     * expired-session dialog.
     */
    private void sendLoginWs(String accountName, String tokenId) {
        WsLoginAsyncTask wsLoginAsyncTask = new WsLoginAsyncTask(getApplicationContext());
        wsLoginAsyncTask.setListener(new WsLoginAsyncTask.OnLoginListener() {
            @Override
            public void onLoginListener() {
                goToMainActivity();
            }

            @Override
            public void onLoginErrorListener(Integer error) {
                signOut();
                Toast.makeText(LoginActivity.this, "Error al realizar el login.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExpiredSession() {
                // Must come before signOut, because signOut's completion listener reads this flag.
                isExpiredSession = true;
                signOut();
            }
        });

        wsLoginAsyncTask.execute(accountName, tokenId);
    }

    /**
     * Handles the same three outcomes as sendLoginWs, but for exchanging a stored old token.
     */
    private void sendRefreshWs(String oldToken, String accountName) {
        WsRefreshAsyncTask wsRefreshAsyncTask = new WsRefreshAsyncTask(getApplicationContext());
        wsRefreshAsyncTask.setListener(new WsRefreshAsyncTask.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                goToMainActivity();
            }

            @Override
            public void onRefreshErrorListener(Integer error) {
                signOut();
                Toast.makeText(LoginActivity.this, "Error al realizar el login.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExpiredSession() {
                // Set before signOut for the same reason as in sendLoginWs.
                isExpiredSession = true;
                signOut();
            }
        });

        wsRefreshAsyncTask.execute(oldToken, accountName);
    }

    /**
     * isOpen is true when entering MainActivity and false from signOut. The current stored token
     * is read at call time.
     */
    private void sendRegisterDeviceWs(boolean isOpen) {

        if(!isExpiredSession) {
            StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
            String token = stateStorage.getToken();
            WsRegisterDeviceAsyncTask wsRegisterDeviceAsyncTask = new WsRegisterDeviceAsyncTask(getApplicationContext());
            wsRegisterDeviceAsyncTask.execute(token, isOpen);
        }
    }

    private void sendLogout() {
        // The server logout is sent only for a live session, while the local session fields are
        // cleared in every case and persisted. Exceptions are printed and swallowed, so signOut's
        // listener still reaches the expired-session check.
        try {
            StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
            String token = stateStorage.getToken();

            if (!isExpiredSession) {
                WsLogoutAsyncTask wsLogoutAsyncTask = new WsLogoutAsyncTask(getApplicationContext());
                wsLogoutAsyncTask.setListener(new WsLogoutAsyncTask.OnLogoutListener() {
                    // Both outcomes are ignored, so the local session is cleared whether or not
                    // the server logout succeeds.
                    @Override
                    public void onLogoutListener() {

                    }

                    @Override
                    public void onLogoutErrorListener(Integer error) {

                    }
                });
                // Receives the token read before the stored fields below are cleared.
                wsLogoutAsyncTask.execute(token);
            }

            // With the token null, the next startLogin sends a fresh login, unless an old token is
            // still stored.
            stateStorage.setAccountName(null);
            stateStorage.setToken(null);
            stateStorage.setFamilyCode(null);
            stateStorage.setName(null);
            stateStorage.saveState(LoginActivity.this);
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    private void goToMainActivity() {

        // Registers the device as open before leaving, using the token stored by the login or
        // refresh.
        sendRegisterDeviceWs(true);

        Intent intent = new Intent().setClass(LoginActivity.this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(linkNotification != null) {
            intent.putExtra(EXTRA_VALUE_LINK, linkNotification);
        }
        startActivity(intent);
        // Removes this screen from the back stack, so Back from MainActivity does not return to
        // login.
        finish();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Every other result returns false after
     * showing a dialog or finishing the activity.
     */
    private boolean checkGooglePlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,REQUEST_GOOGLE_PLAY_SERVICES).show();
            } else {
                Toast.makeText(this, getString(R.string.login_error_no_google_service), Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }

    private void goToSendEmail(){
        Email.contact(this, getString(R.string.login_email_contact), getString(R.string.login_contact_email_subject), getString(R.string.login_contact_email_body));
    }

    private void goToRecoveryPass(){
        Intent intent = new Intent().setClass(LoginActivity.this, RecoveryPassActivity.class);
        startActivity(intent);
    }

    //region Permission
    private boolean checkPermission() {
        // Runtime permissions exist from API 23. Below that, permissions are granted at install,
        // so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The helper stored here is also used by onRequestPermissionsResult to ask again after
            // a denial.
            runtimePermissionHelper = RuntimePermissionHelper.getInstance(this);
            boolean isAllPermissionAvailable = runtimePermissionHelper.isAllPermissionAvailable();
            if (isAllPermissionAvailable){
                return true;
            }else {
                runtimePermissionHelper.setActivity(this);
                runtimePermissionHelper.askPermissions();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty results array skips both branches, so the flow stays paused until the next
        // onStart.
        if (grantResults.length > 0) {

            boolean isAnyPermissionDenied = false;
            // Every entry is checked. For example, with three results and one denied, the flag
            // turns true and the permissions are asked again. Continuing requires all of them to
            // be granted.
            for(int i=0; i<grantResults.length; i++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    isAnyPermissionDenied = true;
                }
            }

            if (isAnyPermissionDenied) {
                runtimePermissionHelper.setActivity(LoginActivity.this);
                runtimePermissionHelper.requestPermissionsIfDenied();
            }else {
                startLoginOrLogout();
            }
        }
    }
    //endregion

    //region Dialog Message
    public void showMessageLoginError() {
        // The dialog is started without a request code, so dismissing it sends no result back to
        // this screen.
        Intent newIntent = new Intent(this, AlertDialogActivity.class);
        newIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.login_dialog_error_title));
        newIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.login_dialog_error_msg));
        newIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.login_dialog_error_ok));
        newIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(newIntent);
    }

    private void showMessageExpiredSession() {
        // Cleared first, so a later signOut in this activity sends its server calls again and does
        // not repeat this dialog.
        isExpiredSession = false;
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.login_dialog_expire_session_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.login_dialog_expire_session_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.login_dialog_expire_session_button_pos));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    private void showMessagePermission() {
        if (showMessagePermission) {
            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.login_dialog_permission_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.login_dialog_permission_message));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.login_dialog_permission_button_pos));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivity(intent);
            showMessagePermission = false;
        }
    }

    private void checkAppVersion() {
        // Sends the stored token, which may be null in the logged-out state. An out-of-date result
        // replaces the store URL when one is given. A forced update shows the required dialog on
        // every check. Errors are ignored.
        WsCheckAppVersionAsyncTask task = new WsCheckAppVersionAsyncTask(getApplicationContext());
        task.setListener(new WsCheckAppVersionAsyncTask.OnCheckAppVersionListener() {
            @Override
            public void onCheckedAppVersionListener(Boolean upToDate, Boolean forceUpdate, String urlMarket) {
                if (!upToDate) {
                    if (urlMarket != null) {
                        LoginActivity.this.urlMarket = urlMarket;
                    }

                    if (forceUpdate) {
                        showDialogUpdateApp(true);
                    } else if (showRecommendUpdate) {
                        // A recommended update is offered once per screen, so a declined one does
                        // not come back each time onStart reruns the flow.
                        showRecommendUpdate = false;
                        showDialogUpdateApp(false);
                    }
                }
            }

            @Override
            public void onCheckedAppVersionErrorListener(String message) {

            }

            @Override
            public void onExpiredSession() {
                // Set before signOut so its listener skips the server calls and shows the
                // expired-session dialog.
                isExpiredSession = true;
                signOut();
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(this);
        task.execute(stateStorage.getToken());
    }

    private void showDialogUpdateApp(boolean isRequired) {
        // Both dialogs are non-cancelable and return under distinct request codes. Only the
        // recommended one adds a negative button, which gives it a decline result that
        // onActivityResult ignores.
        if(isRequired) {
            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.check_app_dialog_required_update_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.check_app_dialog_required_update_message));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.check_app_dialog_required_update_button));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivityForResult(intent,REQUEST_CODE_DIALOG_REQUIRED_UPDATE_APP);
        }else{
            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.check_app_dialog_recommend_update_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.check_app_dialog_recommend_update_message));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.check_app_dialog_recommend_update_button_pos));
            intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.check_app_dialog_recommend_update_button_neg));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivityForResult(intent,REQUEST_CODE_DIALOG_RECOMMEND_UPDATE_APP);
        }
    }

    private void goToMarket() {
        // If no app can handle the URI, startActivity throws. The exception is caught, a toast is
        // shown instead, and the caller still finishes the activity.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlMarket));
            startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            if(getApplicationContext() != null) {
                Toast.makeText(getApplicationContext(), getString(R.string.update_app_no_app_market), Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion
}
