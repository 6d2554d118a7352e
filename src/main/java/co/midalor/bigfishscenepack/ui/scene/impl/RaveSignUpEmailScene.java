/*
 * Implements a modal email sign-up screen that validates an email and password, registers an
 * account through SusiAPI, signs the new account in, and reports the outcome to a
 * BigFishSignUpListener. The constructor registers tap handlers by name; onSceneViewCreated binds
 * the views and adds a newsletter toggle or a birth-year spinner depending on the locale region.
 * onResume installs an authenticator on the "BigFish" connect plugin and onPause removes it,
 * saving the typed text so a recreated view can restore it. The "continueSignUp" tap validates
 * input and calls connectBigFish, which starts a login or connect through MidaLor. doCallback
 * and the callbackDone flag make sure the listener hears one result.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.adapter.GGYearSpinnerAdapter;
import co.midalor.util.logger.RaveLog;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;

public class RaveSignUpEmailScene extends ModalWindowScene  implements AdapterView.OnItemSelectedListener{

    public static final String SCENE_NAME = "SignUp";

    private final static String TAG = RaveSignUpEmailScene.class.getSimpleName();
    /**
     * Birth-year spinner positions must be above this value for the COPPA check to pass; see
     * onItemSelected.
     */
    private static final int COPPA_AGE_FLOOR = 13;
    /**
     * Chooses in connectBigFish between MidaLor.connectTo (true) and MidaLor.loginWith
     * (false); set through useMergeConnectMethod.
     */
    private boolean useMergeConnectMethod = false;
    /**
     * Holds the email that fills the field when the view is created, and is refreshed from the
     * field in onPause and passed on to the login scene.
     */
    private String email;
    /**
     * Static, so the saved password outlives this instance; the constructor clears it, and a
     * successful login or a failed COPPA check clears it again.
     */
    private static String savedPassword;
    private EditText emailField;
    private EditText passwordField;
    private ImageView emailBackground;
    private ImageView passwordBackground;
    private BigFishSignUpData signUpData;
    /**
     * Default text color of the email field, saved before any error coloring so highlightErrors
     * can restore both fields to it.
     */
    private int fieldColor;
    private View emailWarning;
    private View passwordWarning;
    private TextView emailLabel;
    private TextView passwordLabel;
    private BigFishSignUpListener signUpListener;
    /**
     * Set by the continueSignUp validation and kept across view recreation, so onSceneViewCreated
     * can show the warnings again.
     */
    private boolean emailError;
    private boolean passwordError;
    /**
     * True only when the locale region is "ca"; it makes the authenticator send the newsletter
     * choice with the sign-up.
     */
    private boolean checkNewsletter;
    private static String NEWSLETTER_ON_ID = "newsletter-checkbox-on";
    private static String NEWSLETTER_OFF_ID = "newsletter-checkbox-off";
    private View newsletterOn;
    private View newsletterOff;
    /**
     * Starts false in the constructor and is flipped by the "toggleNewsletter" tap; it is not
     * reset when the view is rebuilt, so the checkbox state survives.
     */
    private boolean acceptedNewsletter;
    /**
     * True only when the locale region is "us"; connectBigFish then blocks sign-up unless
     * signUpData.passedCoppaCheck is set.
     */
    private boolean checkCOPPA;
    private int currentYear;
    /**
     * Once true, doCallback no longer calls signUpListener, so the listener gets a single result
     * even if several paths finish the scene.
     */
    private boolean callbackDone;
    /**
     * Birth year picked in the spinner, or -1 when nothing has been picked yet; it is kept so a
     * rebuilt spinner can reselect it.
     */
    private int selectedYear;

    /**
     * Clears the static saved password before the authentication check, so a stale password from
     * an earlier instance is never restored here.
     */
    public RaveSignUpEmailScene(Activity activity, String email) {
        super(activity);
        savedPassword = null;

        this.email = email;

        // Signing up needs a signed-out session; creating the scene while authenticated throws at
        // once.
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }
        
        // Tap handlers are registered by name here, before any view exists, so XML elements bound
        // to these names work as soon as the scene is shown.
        addOnTapListeners();
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        selectedYear = -1;
        acceptedNewsletter = false;
    }

    @Override
    protected String getXmlResourceFileName() {
        return "SignUpEmailScene.xml";
    }

    @Override
    protected String getCSSResourceFileName() {
        return "SignUpEmailScene.css";
    }

    @Override
	public void onSceneViewCreated(ViewGroup rootView) {            
        // Show/hide the back button and app icon for root scene or subscenes
        View backButton = findViewByXMLId("back-button");
        // Only a root scene shows the app icon, and only a subscene shows the back button; each
        // view is optional in the layout.
        View sceneIcon = findViewByXMLId("scene-icon");
        boolean isRootScene = isRootScene();
        if (backButton != null) {
            backButton.setVisibility(isRootScene ? View.INVISIBLE : View.VISIBLE);
        }
        if (sceneIcon != null) {
            sceneIcon.setVisibility(isRootScene ? View.VISIBLE : View.INVISIBLE);
        }

        emailWarning = findViewByXMLId("signup-email-warning");
        passwordWarning = findViewByXMLId("signup-password-warning");
        final Button signupButton = (Button) findViewByXMLId("signup-button");
        emailLabel = (TextView) findViewByXMLId("signup-email-label");
        passwordLabel = (TextView) findViewByXMLId("signup-password-label");
        emailBackground = (ImageView) findViewByXMLId("signup-email-bg");
        passwordBackground = (ImageView) findViewByXMLId("signup-password-bg");

        // password field
        passwordField = (EditText)findViewByXMLId("signup-password-field");
        emailField = (EditText)findViewByXMLId("signup-email-field");

        // restore the password saved when the scene was paused
        if (passwordField != null) {
            // savedPassword is non-null only after onPause saved it, so a fresh scene starts with an empty
            // password field.
            if (savedPassword != null) {
                passwordField.setText(savedPassword);

                // Reapplying the password input type after setText keeps the restored text masked
                // and off the suggestion bar.
                passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|
                                           InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|
                                           InputType.TYPE_CLASS_TEXT);
            }
        }

        if (emailField != null) {
            // save the color off so we can set the text color back to the
            // default when we recover from an error
            fieldColor = emailField.getCurrentTextColor();

            emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|
                                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|
                                    InputType.TYPE_CLASS_TEXT);

            if (email != null) {
                emailField.setText(email);
            }

            // set cursor behavior on fields
            emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Tab or the IME Next action moves focus to the password field; returning false lets
            // the default handling also run.
            emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_TAB) ||
                            (actionId == EditorInfo.IME_ACTION_NEXT)) {
                            passwordField.requestFocus();
                        }

                        return false;
                    }
                });
            }
            else {
                RaveLog.e(TAG, "SignUpEmailScene XML missing element with id signup-email-field");
            }

            if (passwordField != null) {
                 // set cursor behavior on fields
                passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                // Enter or the IME Done action submits by clicking the sign-up button, and the IME
                // Previous action goes back to the email field.
                passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                                (actionId == EditorInfo.IME_ACTION_DONE)) {
                                signupButton.performClick();
                            }
                            else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                                emailField.requestFocus();
                            }

                            return false;
                        }
                    });
            }
            else {
                RaveLog.e(TAG, "SignUpEmailScene XML missing element with id signup-password-field");
            }

            RaveLocale locale = MidaLor.getLocale();
            View normalAppearance = findViewByXMLId("normal-appearance");
            checkNewsletter = false;
            checkCOPPA = false;

            // Region "ca" shows the newsletter layout, region "us" shows the COPPA birth-year
            // layout, and any other region keeps the normal layout with both checks off.
            if ("ca".equalsIgnoreCase(locale.getRegion())) {
                checkNewsletter = true;
                findViewByXMLId("newsletter-appearance").setVisibility(View.VISIBLE);
                normalAppearance.setVisibility(View.INVISIBLE);

                // The on and off checkbox images are shown as mutually exclusive views that mirror
                // acceptedNewsletter.
                newsletterOn = findViewByXMLId(NEWSLETTER_ON_ID);
                newsletterOn.setVisibility(acceptedNewsletter ? View.VISIBLE : View.INVISIBLE);

                newsletterOff = findViewByXMLId(NEWSLETTER_OFF_ID);
                newsletterOff.setVisibility(!acceptedNewsletter ? View.VISIBLE : View.INVISIBLE);
            }
            else if ("us".equalsIgnoreCase(locale.getRegion())) {
                checkCOPPA = true;
                findViewByXMLId("coppa-appearance").setVisibility(View.VISIBLE);
                normalAppearance.setVisibility(View.INVISIBLE);

                // The birthday label is hidden and the spinner is added to the label's own parent,
                // so it takes the label's place in the layout.
                View label = findViewByXMLId("signup-birthday-label");
                label.setVisibility(View.INVISIBLE);
                ViewParent labelParent = label.getParent();
                ViewGroup parent = (ViewGroup) labelParent;

                // A new spinner is built every time the view is created; this scene listens for
                // its selections through onItemSelected.
                Spinner birthYearSpinner = new Spinner(this.getActivity());
                birthYearSpinner.setOnItemSelectedListener(this);

                SpinnerAdapter birthYearAdapter = new GGYearSpinnerAdapter(currentYear - 100);
                birthYearSpinner.setAdapter(birthYearAdapter); //set the adapter to provide layout of rows and content
                birthYearSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                               LinearLayout.LayoutParams.FILL_PARENT));
                if (selectedYear != -1) {
                    // Reverses the mapping in onItemSelected: since selectedYear = currentYear -
                    // position, the position is currentYear - selectedYear, so a year 20 before
                    // the current one selects position 20.
                    birthYearSpinner.setSelection(currentYear - selectedYear);
                }

                parent.addView(birthYearSpinner);
            }

            // Restores the red error state if a validation failed before the view was rebuilt.
            if (emailError || passwordError) {
                highlightErrors();
            }
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView,
                               final View view, final int i, final long id) {
        // Position i stands for the year i years before the current year. With the current year Y,
        // position 14 gives Y - 14 and passes because 14 > 13, while position 13 gives Y - 13 and
        // fails.
        selectedYear = currentYear - i;

        // signUpData is created lazily by whichever happens first: a spinner pick, a newsletter
        // toggle or connectBigFish.
        if (signUpData == null) {
            signUpData = new BigFishSignUpData();
        }

        signUpData.birthYear = "" + selectedYear;
        signUpData.passedCoppaCheck = i > COPPA_AGE_FLOOR;
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }

    public void onResume() {
        super.onResume();

        // The authenticator is installed only while the scene is resumed; onPause sets it back to
        // null.
        final BFIDConnectPlugin bflp = (BFIDConnectPlugin)MidaLor.authenticationManager.getConnectPlugin("BigFish");

        if (bflp != null) {
            bflp.setAuthenticator(new BFIDConnectPlugin.Authenticator() {

                    @Override
                    public void authenticate(final ResultHandler handler) {
                        // Email and password are read from the fields when authenticate runs, not
                        // when the scene resumed.
                        final String email = emailField.getText().toString();
                        final String password = passwordField.getText().toString();

                        RaveLog.i(TAG, "Authenticating BFID User");
                        SignUpListener listener = new SignUpListener() {

                                @Override
                                public void onResponse(SignUpResponse response, SocketTimeoutException exception) {
                                    // The progress dialog shown before the sign-up request is
                                    // dismissed on every reply, whether it succeeded or not.
                                    MidaLor.getProgress().dismiss();

                                    if ((exception != null) || (response == null)) {
                                        handler.onFailed(getLocalizedString("BFServerUnavailableStr").toString());
                                        showServerUnavailableDialog();
                                    }
                                    else {
                                    	if (response.success) {
                                            // A successful sign-up is followed by a sign-in with
                                            // the same email and password; only a successful
                                            // sign-in hands the token, email and name to the
                                            // handler.
                                            SusiAPI.getInstance().signIn(email, password, new SignInListener() {

                                                    @Override
                                                    public void onResponse(
                                                        SignInResponse response,
                                                        SocketTimeoutException exception) {
                                                        if (response == null) {
                                                            handler.onFailed(getLocalizedString("BFServerUnavailableStr").toString());
                                                            showServerUnavailableDialog();
                                                        }
                                                        else if (response.success) {
                                                            handler.onAuthenticated(response.usertoken,
                                                                                    response.useremail,
                                                                                    response.username);
                                                        }
                                                        else {
                                                            // The handler fails with the sign-in validation text
                                                            // instead of a generic server message.
                                                            handler.onFailed(response.getValidationText());
                                                        }
                                                    }
                                                });
                                    	}
                                    	else if ((response.errors != null) && (response.errors.message != null)) {
                                            // Failed
                                            handler.onFailed(response.errors.message);
                                            BigFishDialogScene.DismissHandler loginHandler = null;

                                            // When the error code is "3" the dialog gets a dismiss
                                            // handler that opens the login scene; for any other
                                            // code the dialog only closes.
                                            if ("3".equalsIgnoreCase(response.errors.code)) {
                                                loginHandler = new BigFishDialogScene.DismissHandler() {

                                                        @Override
                                                        public void onDismiss(boolean canceled) {
                                                            handleSignIn();
                                                        }
                                                    };
                                            }

                                            showErrorAlertDialog(loginHandler, response.errors.message);
                                    	}
                                    	else {
                                            handler.onFailed("Unknown error occured. Please contact developers.");
                                            showErrorAlertDialog("Unknown error occured. Please contact developers.");
                                    	}
                                    }
                                }
                            };

                        // Any progress dialog already showing is dismissed first so that only the
                        // "Signing up..." one stays.
                        if (MidaLor.isNetworkAvailable(MidaLor.getManager().getCurrentActivity())) {
                            MidaLor.getProgress().dismiss();
                            MidaLor.getProgress().show("Signing up...", null);

                            // The newsletter flag is sent only for region "ca"; other regions use
                            // the overload without it.
                            if (checkNewsletter) {
                                SusiAPI.getInstance().signUp(email,
                                                             password,
                                                             acceptedNewsletter,
                                                             listener);
                            }
                            else {
                                SusiAPI.getInstance().signUp(email, password, listener);
                            }
                        }
                    }
                });
        }
    }

    public void onPause()
    {
        super.onPause();
        
        final BFIDConnectPlugin  bflp = (BFIDConnectPlugin)MidaLor.authenticationManager.getConnectPlugin("BigFish");
        // Removing the authenticator stops the plugin from reading fields of a paused scene.
        if(bflp != null)
        {
            bflp.setAuthenticator(null);
        }
        
        if (passwordField != null) {
            // The typed password and email are saved so onSceneViewCreated can put them back when
            // the view is rebuilt.
            savedPassword = passwordField.getText().toString();
        }
        
        if (emailField != null) {
            email = emailField.getText().toString();
        }
    }

    /**
     * Needs all eight views to be bound; each field turns red with its warning shown and its label
     * and background hidden when flagged, and returns to the saved fieldColor otherwise.
     */
    private void highlightErrors() {
        emailField.setTextColor(emailError ? 0xFFFF0000 : fieldColor);
        emailLabel.setVisibility(emailError ? View.INVISIBLE : View.VISIBLE);
        emailBackground.setVisibility(emailError ? View.INVISIBLE : View.VISIBLE);
        emailWarning.setVisibility(emailError ? View.VISIBLE : View.INVISIBLE);

        passwordField.setTextColor(passwordError ? 0xFFFF0000 : fieldColor);
        passwordLabel.setVisibility(passwordError ? View.INVISIBLE : View.VISIBLE);
        passwordBackground.setVisibility(passwordError ? View.INVISIBLE : View.VISIBLE);
        passwordWarning.setVisibility(passwordError ? View.VISIBLE : View.INVISIBLE);
    }

    private void addOnTapListeners() {
        addOnTapListener("continueSignUp", new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Without a network the server-unavailable dialog is shown and no validation
                    // runs.
                    if (MidaLor.isNetworkAvailable(RaveSignUpEmailScene.this.getActivity())) {
                            RaveLog.i(TAG, "Logging in with email");
                            if (passwordField == null) {
                                RaveLog.e(TAG, "No password field with XML ID password-field found");
                            }
                            else {
                                ArrayList<CharSequence> errors = new ArrayList<>();

                                String email = emailField.getText().toString();
                                // Both flags are reset before each check, so an error fixed since
                                // the last attempt stops being highlighted.
                                emailError = false;
                                passwordError = false;

                                // An empty email and a malformed email give different messages;
                                // only one email error is added per attempt.
                                if (email.length() == 0) {
                                    emailError = true;
                                    errors.add(getLocalizedString("RSNoEmailErrorStr"));
                                }
                                else if (!BFIDConnectPlugin.isValidEmail(email)) {
                                    emailError = true;
                                    errors.add(getLocalizedString("RSEmailAddressErrorStr"));
                                }

                                String password = passwordField.getText().toString();

                                if (password.length() == 0) {
                                    passwordError = true;
                                    errors.add(getLocalizedString("RSNoPasswordErrorStr"));
                                }
                                else if ((password.length() < 5) || (password.length() > 12)) {
                                    passwordError = true;
                                    errors.add(getLocalizedString("RSPasswordErrorStr"));
                                }

                                // Highlighting runs before the error dialog so the fields already
                                // show which inputs are wrong.
                                highlightErrors();

                                // All collected messages go into one dialog; if there are none,
                                // the email is saved and the connect starts.
                                if (errors.size() > 0) {
                                    showErrorAlertDialog(errors.toArray(new CharSequence[errors.size()]));
                                }
                                else {
                                    setLastUsedEmailAddress(email);
                                    RaveSignUpEmailScene.this.connectBigFish();
                                }
                            }
                    }
                    else {
                        RaveSignUpEmailScene.this.showServerUnavailableDialog();
                    }
                }
            });

        addOnTapListener("handleSignIn", new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    handleSignIn();
                }
            });

        addOnTapListener("toggleNewsletter", new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The flag is copied into signUpData at once so the listener receives the
                    // current choice.
                    acceptedNewsletter = !acceptedNewsletter;
                    newsletterOn.setVisibility(acceptedNewsletter ? View.VISIBLE : View.INVISIBLE);
                    newsletterOff.setVisibility(!acceptedNewsletter ? View.VISIBLE : View.INVISIBLE);

                    if (signUpData == null) {
                        signUpData = new BigFishSignUpData();
                    }

                    signUpData.acceptedNewsletter = acceptedNewsletter;
                }
            });
    }

    /**
     * Opens the login scene with the current email; its result is forwarded to this scene's
     * listener, and this scene closes only if the login succeeded.
     */
    private void handleSignIn() {
        RaveLoginScene scene =
            new RaveLoginScene(RaveSignUpEmailScene.this.getActivity(), email);
        scene.setListener(new BigFishSignUpListener() {

                @Override
                public void onSceneComplete(RaveCallbackResult result,
                                            BigFishSignUpData signUpData,
                                            RaveException exception) {
                    if (signUpListener != null) {
                        // Set before forwarding, so a doCallback from this scene's own
                        // completion does not report a second result.
                        callbackDone = true;
                        signUpListener.onSceneComplete(result, signUpData, exception);
                    }

                    if (result == RaveCallbackResult.RESULT_SUCCESSFUL) {
                        RaveSignUpEmailScene.this.finish(false);
                    }
                }
            });
        scene.show();
    }

    public void useMergeConnectMethod(boolean use)
    {
        useMergeConnectMethod = use;
    }
    
    protected void connectBigFish()
    {
        // Creates signUpData if the user never touched the spinner or the toggle. Under COPPA the
        // birth year defaults to the current year; otherwise it records the newsletter choice.
        if ((checkNewsletter || checkCOPPA) && (signUpData == null)) {
            signUpData = new BigFishSignUpData();

            if (checkCOPPA) {
                signUpData.birthYear = "" + currentYear;
            }
            else {
                signUpData.acceptedNewsletter = acceptedNewsletter;
            }
        }

        // When the COPPA check did not pass, dismissing the eligibility dialog reports a cancel,
        // closes the scene and clears the saved password instead of signing up.
        if (checkCOPPA && !signUpData.passedCoppaCheck) {
            showErrorAlertDialog(new BigFishDialogScene.DismissHandler() {

                    @Override
                    public void onDismiss(boolean canceled) {
                        doCallback(RaveCallbackResult.RESULT_CANCELED, null);
                        RaveSignUpEmailScene.this.finish(false);
                        savedPassword = null;
                    }
                }, getLocalizedString("BFCoppaEligibility"));
        }
        else {
            // The "BigFish" plugin must be registered here; unlike onResume and onPause, this line
            // does not check it for null.
            final BFIDConnectPlugin bfplugin = (BFIDConnectPlugin)MidaLor.authenticationManager.getConnectPlugin("BigFish");
            bfplugin.cacheToken(null); //need to nil out the cached token

            // Both branches behave the same way: success runs doPostLogin, and failure dismisses
            // the progress dialog and logs, keeping the scene open.
            if (useMergeConnectMethod) {
                MidaLor.connectTo("BigFish", new RaveCompletionListener() {
                    @Override public void onComplete(RaveException exception) {
                            if(exception == null) {
                                doPostLogin();
                            }
                            else {
                                    MidaLor.getProgress().dismiss();
                                    RaveLog.e(TAG, exception.getMessage(), exception);
                            }
                    }
                });
            }
            else {
                MidaLor.loginWith("BigFish", new RaveCompletionListener() {
                        @Override public void onComplete(RaveException exception) {
                                if(exception == null) {
                                    doPostLogin();
                                }
                                else {
                                        MidaLor.getProgress().dismiss();
                                        RaveLog.e(TAG, exception.getMessage(), exception);
                                }
                        }
                });
            }
        }
    }
    
    private void setLastUsedEmailAddress(String addr)
    {
        // The email is written under the key "LastUsedEmail" in the app's default preferences;
        // commit writes it synchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LastUsedEmail", addr);
        editor.commit();
    }

    /**
     * Closes the progress dialog, reports success, closes the scene and clears the saved password
     * so a later instance starts empty.
     */
    private void doPostLogin() {
        MidaLor.getProgress().dismiss();
        doCallback(RaveCallbackResult.RESULT_SUCCESSFUL, null);
        RaveSignUpEmailScene.this.finish(false);
        savedPassword = null;
    }

    /**
     * Stores the sign-up listener and registers a scene listener that maps the scene's outcome
     * onto it: an exception gives RESULT_ERROR, a cancel gives RESULT_CANCELED, anything else
     * gives RESULT_SUCCESSFUL.
     */
    public void setListener(BigFishSignUpListener listener) {
      signUpListener  = listener;

      setListener(new RaveSceneListener() {
        public void onSceneComplete(boolean canceled, RaveException exception) {
          doCallback(exception != null ? RaveCallbackResult.RESULT_ERROR :
                     canceled ? RaveCallbackResult.RESULT_CANCELED :
                     RaveCallbackResult.RESULT_SUCCESSFUL, exception);
          }
        });
    }

    @Deprecated
    public void setSignUpListener(BigFishSignUpListener listener) {
      setListener(listener);
    }

    /**
     * Calls the listener at most once, guarded by callbackDone, and catches anything the listener
     * throws so the scene can still complete. callbackSceneComplete(false) runs on every call,
     * even when the listener was already notified.
     */
    private void doCallback(RaveCallbackResult result, final RaveException exception)
    {
        if (!callbackDone && (signUpListener != null)) {
            callbackDone = true;
            try {
                signUpListener.onSceneComplete(result, signUpData, exception);
            } catch(final Throwable t) {
                RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of " + signUpListener.getClass().getName() + " listening to " + TAG, t);
            }
        }

        callbackSceneComplete(false);
    }

    /**
     * Sets the email used to fill the field the next time the view is created.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
