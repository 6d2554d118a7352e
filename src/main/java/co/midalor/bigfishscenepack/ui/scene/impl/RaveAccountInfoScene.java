/*
 * Shows the current user's email, screen name, birthday and profile picture in a modal scene,
 * collects edits, and pushes them through the users manager, with an optional picture upload
 * before it closes. Text watchers, the date picker and the picture widget record edits in
 * pendingFields and switch the buttons into pending-save mode. updateLabels repaints every field
 * from the current user, then lays pending edits over it, while ignoreTextChanges keeps the
 * watchers from reacting to that repaint. onResume registers the scene as a current-user observer
 * and refreshes it, and onPause unregisters it. Results reach a BigFishSignUpListener through
 * doCallback, the login scene or the wrapped scene listener, and callbackDone records that a
 * result was delivered.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as a current-user observer, so any change to the stored user repaints the fields and
 * picture through userChanged.
 */
public class RaveAccountInfoScene extends ModalWindowScene implements RaveUsersManager.RaveCurrentUserObserver {

	// SCENE COMPONENTS
	private EditText emailEdit;
	private EditText screenNameEdit;
	/**
	 * Set non-focusable in onSceneViewCreated, so a tap opens a date picker instead of the
	 * keyboard.
	 */
	private EditText birthdayEdit;

	/**
	 * Save and cancel are visible only in pending-save mode and close only outside it.
	 * switchToPendingSaveMode keeps the three in step.
	 */
	private Button saveButton;
	private Button cancelButton;
	private Button closeButton;
	private TextView logoutButton;
	private Button loginButton;

	/**
	 * Keyed by the same plugin names as connectControllers and the toggle listeners. Only widgets
	 * found in the layout are added.
	 */
	private Map<String, RaveConnectFriendsWidget> connectWidgets;

	/**
	 * Built in the constructor, before any view exists, so the widgets bound later in
	 * onSceneViewCreated share these controllers.
	 */
	private Map<String, RaveConnectFriendsController> connectControllers;

	// LISTENER
	private BigFishSignUpListener signUpListener;
	/**
	 * True once a result has gone to signUpListener. onDestroy and the wrapped scene listener
	 * check it so they do not report again.
	 */
	private boolean callbackDone = false;

	/**
	 * Kept across view recreation: onSceneViewCreated reapplies it, so a rebuilt layout shows the
	 * same buttons.
	 */
	private boolean pendingSaveMode = false;

	/**
	 * Raised by updateLabels while it writes field text, so the watchers do not take stored values
	 * as user edits.
	 */
	private boolean ignoreTextChanges = false;

	/**
	 * The layout's own hint, kept so allowPersonalization can restore it after showing the locked
	 * placeholder.
	 */
	private CharSequence birthdayHint;

	private EditProfilePictureWidget profilePictureWidget;

	private boolean showFindFriendsOnClose;

	/**
	 * Returned by getXmlResourceFileName. setXmlFilename replaces it.
	 */
	private String xmlFilename = "AccountInfoScene.xml";

	private ViewGroup rootView;

	/**
	 * Opaque ARGB gray applied to fields that show stored values.
	 */
	private static final int TEXT_ENABLED_COLOR = 0xFF666666;

	private static final String TAG = RaveAccountInfoScene.class.getSimpleName();

	public static final String SCENE_NAME = "AccountInfo";

	/**
	 * Holds unsaved edits under the keys "email", "screenName", "birthday" and "profilePicture".
	 * updateLabels shows them over stored values, and cancel clears them.
	 */
	private Map<String, String> pendingFields;

	/**
	 * onDateSet writes this pattern and saveProfile parses it, so picked dates round-trip. For
	 * example, year 2014, month index 2, day 5 becomes "03/05/14".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());

	/**
	 * The original label text, captured once, so each updateLabels replaces "{user}" in the
	 * template rather than in an already replaced label.
	 */
	private String logoutButtonText;

	/**
	 * Tap handlers are registered by name before the layout is built, and the three connect
	 * controllers are created here.
	 */
	public RaveAccountInfoScene(Activity activity) {
		super(activity);

		addOnTapListeners();
		pendingFields = new HashMap<String, String>();

		connectControllers = new HashMap<String, RaveConnectFriendsController>();
		addController("Facebook");
		addController("Google+");
		addController("Phonebook");
	}

	public void setXmlFilename(String newFilename) {
		xmlFilename = newFilename;
	}

	/**
	 * The changed keys are ignored: any change leads to a full repaint of labels and picture.
	 */
	@Override
	public void userChanged(Collection<String> changedKeys) {
		refreshControls();
	}

	/**
	 * Only no-network and plugin-configuration errors are shown. Other exceptions and a null
	 * result pass silently.
	 */
	private void addController(String pluginKeyName) {
		RaveConnectFriendsController newController = new RaveConnectFriendsController(pluginKeyName);
		newController.setCallback(new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
				if (exception instanceof RaveNoNetworkException) {
					showNoConnectionDialog();
				} else if (exception instanceof RavePluginConfigurationException) {
					showErrorAlertDialog(exception.getLocalizedMessage());
				}
			}
		});
		connectControllers.put(pluginKeyName, newController);
	}

	@Override
	protected String getXmlResourceFileName() {
		return xmlFilename;
	}

	@Override
	protected String getCSSResourceFileName() {
		return "AccountScene.css";
	}

	/**
	 * Runs each time the layout is built. The email and birthday fields, and the picture widget,
	 * may be absent, but the screen name field, the save, cancel and close buttons and both
	 * sign-in/out controls are used without null checks. The pending mode is reapplied before
	 * updateLabels, then labels are refreshed again after the server fetch completes.
	 */
	@Override
	public void onSceneViewCreated(ViewGroup rootView) {
		callbackDone = false;
		this.rootView = rootView;

		emailEdit = (EditText) findViewByXMLId("email-label");
		if (emailEdit != null) {
			// Keeps the keyboard from opening a full-screen extract editor in landscape.
			emailEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
		screenNameEdit = (EditText) findViewByXMLId("display-name-label");
		// The flag is ORed into the existing input type, so the layout's other input settings
		// stay.
		screenNameEdit.setInputType(screenNameEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		screenNameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		birthdayEdit = (EditText) findViewByXMLId("birthday-label");
		if (birthdayEdit != null) {
			birthdayHint = birthdayEdit.getHint();
		}

		saveButton = (Button) findViewByXMLId("save-button");
		cancelButton = (Button) findViewByXMLId("cancel-button");
		closeButton = (Button) findViewByXMLId("close-button");

		generateDefaultImageStates(saveButton);
		generateDefaultImageStates(cancelButton);

		profilePictureWidget = findWidgetById("profile-picture-widget", EditProfilePictureWidget.class);
		if (profilePictureWidget != null) {
			if (profilePictureWidget != null) {
				profilePictureWidget.setSceneContext(this);
				profilePictureWidget.setListener(new EditProfilePictureWidget.ProfilePictureListener() {

					@Override
					public void profilePictureSelected(String fileUri) {
						pendingFields.put("profilePicture", fileUri);
						switchToPendingSaveMode(true);
						updateProfilePicture();
					}

					@Override
					public void onError(RaveException exception) {
						if (exception instanceof RaveNoNetworkException) {
							showNoConnectionDialog();
						} else if (exception != null) {
							showErrorAlertDialog(exception.getMessages());
						}
					}
				});
			}
		}

		connectWidgets = new HashMap<String, RaveConnectFriendsWidget>();

		addConnectWidget("Facebook", "facebook-connect-widget");
		addConnectWidget("Google+", "gplus-connect-widget");
		addConnectWidget("Phonebook", "phone-book-connect-widget");

		loginButton = (Button) findViewByXMLId("signin-button");
		logoutButton = (TextView) findViewByXMLId("signout-button");
		logoutButtonText = logoutButton.getText().toString();

		if (emailEdit != null) {
			// Edits count only while the field has focus and no repaint is running. A valid
			// address enables saving and the personalization controls.
			emailEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!ignoreTextChanges) {
						if (emailEdit.hasFocus()) {
							allowPersonalization(BFIDConnectPlugin.isValidEmail(s.toString()));
							switchToPendingSaveMode(true);
							pendingFields.put("email", s.toString());
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
		}

		if (screenNameEdit != null) {
			screenNameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!ignoreTextChanges) {
						if (screenNameEdit.hasFocus()) {
							String text = s.toString();
							// Accepts 4 to 16 characters, the same range save checks: "abc" (3)
							// disables, "abcd" (4) enables, 17 characters disables.
							allowPersonalization(text.length() > 3 && text.length() < 17);
							switchToPendingSaveMode(true);
							pendingFields.put("screenName", text);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
		}

		if (birthdayEdit != null) {
			birthdayEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ignoreTextChanges) {
						// Pending mode starts as soon as the picker opens, even if the dialog is
						// dismissed without a date.
						switchToPendingSaveMode(true);
						DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// DatePicker gives a zero-based month, which matches what
								// GregorianCalendar expects.
								Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
								birthdayEdit.setText(dateFormat.format(calendar.getTime()));
								// The stored pending value is the exact text written, so
								// saveProfile parses it with the same pattern.
								pendingFields.put("birthday", birthdayEdit.getText().toString());
							}
						}, Calendar.getInstance().get(Calendar.YEAR) - 10, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

						dialog.show();
					}
				}
			});
			birthdayEdit.setFocusable(false);
		}

		// Applies the mode kept from before the rebuild. It is false on first creation.
		switchToPendingSaveMode(pendingSaveMode);

		updateLabels();
		updateProfilePicture();

		// The labels are refreshed after the fetch whether or not it failed.
		MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {

			@Override
			public void onComplete(RaveException exception) {
				updateLabels();
			}
		});
	}

	/**
	 * Widgets missing from the layout are skipped. A widget whose built view is null is still
	 * initialised, with a null observer.
	 */
	private void addConnectWidget(String pluginKeyName, String widgetId) {
		RaveConnectFriendsWidget widget = findWidgetById(widgetId, RaveConnectFriendsWidget.class);
		if (widget != null) {
			View widgetView = widget.getBuildingResultResult().view;
			RaveConnectFriendsWidget.UIObserver observer = null;
			if (widgetView != null) {
				observer = new ConnectWidgetComponents(widgetView);
			}

			widget.init(this, connectControllers.get(pluginKeyName), observer);
			connectWidgets.put(pluginKeyName, widget);
		}
	}

	/**
	 * Binds tap handler names used in the layout to their listeners.
	 */
	private void addOnTapListeners() {
		addOnTapListener("handleSignOut", getLogoutListener());
		addOnTapListener("handleSignIn", getLoginListener());
		addOnTapListener("toggleFacebook", getWidgetToggleListener("Facebook"));
		addOnTapListener("toggleGPlus", getWidgetToggleListener("Google+"));
		addOnTapListener("togglePhoneBook", getWidgetToggleListener("Phonebook"));

		addOnTapListener("handleCancel", getCancelListener());
		addOnTapListener("handleSave", getSaveListener());
	}

	protected View.OnClickListener getCancelListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		};
	}

	protected View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		};
	}

	/**
	 * With unsaved edits, back discards them and keeps the scene open. Otherwise it closes the
	 * scene.
	 */
	public void onBackPressed() {
		if (pendingSaveMode) {
			cancel();
		} else {
			finish();
		}
	}

	private void switchToPendingSaveMode(boolean pendingSave) {
		pendingSaveMode = pendingSave;

		if (pendingSave) {
			saveButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
		} else {
			saveButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gates the save button, the birthday field and the add-picture controls together. A locked
	 * birthday field shows the localized placeholder in place of its hint.
	 */
	private void allowPersonalization(boolean allowed) {
		saveButton.setEnabled(allowed);

		CharSequence placeholder = getLocalizedString("Email required to unlock");

		if (birthdayEdit != null) {
			birthdayEdit.setEnabled(allowed);
			if (allowed) {
				birthdayEdit.setHint(birthdayHint);
			} else {
				birthdayEdit.setHint(placeholder);
			}
		}

		setAddPictureVisibility(allowed ? View.VISIBLE : View.GONE);
	}

	/**
	 * Disables save and cancel while a push is in flight, so a second save cannot start. The push
	 * callback re-enables them.
	 */
	private void switchToUpdatePending(boolean updating) {
		saveButton.setEnabled(!updating);
		cancelButton.setEnabled(!updating);
	}

	/**
	 * Checks the network first, then validation. The empty-guest shortcut needs both optional
	 * fields present, because a null email or birthday makes that test false. Trimmed screen name
	 * examples: "" passes and keeps the name, "ab" fails, 17 characters fail.
	 */
	private void save() {
		if (!MidaLor.isNetworkAvailable(getActivity())) {
			showNoConnectionDialog();
		} else {
			RaveUser user = MidaLor.usersManager.getCurrent();

			String newScreenName = screenNameEdit.getText().toString().trim();
			String newEmailAddress = null;

			if (emailEdit != null) {
				newEmailAddress = emailEdit.getText().toString();
			}

			String newBirthdate = null;
			if (birthdayEdit != null) {
				newBirthdate = birthdayEdit.getText().toString();
			}

			// a guest who left every field empty has nothing to save
			if (user.isGuest() && newScreenName.isEmpty() && newEmailAddress != null && newEmailAddress.isEmpty() && newBirthdate != null && newBirthdate.isEmpty()) {
				finish();
			} else {
				// the screen name must be empty or between 4 and 16 chars
				if ((((newScreenName.length() > 0) && (newScreenName.length() < 4)) || (newScreenName.length() > 16))) {
					showErrorAlertDialog(getLocalizedString("RSScreenNameLengthErrorStr"));
				} else {
					saveProfile();
				}
			}
		}
	}

	/**
	 * Builds one change set from the field contents and pushes it. An email is sent only when the
	 * user has none stored, which matches updateLabels locking the email field once one exists.
	 * When the user has no display name, or the screen name field is empty, a name derived from
	 * the new email replaces any name set just above.
	 */
	private void saveProfile() {
		RaveUsersManager.RaveUserChanges userChanges = new RaveUsersManager.RaveUserChanges();

		RaveUser user = MidaLor.getCurrentUser();

		String newScreenName = screenNameEdit.getText().toString();
		String newEmailAddress = null;
		if (emailEdit != null) {
			newEmailAddress = emailEdit.getText().toString();
		}

		String newBirthdate = null;
		if (birthdayEdit != null) {
			newBirthdate = birthdayEdit.getText().toString();
		}

		if (!newScreenName.equals("")) {
			userChanges.setDisplayName(newScreenName);
		}

		// if the user currently does not have an email AND their new email is
		// not empty
		if ((user.getEmail() == null || user.getEmail().isEmpty()) && (newEmailAddress != null && !newEmailAddress.isEmpty())) {
			userChanges.setEmail(newEmailAddress);

			if ((user.getDisplayName() == null || "".equals(user.getDisplayName()) || "".equals(newScreenName))) {
				String emailScreenName = BigFishScenePack.getDisplayNameFromEmail(newEmailAddress);

				if (emailScreenName != null) {
					userChanges.setDisplayName(emailScreenName);
				}
			}
		}

		if (newBirthdate != null && !newBirthdate.isEmpty() && !pendingFields.containsKey("birthday") && user.getBirthdate() != null) {
			// The field shows the stored birthdate in the device date format, so that stored
			// value is sent instead of parsing the displayed text.
			userChanges.setBirthdate(user.getBirthdate());
		} else if (newBirthdate != null && !newBirthdate.isEmpty()) {
			try {
				// The birthday text is parsed with the MM/dd/yy pattern that onDateSet writes.
				// Text shown by updateLabels from the stored birthdate is handled by the branch
				// above. On failure nothing is pushed, and the save ends after
				// the error dialog.
				userChanges.setBirthdate((Date) dateFormat.parseObject(newBirthdate));
			} catch (ParseException e1) {
				showErrorAlertDialog("Please input birthdate in MM/DD/YY format");
				revertUser();
				onResume();
				return;
			}
		} else {
			// An empty birthday field sends a null birthdate.
			userChanges.setBirthdate(null);
		}

		// Progress and disabled buttons come first. Every outcome of the push dismisses the
		// progress and re-enables the buttons.
		switchToUpdatePending(true);

		MidaLor.getProgress().show("Saving Profile", null);

		MidaLor.usersManager.pushUserChanges(userChanges, new RaveCompletionListener() {

			@Override
			public void onComplete(RaveException e) {
				MidaLor.getProgress().dismiss();
				switchToUpdatePending(false);
				if (e != null) {
					if (e instanceof RaveNoNetworkException) {
						showNoConnectionDialog();
					} else if (e.getErrorCode() == 440) {
						boolean showedSpecialError = false;
						for (String s : e.getMessages()) {
							if (s.contains("email")) {
								showErrorAlertDialog(getLocalizedString("RSEmailNotUnique"));
								showedSpecialError = true;
								break;
							}
						}
						if (!showedSpecialError) {
							showErrorAlertDialog(e.getLocalizedMessage());
						}
					} else {
						showErrorAlertDialog(e.getLocalizedMessage());
					}
					revertUser();
				} else {
					// The picture upload runs only after the profile change succeeds. If the
					// upload or the following refresh fails, the scene stays open with the edit
					// still pending.
					if (pendingFields.containsKey("profilePicture")) {
						MidaLor.getProgress().show("Uploading Profile Picture", null);
						profilePictureWidget.uploadPhoto(pendingFields.get("profilePicture"), new RaveCompletionListener() {

							@Override
							public void onComplete(RaveException exception) {
								if (exception != null) {
									MidaLor.getProgress().dismiss();

									if (exception instanceof RaveNoNetworkException) {
										showNoConnectionDialog();
									} else {
										showErrorAlertDialog(exception.getLocalizedMessage());
									}
								} else {
									MidaLor.getProgress().setMessage("Updating Profile");
									MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
										@Override
										public void onComplete(RaveException exception) {
											MidaLor.getProgress().dismiss();
											if (exception == null) {
												updateProfilePicture();
												finishFlow();
											} else {
												if (exception instanceof RaveNoNetworkException) {
													showNoConnectionDialog();
												} else {
													showErrorAlertDialog(exception.getLocalizedMessage());
												}
											}
										}
									});
								}
							}
						});
					} else {
						finishFlow();
					}
				}
			}
		});
	}

	/**
	 * Reports success, not a cancel, then closes the scene.
	 */
	private void finishFlow() {
		if (showFindFriendsOnClose) {
			doCallback(false, false);
			finish();
		} else {
			doCallback(false, false);
			finish();
		}

	}

	private void revertUser() {
	}

	/**
	 * Leaves pending mode, drops every pending edit and repaints from the stored user. The picture
	 * is reloaded only if a pending one was being previewed.
	 */
	private void cancel() {
		switchToPendingSaveMode(false);
		boolean refreshProfilePic = false;
		showFindFriendsOnClose = false;
		if (pendingFields.containsKey("profilePicture")) {
			refreshProfilePic = true;
		}
		pendingFields.clear();
		updateLabels();
		if (refreshProfilePic) {
			updateProfilePicture();
		}
		clearFocus();
		closeSoftKeyboard();
	}

	/**
	 * When offline, shows the server-unavailable dialog instead. The login scene's result goes
	 * straight to signUpListener and marks callbackDone, and this scene closes only on success.
	 */
	private View.OnClickListener getLoginListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MidaLor.isNetworkAvailable(getActivity())) {
					showServerUnavailableDialog();
				} else {
					RaveLoginScene scene = new RaveLoginScene(getActivity());
					scene.setListener(new BigFishSignUpListener() {

						@Override
						public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException exception) {
							if (signUpListener != null) {
								callbackDone = true;
								signUpListener.onSceneComplete(result, signUpData, exception);
							}

							if (result == RaveCallbackResult.RESULT_SUCCESSFUL) {
								finish(false);
							}
						}
					});
					scene.show();
				}
			}
		};
	}

	/**
	 * Does nothing when not logged in. A logout error only shows a toast: the success callback and
	 * finish still follow.
	 */
	private View.OnClickListener getLogoutListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (MidaLor.isLoggedIn()) {
					MidaLor.getProgress().show("Disconnecting...", null);
					MidaLor.logOut(new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException ex) {
							MidaLor.getProgress().dismiss();
							if (ex != null) {
								Toast.makeText(v.getContext(), getLocalizedString("Error logging out"), Toast.LENGTH_SHORT).show();
							}
							doCallback(false, true);
							finish();
						}
					});
				}
			}
		};
	}

	/**
	 * Looks up the widget by plugin key at tap time, after the layout has been built.
	 */
	private View.OnClickListener getWidgetToggleListener(final String pluginKeyName) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MidaLor.isNetworkAvailable(getActivity())) {
					RaveConnectFriendsWidget connectFriendsWidget = connectWidgets.get(pluginKeyName);
					connectFriendsWidget.toggle();
				} else {
					showNoConnectionDialog();
				}
			}
		};
	}

	/**
	 * If no result was delivered, reports completion as not canceled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!callbackDone) {
			callbackSceneComplete(false);
		}
	}

	/**
	 * Pairs with onPause: the observer is added here and removed there. Controls are repainted
	 * from cached data before the server refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();

		MidaLor.usersManager.addCurrentUserObserver(this);
		refreshControls();

		updateUserInfo();
	}

	@Override
	public void onPause() {
		RaveLog.i(TAG, "onPause");
		super.onPause();

		MidaLor.usersManager.removeCurrentUserObserver(this);
		// Clears the authenticator on the "BigFish" connect plugin when one is registered.
		BFIDConnectPlugin bflp = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
		if (bflp != null) {
			bflp.setAuthenticator(null);
		}
	}

	/**
	 * Posted to the UI thread. When logged in, it repaints from the cached user while online and
	 * again after the fetch succeeds. Fetch errors are only logged, and the progress is dismissed
	 * either way. When logged out, only labels are repainted.
	 */
	private void updateUserInfo() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// logged in
				if (MidaLor.isLoggedIn()) {
					// show progress only while the scene is open, the user is not a guest and the network is available
					if (!isFinished() && ((MidaLor.getCurrentUser() == null) || !MidaLor.getCurrentUser().isGuest()) && MidaLor.isNetworkAvailable(getActivity())) {
						MidaLor.getProgress().show("Getting user info", new RaveProgressDisplay.CancelHandler() {
							@Override
							public void onCancel() {
							}
						});
					}

					MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
						@Override
						public void onComplete(RaveException ex) {
							MidaLor.getProgress().dismiss();
							if (ex != null) {
								RaveLog.e(TAG, "Error - " + ex.getMessage(), ex);
							} else {
								refreshControls();
							}
						}
					});

					if (MidaLor.isNetworkAvailable(getActivity())) {
						refreshControls();
					}
				}
				// not logged in
				else {
					updateLabels();
				}
			}
		});
	}

	private void refreshControls() {
		updateLabels();
		updateProfilePicture();
	}

	/**
	 * Stored values are shown only for non-guest users. The email field is editable only while the
	 * user has no email, and it is disabled when there is no current user. Pending edits then
	 * override the stored text. Saving is unlocked by a valid email or a 4-to-16-character name,
	 * for example a pending screen name "player1" (7 characters) unlocks it.
	 */
	public void updateLabels() {

		String email = null;
		String displayName = null;
		Date birthdate = null;

		ignoreTextChanges = true;

		RaveUser currentUser = MidaLor.getCurrentUser();

		if (currentUser != null) {

			if (emailEdit != null) {
				if (currentUser.getEmail() != null && !"".equals(currentUser.getEmail())) {
					emailEdit.setEnabled(false);
				} else {
					emailEdit.setEnabled(true);
				}
			}

			if (!currentUser.isGuest()) {

				// ALT: a more elegant way to do this is by adding the ability to listen to any node in CSS
				// and updating the value of any that match this user at runtime.
				email = currentUser.getEmail();
				displayName = currentUser.getDisplayName();
				currentUser.getThirdPartyId();
				birthdate = currentUser.getBirthdate();
			}
		} else {
			if (emailEdit != null) {
				emailEdit.setEnabled(false);
			}
		}

		if (emailEdit != null) {
			if (email != null && !email.isEmpty()) {
				emailEdit.setText(email);
				emailEdit.setTextColor(TEXT_ENABLED_COLOR);
			} else {
				emailEdit.setText("");
			}
		}

		if (displayName != null && !displayName.isEmpty()) {
			screenNameEdit.setText(displayName);
			screenNameEdit.setTextColor(TEXT_ENABLED_COLOR);
		} else {
			screenNameEdit.setText("");
		}

		if (birthdate != null && birthdayEdit != null) {
			birthdayEdit.setText(formatBirthDate(birthdate));
			birthdayEdit.setTextColor(TEXT_ENABLED_COLOR);
		} else if (birthdayEdit != null) {
			birthdayEdit.setText("");
		}

		if (pendingFields.get("email") != null && emailEdit != null) {
			email = pendingFields.get("email");
			emailEdit.setText(email);
		}

		if (pendingFields.get("screenName") != null) {
			displayName = pendingFields.get("screenName");
			screenNameEdit.setText(displayName);
		}

		if (pendingFields.get("birthday") != null && birthdayEdit != null) {
			birthdayEdit.setText(pendingFields.get("birthday"));
		}

		setLoggedInState(MidaLor.isAuthenticated());

		int displayLength = 0;
		if (displayName != null) {
			logoutButton.setText(logoutButtonText.replace("{user}", displayName));
			displayLength = displayName.length();
		}

		allowPersonalization(BFIDConnectPlugin.isValidEmail(email) || (displayLength > 3 && displayLength < 17));

		ignoreTextChanges = false;
	}

	/**
	 * Uses the device's locale date format, not the MM/dd/yy pattern, which is why saveProfile
	 * sends the stored birthdate when this text is unchanged.
	 */
	private String formatBirthDate(Date birthDate) {
		return DateFormat.getDateFormat(getContext()).format(birthDate);
	}

	private void setLoggedInState(boolean isLoggedIn) {
		RaveLog.i(TAG, "setLoggedInState - " + (isLoggedIn ? "LOGGED IN" : "NOT LOGGED IN"));

		loginButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
		logoutButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
	}

	/**
	 * Picks the image by priority: a pending local file, then the user's picture URL, then the
	 * bundled icon. With no image, the add-picture controls show only for a non-guest user with a
	 * valid email. Nothing happens once the scene has finished.
	 */
	private void updateProfilePicture() {
		if (!isFinished() && profilePictureWidget != null) {
			ImageView profilePictureView = (ImageView) XMLSceneUtils.findXMLViewById(profilePictureWidget.getBuildingResultResult().view, "primary-profile-picture-view");

			String imageUrl = null;
			if (pendingFields.containsKey("profilePicture")) {
				imageUrl = "file://" + pendingFields.get("profilePicture");
			}
			if (imageUrl == null && MidaLor.getCurrentUser() != null) {
				imageUrl = MidaLor.getCurrentUser().getPictureURL();
			}

			if (imageUrl != null && !imageUrl.isEmpty()) {
				ImageLoader.getInstance().displayImage(imageUrl, profilePictureView);
				setAddPictureVisibility(View.VISIBLE);
			} else {
				profilePictureView.setImageBitmap(RaveAssetsContext.getInstance().getImage(getContext(), "Images/profile_icon.png"));

				int visibility = View.GONE;
				RaveUser currentUser = MidaLor.getCurrentUser();
				if (currentUser != null && !currentUser.isGuest()) {
					String email = currentUser.getEmail();
					if (BFIDConnectPlugin.isValidEmail(email)) {
						visibility = View.VISIBLE;
					}
				}

				setAddPictureVisibility(visibility);
			}
		}
	}

	/**
	 * Sets both the plus icon and the add-picture button. Either may be absent from the widget
	 * layout.
	 */
	private void setAddPictureVisibility(int visibility) {
		if (profilePictureWidget != null) {
			ImageView addPicturePlusView = (ImageView) XMLSceneUtils.findXMLViewById(profilePictureWidget.getBuildingResultResult().view, "add-picture-image");
			if (addPicturePlusView != null) {
				addPicturePlusView.setVisibility(visibility);
			}

			Button addPictureButton = (Button) XMLSceneUtils.findXMLViewById(profilePictureWidget.getBuildingResultResult().view, "add-picture-button");
			if (addPictureButton != null) {
				addPictureButton.setVisibility(visibility);
			}
		}
	}

	/**
	 * The picture widget gets the result first, so a picked image reaches it before the base scene
	 * handles the result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (profilePictureWidget != null) {
			profilePictureWidget.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the listener and wraps it as a scene listener. Canceled maps to CANCELED, an
	 * exception to ERROR, and anything else to SUCCESSFUL. The wrapper reports nothing once
	 * callbackDone is set, and exceptions thrown by the listener are logged, not passed on.
	 */
	public void setListener(BigFishSignUpListener listener) {
		this.signUpListener = listener;

		setListener(new RaveSceneListener() {
			@Override
			public void onSceneComplete(boolean canceled, RaveException exception) {
				if (!callbackDone && RaveAccountInfoScene.this.signUpListener != null) {
					try {
						RaveCallbackResult result;
						if (canceled) {
							result = RaveCallbackResult.RESULT_CANCELED;
						} else if (exception != null) {
							result = RaveCallbackResult.RESULT_ERROR;
						} else {
							result = RaveCallbackResult.RESULT_SUCCESSFUL;
						}
						RaveAccountInfoScene.this.signUpListener.onSceneComplete(result, null, exception);
					} catch (Throwable t) {
						RaveLog.e(TAG, "There was an error in the callback", t);
					}
					callbackDone = true;
				}
			}
		});
	}

	@Deprecated
	public void setSignUpListener(BigFishSignUpListener listener) {
		setListener(listener);
	}

	/**
	 * callbackDone is set before the listener runs, so the wrapper from setListener skips if it
	 * runs afterward. Exceptions from the listener are logged, and the scene completion is still
	 * signalled.
	 */
	protected void doCallback(boolean canceled, boolean loggedOut) {
		callbackDone = true;
		if (signUpListener != null) {
			try {
				signUpListener.onSceneComplete(canceled ? RaveCallbackResult.RESULT_CANCELED : RaveCallbackResult.RESULT_SUCCESSFUL, null, null);
			} catch (Throwable t) {
				RaveLog.e(TAG, "There was an error in the callback", t);
			}
		}

		callbackSceneComplete(canceled);
	}

	/**
	 * Observer that shows the on or off icon and switch of a connect widget according to its
	 * readiness. Any of the four views can be null if the layout lacks it.
	 */
	protected static class ConnectWidgetComponents implements RaveConnectFriendsWidget.UIObserver {

		private ImageView iconOn;
		private ImageView iconOff;

		private Button switchOn;
		private Button switchOff;

		public ConnectWidgetComponents(View parentView) {
			iconOn = (ImageView) XMLSceneUtils.findXMLViewById(parentView, "icon-on");
			iconOff = (ImageView) XMLSceneUtils.findXMLViewById(parentView, "icon-off");

			switchOn = (Button) XMLSceneUtils.findXMLViewById(parentView, "switch-on");
			switchOff = (Button) XMLSceneUtils.findXMLViewById(parentView, "switch-off");
		}

		public boolean isValid() {
			return iconOn != null && iconOff != null;
		}

		@Override
		public void onWidgetToggle(boolean isReady) {
			// When ready, the "on" views are visible and the "off" views are gone; otherwise the
			// reverse.
			iconOn.setVisibility(isReady ? View.VISIBLE : View.GONE);
			iconOff.setVisibility(isReady ? View.GONE : View.VISIBLE);

			switchOn.setVisibility(isReady ? View.VISIBLE : View.GONE);
			switchOff.setVisibility(isReady ? View.GONE : View.VISIBLE);
		}
	}
}
