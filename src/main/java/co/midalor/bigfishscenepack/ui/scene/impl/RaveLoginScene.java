/*
 * Presents a login form that checks an email and password, signs in through the BigFish plugin,
 * and offers sign-up, password reset and optional Facebook or Google+ widgets. Tapping the login
 * view validates the fields locally and then calls loginWith("BigFish"); while the scene is
 * resumed, the plugin holds an authenticator that checks the account exists and signs in through
 * SusiAPI, reporting to the plugin's result handler. Every login route ends in
 * onLoginWidgetCompletion, which on success posts doPostLogin once per start to notify the
 * listener and close the scene. Email and password live in static fields across pause and view
 * rebuilds, so all instances share them.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.listener.ForgotPasswordListener;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.gplus.GplusLoginWidgetBuilder;
import co.midalor.util.logger.RaveLog;

import com.telvator.bfglib.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RaveLoginScene extends ModalWindowScene {
    
    /**
     * Name returned by getSceneName and used in the listener error logs.
     */
    public static final String SCENE_NAME = "Login";
    
    private static final String TAG = RaveLoginScene.class.getSimpleName();
    
    protected View backButtonView;
    
    // Account information used by the email account widget.
    private static String email;
    /**
     * Password text saved on pause and restored when the view is rebuilt; because it is static it
     * outlives this instance until clearPassword empties it.
     */
    private static String pw;
    private EditText emailField;
    private EditText passwordField;
    /**
     * Text color of the email field as first laid out; highlightErrors restores both fields to it
     * once an error clears.
     */
    private int fieldColor;
    /**
     * Set by the login tap validation and kept across view rebuilds so onSceneViewCreated can
     * reapply the highlighting.
     */
    private boolean emailError;
    private boolean passwordError;
    
    private TextView emailLabel;
    private ImageView emailBackground;
    private View emailWarning;
    private TextView passwordLabel;
    private ImageView passwordBackground;
    private View passwordWarning;
    /**
     * Set after a successful reset request; makes onSceneViewCreated hide the forgot-password
     * label again whenever the view is rebuilt.
     */
    private boolean forgotPwUsed;
    
    private BigFishSignUpListener signUpListener;
    
    /**
     * Guards doPostLogin so two successful completions in the same start post only one close;
     * reset in onStart.
     */
    private boolean postLoginDone = false;
    /**
     * True once a result has been sent to signUpListener, so the scene-complete wrapper installed
     * in setListener does not send a second, canceled or error, result.
     */
    private boolean callbackDone = false;
    
    final Handler mHandler = new Handler(); // Posts work to the thread that created the scene.
    private String xmlResourceFileName = "LoginScene.xml";

    public RaveLoginScene(Activity activity) {
        super(activity);
        
        // A scene is only built for an unauthenticated user; otherwise construction fails with
        // RaveAlreadyAuthenticatedException.
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }
        
        addOnTapListeners();
    }

    public RaveLoginScene(Activity activity, String email) {
        super(activity);
        
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }
        
        addOnTapListeners();
        // Stored in the static field so onSceneViewCreated prefills the email field with it
        // instead of the last used or device address.
        RaveLoginScene.email = email;
    }
    
    /**
     * Changes the layout name returned by getXmlResourceFileName; the default is LoginScene.xml.
     */
    public void setXmlResourceFileName(String countryXml) {
    	xmlResourceFileName = countryXml;
    }
    
    @Override
    protected String getXmlResourceFileName() {
        return xmlResourceFileName;
    }
    
    @Override
    protected String getCSSResourceFileName() {
        return "LoginScene.css";
    }
    
    /**
     * Each field's label and background are hidden while its warning view is shown, and the field
     * text turns red; with both flags false everything returns to the normal look. Requires
     * onSceneViewCreated to have found all eight views.
     */
    private void highlightErrors() {
        emailField.setTextColor(emailError ? Color.RED : fieldColor);
        emailLabel.setVisibility(emailError ? View.INVISIBLE : View.VISIBLE);
        emailBackground.setVisibility(emailError ? View.INVISIBLE : View.VISIBLE);
        emailWarning.setVisibility(emailError ? View.VISIBLE : View.INVISIBLE);
        
        passwordField.setTextColor(passwordError ? Color.RED : fieldColor);
        passwordLabel.setVisibility(passwordError ? View.INVISIBLE : View.VISIBLE);
        passwordBackground.setVisibility(passwordError ? View.INVISIBLE : View.VISIBLE);
        passwordWarning.setVisibility(passwordError ? View.VISIBLE : View.INVISIBLE);
    }
    
    // Bind event handlers.
    protected void addOnTapListeners() {
        addOnTapListener("loginWithEmail", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MidaLor.isNetworkAvailable(getActivity())) {
					
					// Copied into the static field so the authenticator installed in onResume
					// signs in with this address.
					email = emailField.getText().toString();
					ArrayList<CharSequence> errors = new ArrayList<CharSequence>();
					emailError = false;
					// An empty email is reported on its own and skips the format check, so each
					// field adds at most one message.
					if (email.isEmpty()) {
						emailError = true;
						errors.add(getLocalizedString("RSNoEmailErrorStr"));
					}
					else if (! BFIDConnectPlugin.isValidEmail(email)) {
						emailError = true;
						errors.add(getLocalizedString("RSEmailAddressErrorStr"));
					}

					passwordError = false;
					String password = passwordField.getText().toString();
					if (password.length() == 0) {
						passwordError = true;
						errors.add(getLocalizedString("RSNoPasswordErrorStr"));
					}
					else if (password.length() < 5 || password.length() > 12) {
						passwordError = true;
						errors.add(getLocalizedString("RSPasswordErrorStr"));
					}
					
					// Runs even when there are no errors, which clears highlighting left from an
					// earlier attempt.
					highlightErrors();
					
					if (errors.size() > 0) {
						
						// Show alert
						showErrorAlertDialog(errors.toArray(new CharSequence[errors.size()]));
					}
					else {
						
						// Check that email address exists
						loginWithBigFish();
					}
				}
				else {
					// Without a network the fields are neither validated nor copied into the
					// static email.
					showServerUnavailableDialog();
				}
			}
        });

        addOnTapListener("signUp", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSignUp();
			}
        });

        addOnTapListener("handleForgot", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Reset uses whatever is in the field now; an empty string fails isValidEmail and
                // then gets the no-email message, and any other invalid text gets the format
                // message.
                email = emailField.getText().toString();
                if (! BFIDConnectPlugin.isValidEmail(email)) {
                    if (email.isEmpty()) {
                    	showErrorAlertDialog(getLocalizedString("RSNoEmailErrorStr"));
                    } else {
                    	showErrorAlertDialog(getLocalizedString("RSEmailAddressErrorStr"));
                    }
                } else {
                	// The reset request is sent only when the confirmation dialog is dismissed
                	// without canceling.
                	showOkCancelDialog(new BigFishDialogScene.DismissHandler() {
						@Override
						public void onDismiss(boolean canceled) {
							if (! canceled) {
								sendForgotPasswordRequest(email);
							}
						}
					}, "OK", "Cancel", getLocalizedString("RSConfirmResetPassword"));
                }
			}
        });
    }
    
    private void showSignUp() {
        clearPassword();
        // The current email is passed on so the sign-up form can start with it.
        RaveSignUpEmailScene switchToView = new RaveSignUpEmailScene(getActivity(), email);
        switchToView.setListener(new BigFishSignUpListener() {
        	
			@Override
			public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData data, RaveException e) {
				// The child scene's result is forwarded to this scene's listener; setting
				// callbackDone stops this scene's own completion wrapper from reporting again when
				// it closes.
				if (signUpListener != null) {
					callbackDone = true;
					signUpListener.onSceneComplete(result, data, e);
				}
				
				// A successful sign-up also closes the login scene; failures and cancels leave it
				// open.
				if (result == RaveCallbackResult.RESULT_SUCCESSFUL) {
					// Close the login scene as well
					finish(false);
				}				
			}
		});
        switchToView.show();
     }

    private void sendForgotPasswordRequest(String email) {
        // The progress display is shown before the request and dismissed first thing in the
        // response callback, whatever the outcome.
        MidaLor.getProgress().show("Sending email...", new RaveProgressDisplay.CancelHandler() {
			@Override
			public void onCancel() {
				RaveLog.e(TAG, "Unimplemented cancel handler");
			}
        });
        
        SusiAPI.getInstance().forgotPassword(email, new ForgotPasswordListener() {
			@Override
			public void onResponse(ForgotPasswordResponse response, SocketTimeoutException exception) {
				MidaLor.getProgress().dismiss();
				// A timeout is treated as the server being unavailable.
				if (exception != null) {
					showServerUnavailableDialog();
				}
				else if (response != null && response.success) {
		    		// Remembered so a rebuilt view hides the forgot-password label again.
		    		forgotPwUsed = true;
		            showForgotPwText();
		            
		            showMessageAlertDialog(getLocalizedString("RSForgotPasswordHelp2"));
				}
				else if (response == null) {
					showMessageAlertDialog(getLocalizedString("RSNoInternetConnectionErrorStr"));	
				}
				else {
					// On a server-side failure, the message key from response.forgotPassword is
					// localized if present; otherwise only the Error prefix and colon are shown.
					showErrorAlertDialog(getLocalizedString("Error") + ": " +
					(response.forgotPassword == null ? "" : getLocalizedString(response.forgotPassword.msg)));
				}
			}
    	});
    }
    
    /**
     * Clears the password field and hides the forgot-password label when the layout has one.
     */
    private void showForgotPwText() {
        // Clear the password field
        passwordField.setText("");
    	
    	View forgotPwLabel = findViewByXMLId("forgot-password-label");
    	if (forgotPwLabel != null) {
        	forgotPwLabel.setVisibility(View.INVISIBLE);    		
    	}
    }

    protected void loginWithBigFish() {
        ((BFIDConnectPlugin)MidaLor.authenticationManager.getConnectPlugin("BigFish")).cacheToken(null); // clear the cached token
    	// The result goes through the same routine as the social widgets, with BigFish as the
    	// plugin key.
    	MidaLor.authenticationManager.loginWith("BigFish", new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException error) {
				onLoginWidgetCompletion("BigFish", error);				
			}
    	});
    }

    /**
     * Returns the name of the first device account that matches Android's email pattern, or null
     * when none does; used only when there is no saved or last used address.
     */
    private String getDefaultEmailAddress() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }
    
    /**
     * Binds the fields and restores state kept in instance and static fields, so a rebuilt view
     * looks the way it was left.
     */
    @Override
    public void onSceneViewCreated(ViewGroup view) {

        //
        // Find views by XML id.
        //

        // Back button
        View backButton = findViewByXMLId("back-button");
        
        // Scene icon
        View sceneIcon = findViewByXMLId("scene-icon");
        
        // Message when email or password is invalid
        emailWarning = findViewByXMLId("login-email-warning");
        // Warnings are looked up every time the view is built because highlightErrors depends on
        // them.
        passwordWarning = findViewByXMLId("login-password-warning");
        
        // Enable back button if there are other scenes on the stack.
        // Otherwise the icon should be displayed.
        boolean isRootScene = isRootScene();
        // On the root scene there is nothing to go back to, so the icon takes the back button's
        // place.
        if (backButton != null) {
            backButton.setVisibility(isRootScene ? View.INVISIBLE : View.VISIBLE);
        }
        if (sceneIcon != null) {
            sceneIcon.setVisibility(isRootScene ? View.VISIBLE : View.INVISIBLE);
        }

        // Labels
        emailLabel = (TextView) findViewByXMLId("login-email-label");
        passwordLabel = (TextView) findViewByXMLId("login-password-label");
        
        emailBackground = (ImageView) findViewByXMLId("login-email-bg");
        passwordBackground = (ImageView) findViewByXMLId("login-password-bg");
        
        // Signup button
        final Button signupButton = (Button) findViewByXMLId("signup-button");
        
        // Edit text field showing account email address
        emailField = (EditText) findViewByXMLId("login-email-field");
        if (emailField == null) {
            RaveLog.e(TAG, "No email field with XML ID login-email found");
        } else {
            
        	// Captured before any error coloring so the normal color can be restored later.
        	fieldColor = emailField.getCurrentTextColor();
        	
            // Prefill order: the static email (from the constructor, a tap or onPause), then the
            // plugin's last used address, then the first email-shaped device account; the field is
            // set from null when all three are missing.
            if (email != null) {
                emailField.setText(email);
            } else {
                // Use the last used email address, otherwise the first email account on the device
                String lastUsedEmailAddress = BFIDConnectPlugin.getLastUsedEmailAddress();
                if (lastUsedEmailAddress == null) {
                    lastUsedEmailAddress = getDefaultEmailAddress();
                }
                emailField.setText(lastUsedEmailAddress);
            }
            
            // Email keyboard without suggestions.
            emailField.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | 
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    
                    // Despite its name this flag matches the Tab key; Tab or the Next action moves
                    // focus to the password field.
                    boolean enterKeyDetect = ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_TAB));
                    boolean nextActionTriggered = (actionId == EditorInfo.IME_ACTION_NEXT);
                    
                    // We'll listen for the user pressing the "Next" keyboard button
                    if (enterKeyDetect || nextActionTriggered) {
                        passwordField.requestFocus();
                    }
                    // Returning false lets the default editor action run as well.
                    return false;
                }
            });
            // Keeps the keyboard from switching to a full-screen extract editor.
            emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        
        // Edit text field showing account password (when logging in)
        passwordField = (EditText) findViewByXMLId("login-password-field");
        if (passwordField == null) {
            RaveLog.e(TAG, "No passwword field with XML ID login-password-field found");
        } else {
        	// Restores the password saved by onPause; clearPassword sets it to an empty string
        	// rather than null.
        	if (pw != null) {
        		passwordField.setText(pw);
        	}
    		// The typeface is saved and set again because switching to a password input type can
    		// replace it with a monospace face.
    		Typeface tf = passwordField.getTypeface();
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            passwordField.setTypeface(tf);
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
                //  "Done" keyboard button or Enter key clicks the signup button
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter or the Done action clicks the view with XML id signup-button; the
                    // Previous action returns focus to the email field.
                    boolean enterKeyDetect = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
                    boolean nextActionTriggered = (actionId == EditorInfo.IME_ACTION_DONE);
                    if (enterKeyDetect || nextActionTriggered) {
                        signupButton.performClick();
                    } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                        emailField.requestFocus();
                    }
                    return false;
                }
			});
            passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        
        
        // Text at bottom of screen showing help text
        View helpText = findViewByXMLId("help-text");
        if (helpText != null) {
        	helpText.setVisibility(View.INVISIBLE);
        }
        
        // Reapplied on every rebuild, since a fresh view shows the label again.
        if (forgotPwUsed) {
    		showForgotPwText();  
        }
        
        // Called only when needed, since the normal look is already the layout default.
        if (emailError || passwordError) {
            highlightErrors();
        }
        
        //
        // Third-party login widgets
        //
        
        callbackDone = false;
        // Widgets are optional in the layout, and each one present reports through
        // onLoginWidgetCompletion with its own key; callbackDone was just reset so a new view
        // starts with no result sent.
        FacebookLoginWidgetBuilder fbLoginWidget = findWidgetById("sign-in-with-facebook-widget", FacebookLoginWidgetBuilder.class);
        GplusLoginWidgetBuilder gplusLoginWidget = findWidgetById("sign-in-with-gplus-widget", GplusLoginWidgetBuilder.class);
        if (fbLoginWidget != null) {
	        fbLoginWidget.setCompletionListener(new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException error) {
					onLoginWidgetCompletion("Facebook", error);
				}
	        });
        }
        if (gplusLoginWidget != null) {
        	gplusLoginWidget.setCompletionListener(new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException error) {
					onLoginWidgetCompletion("Google+", error);
				}
        	});
        }
    }

	/**
	 * Routes the result of any login attempt. Success goes to doPostLogin; no network shows a
	 * dialog posted through mHandler; a cancel shows nothing; a configuration error shows its
	 * message; codes 442 and 445 show a dialog whose dismissal logs out the BigFish plugin and
	 * then continues as a success. Any other error code shows nothing here.
	 */
	private void onLoginWidgetCompletion(String pluginKeyName, RaveException error) {
		if (error == null) {
            doPostLogin(pluginKeyName);
        } else if ((error instanceof RaveNoNetworkException)) {
        	// Posted so the dialog is shown on the thread that created the scene.
        	mHandler.post(new Runnable() {
				@Override
				public void run() {
                    showErrorAlertDialog(getActivity().getString(R.string.error_no_network_dialog_message));
				}
			});
        } else if ((error instanceof RaveCanceledException)) {
            // Canceled; nothing to show
        } else if ((error instanceof RavePluginConfigurationException)) {
            showErrorAlertDialog(error.getLocalizedMessage());
        } else if (error.getErrorCode() == 442 || error.getErrorCode() == 445) {
            showErrorAlertDialog(new BigFishDialogScene.DismissHandler() {
				@Override
				public void onDismiss(boolean canceled) {
					((RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin("BigFish")).logOut(); // log out of BigFish plugin
					// Continues with the original plugin key even though the BigFish plugin was
					// just logged out.
					doPostLogin(pluginKeyName);
					
				}
			}, getLocalizedString("BFAccountAlreadyConnectedToAnotherRaveAccount"));			
        }
	}

    @Override
    public void onStart() {
        super.onStart();
        // Each start allows one post-login pass again.
        postLoginDone = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Remove the authenticator from the BigFish plugin
        BFIDConnectPlugin bflp = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
        // The plugin holds an authenticator only while the scene is resumed; onResume installs a
        // fresh one.
        if (bflp != null) {
        	bflp.setAuthenticator(null);
        }
        
        // Hang on to fields 
        if (emailField != null) {
        	// Saved into the statics so the next built view and the authenticator see the latest
        	// input.
        	email = emailField.getText().toString();
        }
        if (passwordField != null) {
        	pw = passwordField.getText().toString();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        RaveLog.i(TAG, "onResume");
        
        // Set authenticator to validate user's email/pass
        BFIDConnectPlugin bflp = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
    	if (bflp != null) {
    		// A new authenticator is installed on each resume; when called, it reads the static
    		// email and this scene's password field.
    		bflp.setAuthenticator(new BFIDConnectPlugin.Authenticator(){
				@Override
				public void authenticate(final BFIDConnectPlugin.Authenticator.ResultHandler handler) {
					// Network availability is checked against the Rave manager's current activity,
					// not the scene's own activity.
					if (MidaLor.isNetworkAvailable(MidaLor.getManager().getCurrentActivity())) {
						MidaLor.usersManager.checkThirdPartyAccountExists(email, new RaveUsersManager.RaveAccountExistsListener() {
							@Override
							public void onComplete(boolean exists, boolean hasPassword, RaveException e) {
								
								// If the lookup fails, the plugin handler gets the
								// server-unavailable text and a dialog is shown.
								if (e != null) {
									handler.onFailed(getLocalizedString("BFServerUnavailableStr").toString());
									showServerUnavailableDialog(); 
								}
								else {
									String password = passwordField.getText().toString();
									// An account that is missing or has no password must be
									// created first; the handler fails only after the dialog
									// closes, and then the sign-up scene opens.
									if (!exists || !hasPassword) {
										
						        		showErrorAlertDialog( new BigFishDialogScene.DismissHandler(){
											@Override
											public void onDismiss(boolean canceled) {								        			
							        			handler.onFailed(getLocalizedString("RSPleaseCreatePrompt").toString());
							        			showSignUp();
											}
							        	}, getLocalizedString("RSPleaseCreatePrompt"));
									}
									else if (exists) {
										// Reached only for an existing account with a password;
										// signs in with the static email and the password field's
										// current text.
										SusiAPI.getInstance().signIn(email, password, new SignInListener() {
											@Override
											public void onResponse( SignInResponse response, SocketTimeoutException e) {
												// A timeout dismisses the progress display, shows
												// the server-unavailable dialog and returns early.
												if (e != null) {
													MidaLor.getProgress().dismiss();
													handler.onFailed(getLocalizedString("BFServerUnavailableStr").toString());
											    	showServerUnavailableDialog();
											    	return;
											    }
												
												// An empty response only shows an alert.
												if (response == null) {
													handler.onFailed(getLocalizedString("RSNoInternetConnectionErrorStr").toString());
													showErrorAlertDialog(getLocalizedString("RSNoInternetConnectionErrorStr"));	
											    }
												else if (response.success){

											    	// On success, the token, email and user name from
											    	// SusiAPI go to the plugin.
											    	handler.onAuthenticated(response.usertoken, response.useremail, response.username);
												}
												else {
											    	// On failure, the validation text goes to the
											    	// plugin, and each non-empty field message, email
											    	// first, is shown together in one dialog.
											    	handler.onFailed(response.getValidationText());

											    	List<String> errorMsgs = new ArrayList<String>(); 											
											    	if (response.email_login != null && !response.email_login.msg.isEmpty()) {
											    		errorMsgs.add(response.email_login.msg);
											    	}
											    	if (response.pass != null && !response.pass.msg.isEmpty()) {
											    		errorMsgs.add(response.pass.msg);											    		
											    	}
											    	showErrorAlertDialog(errorMsgs.toArray(new String[errorMsgs.size()]));
											    }
											}
								    	});
									}
								}
							}
						});
					}
				}	    		
	    	});
    	}
    }

    protected String getSceneName() {
        return SCENE_NAME;
    }

    /**
     * Runs the finish steps at most once between onStart calls: the first call posts them and
     * every call sets the flag, so a second success in the same start is ignored.
     */
    private void doPostLogin(final String pluginKeyName) {
        if (!postLoginDone) {
        	mHandler.post(new Runnable(){
				@Override
				public void run() {
		            // The listener is notified before the scene closes; callbackSuccess also sets
		            // callbackDone, so closing does not report a cancel.
		            callbackSuccess(pluginKeyName, false);
		            
		            // Close the login scene
		            finish();
		            
		            // The email is reset to the plugin's last used address and the password
		            // cleared, so the next login scene starts from those values.
		            email = BFIDConnectPlugin.getLastUsedEmailAddress();
		            clearPassword();
				}
        	});
        }
        postLoginDone = true;
    }
    
    /**
     * Empties both the static saved password and the field; requires passwordField to have been
     * found in onSceneViewCreated.
     */
    public void clearPassword() {
        pw = "";
    	passwordField.setText("");    	
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	
    	// The password is wiped before teardown so it does not stay in the static field.
    	clearPassword();
    	
    	super.onDestroy();
    }
    
    /**
     * Sets an object that will be used for notification of completion when the
     * login scene completes.
     * 
     * @param listener A BigFishSignUpListener, or null (no listener).
     */
    public void setListener(final BigFishSignUpListener listener) {
        // Kept for callbackSuccess and the sign-up forwarding; the wrapper below reports only if
        // no result has been sent yet.
        this.signUpListener = listener;
        setListener(new RaveSceneListener() {
			@Override
			public void onSceneComplete(boolean canceled, RaveException exception) {
				if (!callbackDone && signUpListener != null) {
					try {
						// No exception maps to RESULT_CANCELED and any exception to RESULT_ERROR;
						// data is null in both cases.
						signUpListener.onSceneComplete(exception == null ? RaveCallbackResult.RESULT_CANCELED : RaveCallbackResult.RESULT_ERROR, null, exception);
					} 
					catch (Throwable t) {
						// A throwing listener is logged, not propagated, so closing the scene
						// still completes.
						RaveLog.e(TAG, "An error occurred inside the onSceneComplete() callback of " + listener.getClass().getName() + " listening to " + getSceneName() , t);	
					}		
				}
			}
        });
    }
    
    @Deprecated
    public void setSignUpListener(BigFishSignUpListener listener) {
        // Same as setListener.
        setListener(listener);
    }
    
    /**
     * Calls the callback on success.
     * 
     * @param providerId The provider ID that successfully logged in.
     * @param newUser true if a new user record was created, false otherwise.
     */
    protected void callbackSuccess(String providerId, boolean newUser) {
        
    	// Set before notifying, so the scene-complete wrapper stays silent even if the listener
    	// throws.
    	callbackDone = true;
    	
        if (signUpListener != null) {
            try {
                signUpListener.onSceneComplete(RaveCallbackResult.RESULT_SUCCESSFUL, null, null);
            } 
            catch (Throwable t) {
                RaveLog.e(TAG, "An error occurred inside the onSceneComplete() callback of " + signUpListener.getClass().getName() + " listening to " + getSceneName() , t);
            }
        }
        
        // After the listener, the scene is completed through callbackSceneComplete.
        callbackSceneComplete(false);
    }
    
}
