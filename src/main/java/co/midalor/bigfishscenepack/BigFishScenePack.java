/*
 * Sets up the scene pack on top of the MidaLor SDK and runs the cross-app login (CAL) permission
 * prompts. Initialization registers XML tag builders and connect plugins, primes scene assets and
 * installs a token import policy, then hands the config stream to
 * MidaLor.initializeRaveWithConfig. Only when that call succeeds are a disconnect policy and a
 * current-user observer added. The static isInitialized flag is shared between that flow and
 * isScenePackInitialized. checkCrossAppLogin reads the CAL state, shows a periodic reminder or up
 * to two chained permission dialogs, reports each choice to the registered CAL event listeners and
 * finishes through the caller's completion listener.
 */
package co.midalor.bigfishscenepack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.bigfishscenepack.ui.scene.impl.dialog.BigFishProgressDialog;
import co.midalor.bigfishscenepack.widget.MessagesBadgeWidgetBuilder;
import co.midalor.bigfishscenepack.widget.ModalWindowWidgetBuilder;
import co.midalor.bigfishscenepack.widget.SwitchWidgetBuilder;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so the class holds process-wide state: the init flag and the CAL
 * listener list.
 */
public class BigFishScenePack {
	private static final String TAG = BigFishScenePack.class.getSimpleName();
    private static final String DEFAULT_CONFIG_NAME = "config.json";
    /**
     * Set to true during initializeScenePackWithConfig before MidaLor's own initialization has
     * reported back, and set to false again if that initialization reports an error; it is read
     * through isScenePackInitialized.
     */
    private static boolean isInitialized = false;

	/**
	 * Setting keys that the static block below registers with their defaults; they are read back
	 * through RaveSettings, as checkCrossAppLogin does for the reminder-days key.
	 */
	public static final String CONSTANT_SETTINGS_NEWSLETTER_NAME = "BigFishSettings.General.NewsletterName";
	public static final String CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS = "BigFishSettings.Android.PermissionReminderDays";
	public static final String CONSTANT_SETTINGS_SUSI_SERVER_URL = "BigFishSettings.General.SusiServerURL";

	/**
	 * Key in the default SharedPreferences that holds the epoch milliseconds at which the
	 * opted-out reminder dialog was last shown; when the key is absent, the stored value is read
	 * as 0.
	 */
	public static final String BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE = "TelvaTor_Prompt3LastShownDate";

	/**
	 * Event keys passed to BFCALEventListener.onEvent by checkCrossAppLogin. PROMPT_n keys report
	 * a button press or cancel on dialog n, and PERMISSION_REQUEST_n keys report the CAL state
	 * seen after the n-th RaveAuthentication.checkCrossAppLogin call.
	 */
	public static final String BF_CAL_EVENT_PROMPT_1_OKAY = "Prompt1_Okay";
	public static final String BF_CAL_EVENT_PROMPT_1_NOTNOW = "Prompt1_NotNow";
	public static final String BF_CAL_EVENT_PROMPT_1_CANCEL = "Prompt1_Cancel";

	public static final String BF_CAL_EVENT_PROMPT_2_OKAY = "Prompt2_Okay";
	public static final String BF_CAL_EVENT_PROMPT_2_DONTSHOWAGAIN = "Prompt2_DontShowAgain";
	public static final String BF_CAL_EVENT_PROMPT_2_CANCEL = "Prompt2_Cancel";

	public static final String BF_CAL_EVENT_PROMPT_3_OKAY = "Prompt3_Okay";
	public static final String BF_CAL_EVENT_PROMPT_3_EXPLAIN = "Prompt3_Explain";
	public static final String BF_CAL_EVENT_PROMPT_3_CANCEL = "Prompt3_Cancel";

	public static final String BF_CAL_EVENT_PERMISSION_REQUEST_1_GRANT = "Request1_Grant";
	public static final String BF_CAL_EVENT_PERMISSION_REQUEST_1_DENY = "Request1_Deny";

	public static final String BF_CAL_EVENT_PERMISSION_REQUEST_2_GRANT = "Request2_Grant";
	public static final String BF_CAL_EVENT_PERMISSION_REQUEST_2_DENY = "Request2_Deny";

    /**
     * Runs once when the class is loaded, so these defaults exist before initialization or
     * checkCrossAppLogin reads them. The reminder default of 30 is given as a string, although its
     * setting type is INTEGER.
     */
    static
    {
        RaveSettings.addSetting(CONSTANT_SETTINGS_NEWSLETTER_NAME, null, new RaveSettings.RaveSetting(RaveSettings.SettingType.STRING, false, "FREE TO PLAY NEWSLETTER"));
        RaveSettings.addSetting(CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS, null, new RaveSettings.RaveSetting(RaveSettings.SettingType.INTEGER, false, "30"));
        // The sign-in server's root (SusiServer), without a path.
        RaveSettings.addSetting(CONSTANT_SETTINGS_SUSI_SERVER_URL, null, new RaveSettings.RaveSetting(RaveSettings.SettingType.STRING, false, "https://signin.example"));
    }

	/**
	 * Initializes the Scene Package by laying groundwork work and loading content from a specified data stream.
	 * @param appContext    The application's Context, used to obtain resources
	 * @param configStream  The IO Data stream (e.g. an InputStream) where the config data should be extracted from
	 * @param initListener  Notified once the initialization has finished, with the error if there was one
	 */
	public static void initializeScenePackWithConfig(final Context appContext, InputStream configStream, final RaveCompletionListener initListener) {
        // With a null stream, the bundled config.json asset is used. If that cannot be opened
        // either, null is handed on to MidaLor.initializeRaveWithConfig.
        if (configStream == null) {
            // Default to using the file in the assets, if no config file is specified
            try {
                // ACCESS_BUFFER opens the asset for buffered reading. Ownership of the stream
                // passes to MidaLor.initializeRaveWithConfig, because nothing in this class closes
                // it.
                configStream = appContext.getAssets().open(DEFAULT_CONFIG_NAME, AssetManager.ACCESS_BUFFER);
            } catch (IOException e) {
                // do nothing -- the InputStream will simply be null, and rely on the MidaLor SDK to figure out what to do next.
            }
        }

		// Static fields of XMLSceneUtils, set before the tag builders and plugins are registered
		// and before any asset is primed.
		XMLSceneUtils.textViewMode = XMLSceneUtils.TextViewMode.NOPADDING;
		XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.FIXED;

        // Tag builders and plugins are registered before MidaLor.initializeRaveWithConfig runs, so
        // they are in place whether or not that call succeeds.
        registerCustomXMLTags(appContext);
        registerConnectPlugins(appContext);

        // Set before the asynchronous MidaLor initialization finishes, so isScenePackInitialized
        // reports true while that initialization is still pending; the completion callback clears
        // the flag on failure.
        isInitialized = true;

		BigFishProgressDialog.initializeProgressDialog(appContext);
        // Returns early and primes nothing if RaveAssetsContext has no instance yet.
        preCacheResources(appContext);

        // Installed before MidaLor initialization so that it is in place for any token import;
        // shouldImportToken accepts every type key.
        MidaLor.authenticationManager.setDefaultTokenImportPolicy(new RaveAuthenticationManager.RaveTokenImportPolicy() {
            @Override public boolean shouldImportToken(String typeKey) {
                return true;
            }

            // Decides what follows an imported token. The plugin is connected when the user is
            // already authenticated; otherwise a friend sync is started only for plugins named in
            // the AutoSyncFriends setting.
            @Override public void performPostImportAction(String pluginKeyName, RaveCompletionListener listener) {
                if (MidaLor.isAuthenticated()) {
                    // We should already be connected to our own server, make the connection and just finish
                    RaveAuthentication.connectTo(pluginKeyName, null, listener);
                } else {
                    // Plugins not in the AutoSyncFriends list get no post-import action, and the
                    // listener is completed right away for them.
                    if (RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends).contains(pluginKeyName)) {
                        // The listener is passed on, so it completes when the friend sync does.
                        MidaLor.contactsManager.startFriendSyncFor(pluginKeyName, listener);
                    } else {
                        listener.onComplete(null);
                    }
                }
            }
        });

		// Runs once MidaLor has processed the config. Only a null exception installs the
		// disconnect policy and the user observer, and initListener receives the same exception in
		// either case.
		MidaLor.initializeRaveWithConfig(appContext, configStream, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException ex) {
				if (ex == null) {
                    // Make sure we know that the BigFish pack is initialized
                    isInitialized = true;

                    // Configure the MidaLor disconnect policy to force the user to add an email address
                    MidaLor.authenticationManager.setDefaultDisconnectPolicy(new RaveAuthenticationManager.RaveDisconnectPolicy() {
                        // Decides whether a connect type may be disconnected. When that type is
                        // the user's only connected type, the callback always receives false:
                        // without an email the user sees an error, and with an email the user is
                        // logged out. Otherwise the callback receives true if any type is
                        // connected. Example: with Facebook and Twitter connected, disconnecting
                        // Facebook gives a size of 2 and true; if no type is found, the result is
                        // false.
                        @Override public void onDisconnect(String type, RaveAuthenticationManager.RaveDisconnectResolutionCallback callback) {
                            // Built from the ids stored on the current user, so only Facebook,
                            // Google+, Twitter and BigFish can appear in it.
                            List<String> connectedTypes = getConnectedTypes();
                            if (connectedTypes.size() == 1 && connectedTypes.contains(type)) {
                                if (MidaLor.getCurrentUser().getEmail() == null) {
                                    // Showing the error inside the top modal scene keeps it in the
                                    // scene UI. With no such scene, a plain AlertDialog on the
                                    // current activity is used instead.
                                    SceneContextView sceneToShow = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
                                    RaveSceneContext sceneContext = sceneToShow != null ? sceneToShow.getSceneContext() : null;

                                    if (sceneContext instanceof ModalWindowScene) {
                                        ((ModalWindowScene) sceneContext).showErrorAlertDialog("RSDisconnectNoEmail");
                                        callback.finishDisconnectHandling(false, null);
                                    } else {
                                        // Built on the current activity rather than appContext,
                                        // because an AlertDialog needs an activity window to
                                        // attach to.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MidaLor.getManager().getCurrentActivity());

                                        builder.setMessage(RaveAssetsContext.getInstance().getString(appContext, "RSDisconnectNoEmail"));
                                        builder.setPositiveButton(RaveAssetsContext.getInstance().getString(appContext, "Ok"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        AlertDialog alert = builder.create();
                                        alert.show();

                                        callback.finishDisconnectHandling(false, null);
                                    }
                                } else {
                                    // The account has an email, so the user is logged out, and the
                                    // callback still receives false.
                                    MidaLor.logOut();
                                    callback.finishDisconnectHandling(false, null);
                                }
                            } else {
                                callback.finishDisconnectHandling(connectedTypes.size() > 0, null);
                            }
                        }
                    });
                    // Reacts to changes of the current user. When accountState is among the
                    // changed properties and the user is now AUTHENTICATED, connectTo is called
                    // for each qualifying plugin.
                    MidaLor.usersManager.addCurrentUserObserver(new RaveUsersManager.RaveCurrentUserObserver() {
                        @Override
                        public void userChanged(Collection<String> changedProperties) {
                            if (changedProperties != null && changedProperties.contains("accountState") && MidaLor.getCurrentUser().getAccountState() == RaveUser.RaveUserState.AUTHENTICATED) {
                                Collection<RaveConnectPlugin> plugins = (Collection<RaveConnectPlugin>) MidaLor.authenticationManager.getConnectPlugins();
                                for (final RaveConnectPlugin plugin : plugins) {
                                    // A plugin qualifies only if it holds an access token and its
                                    // last known readiness is anything other than true; the
                                    // BigFish plugin is excluded by its key name.
                                    if (!plugin.getKeyName().equals("BigFish") && null != plugin.getCurrentToken(RaveConnectPlugin.RaveTokenType.ACCESS) && plugin.getLastKnownReadiness() != true) {
                                        MidaLor.authenticationManager.connectTo(plugin.getKeyName(), null, new RaveCompletionListener() {
                                            @Override
                                            public void onComplete(RaveException exception) {
                                                // Logged at error level whatever the outcome; on
                                                // success, the exception shown is null.
                                                RaveLog.e(TAG, "Done attempting to connect " + plugin.getDisplayName() + " ex: " + exception);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
				} else {
					RaveLog.w(TAG, "Rave Social is not initialized.  Can not complete BigFishConnect initialization");
                    // Cleared so that isScenePackInitialized reports the failure; initListener
                    // below still receives the exception.
                    isInitialized = false;
				}
				
				// initListener is optional; the one-argument initializeScenePack passes null.
				if (initListener != null)
					initListener.onComplete(ex);
			}
		});
	}

    /**
     * Uses the bundled config.json asset, because the stream passed on is null.
     */
    public static void initializeScenePack(Context appContext, RaveCompletionListener listener) {
        initializeScenePackWithConfig(appContext, null, listener);
    }

    /**
     * Same as the overload above but with no completion listener, so a failed initialization shows
     * only in the warning log and in isScenePackInitialized.
     */
    public static void initializeScenePack(Context appContext) {
        initializeScenePackWithConfig(appContext, null, null);
    }

    public static boolean isScenePackInitialized() {
        return isInitialized;
    }

	/**
	 * Maps XML tag names to builder classes so that scene XML can use these tags.
	 */
	protected static void registerCustomXMLTags(Context appContext) {
		MidaLor.addCustomViewBuilder("modal-window-widget", ModalWindowWidgetBuilder.class);
		MidaLor.addCustomViewBuilder("messages-badge-widget", MessagesBadgeWidgetBuilder.class);
		MidaLor.addCustomViewBuilder("progress-widget", BigFishProgressDialog.Builder.class);

        // Android SDK versions below 14 will not use, nor understand, switch widgets.
        if (Build.VERSION.SDK_INT >= 14)
            MidaLor.addCustomViewBuilder("switch", SwitchWidgetBuilder.class);
	}

    /**
     * Phonebook and the BFID plugin are always registered. Facebook and Google+ are registered
     * only when a class from their SDK can be loaded, so an app can leave those libraries out.
     */
    private static void registerConnectPlugins(Context appContext) {
        // Register the built-in connect plugins
        MidaLor.authenticationManager.registerConnectPlugin("Phonebook");
        MidaLor.authenticationManager.registerConnectPlugin(new BFIDConnectPlugin());

        // Attempt to load and register Facebook's plugin
        try {
            // Class.forName serves only as a presence probe. ClassNotFoundException and
            // NoClassDefFoundError both mean the library is absent, and the plugin is skipped.
            Class.forName("com.facebook.FacebookSdk");
            MidaLor.authenticationManager.registerConnectPlugin("Facebook");
        } catch (NoClassDefFoundError e) {
            // Do not register the Facebook Plugin
        } catch (ClassNotFoundException e) {
            // Do not register the Facebook Plugin
        }

        // Attempt to load and register Google Play Services Plugin
        try {
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            MidaLor.authenticationManager.registerConnectPlugin("Google+");
        } catch (NoClassDefFoundError e) {
            // Do not register the Google Play Services Plugin
        } catch (ClassNotFoundException e) {
            // Do not register the Google Play Services Plugin
        }
    }
	
	/**
	 * Use this to default a user's display name based on his/her email.
	 * We might default a user's display name based off his/her email in the email signin/register workflow.
	 * @param email The email to be used as the source data for building the display name
	 * @return The display name we'd default a user to based off us using the input email as a source.
	 */
	public static String getDisplayNameFromEmail(String email) {
		String displayName = null;
		// Returns null unless the email contains an '@' with text after it. String.split drops
		// trailing empty strings, so "name@" gives one part and a null result, while "@host" gives
		// an empty first part and an empty display name. For "a@b@c" the result is "a". A null
		// email throws NullPointerException here.
		String[] parts = email.split("@");
		
		if (parts.length > 1) {			
			displayName = parts[0];
			// At most 16 characters are kept. Example: "averyverylongusername@host" has a
			// 21-character local part, which is cut to "averyverylonguse"; shorter local parts
			// pass through unchanged.
			int maxLength = 16;
			
			if (displayName.length() > maxLength) {
				displayName = displayName.substring(0, maxLength);
			}
		}
		
		return displayName;
	}
	
	/**
	 * Requests each scene, stylesheet and image from RaveAssetsContext and discards the results,
	 * so the calls are made only for their effect inside RaveAssetsContext. Nothing is requested
	 * when there is no RaveAssetsContext instance or no context.
	 */
	private static void preCacheResources(Context ctx) {
		RaveAssetsContext rac = RaveAssetsContext.getInstance();
		if (rac == null || ctx == null)
			return;
		
		// Assets of the modal window widget.
		rac.getXmlScene(ctx, "ModalWindowWidget.xml");
		rac.getImage(ctx, "Images/frame.png");
		rac.getCss(ctx, "ModalWindowWidget.css");
		rac.getImage(ctx, "Images/Buttons/close_button.png");
		rac.getImage(ctx, "Images/Buttons/close_button_pressed.png");
		// Assets of the account info scene and its connect and sign-out buttons.
		rac.getXmlScene(ctx, "AccountInfoScene.xml");
		rac.getImage(ctx, "Images/logo.png");
		rac.getImage(ctx, "Images/navigation_bg.png");
		rac.getImage(ctx, "Images/profile_icon.png");
		rac.getImage(ctx, "Images/Buttons/add_picture_button.png");
		rac.getImage(ctx, "Images/separator.png");
		rac.getImage(ctx, "Images/manage-account-icon.png");
		rac.getImage(ctx, "Images/profile_icon.png");
		rac.getCss(ctx, "AccountInfoScene.css");
		rac.getImage(ctx, "Images/Buttons/manage-account-button.png");
		rac.getImage(ctx, "Images/Buttons/manage-account-button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/account_signin_button.png");
		rac.getImage(ctx, "Images/Buttons/account_signin_button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/facebook_button.png");
		rac.getImage(ctx, "Images/Buttons/facebook_button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/connect_button.png");
		rac.getImage(ctx, "Images/Buttons/connect_button_pressed.png");

		rac.getImage(ctx, "Images/Buttons/twitter_button.png");
		rac.getImage(ctx, "Images/Buttons/twitter_button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/gplus_button.png");
		rac.getImage(ctx, "Images/Buttons/gplus_button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/address_book_button.png");
		rac.getImage(ctx, "Images/Buttons/address_book_button_pressed.png");

		rac.getImage(ctx, "Images/Buttons/sign-out-button.png");
		rac.getImage(ctx, "Images/Buttons/sign-out-button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/game_center_button.png");
		rac.getImage(ctx, "Images/Buttons/game_center_button_pressed.png");
		
		// Assets of the login scene.
		rac.getXmlScene(ctx, "LoginScene.xml");
		rac.getImage(ctx, "Images/logo.png");
		rac.getImage(ctx, "Images/top_textfield.png");
		rac.getImage(ctx, "Images/navigation_bg.png");
		rac.getImage(ctx, "Images/bottom_textfield.png");
		rac.getCss(ctx, "LoginScene.css");
		rac.getImage(ctx, "clear.png");
		rac.getImage(ctx, "Images/Buttons/signin_button.png");
		rac.getImage(ctx, "Images/Buttons/signin_button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/createaccount_button.png");
		rac.getImage(ctx, "Images/Buttons/createaccount_button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/facebook_button.png");
		rac.getImage(ctx, "Images/Buttons/facebook_button_pressed.png");

		rac.getImage(ctx, "Images/Buttons/gplus_button.png");
		rac.getImage(ctx, "Images/Buttons/gplus_button_pressed.png");
		rac.getImage(ctx, "Images/Buttons/twitter_button.png");
		rac.getImage(ctx, "Images/Buttons/twitter_button_pressed.png");

		// Assets of the progress widget, including the ten spinner frames, progress.png through
		// progress_9.png.
		rac.getXmlScene(ctx, "ProgressWidget.xml");
		rac.getImage(ctx, "Images/background.png");
		rac.getImage(ctx, "Images/Spinner/progress.png");
		rac.getImage(ctx, "Images/Spinner/progress_1.png");
		rac.getImage(ctx, "Images/Spinner/progress_2.png");
		rac.getImage(ctx, "Images/Spinner/progress_3.png");
		rac.getImage(ctx, "Images/Spinner/progress_4.png");
		rac.getImage(ctx, "Images/Spinner/progress_5.png");
		rac.getImage(ctx, "Images/Spinner/progress_6.png");
		rac.getImage(ctx, "Images/Spinner/progress_7.png");
		rac.getImage(ctx, "Images/Spinner/progress_8.png");
		rac.getImage(ctx, "Images/Spinner/progress_9.png");
		rac.getCss(ctx, "ProgressWidget.css");
		rac.getImage(ctx, "clear.png");
		rac.getImage(ctx, "Images/Buttons/ok_button.png");
		rac.getImage(ctx, "Images/Buttons/ok_button_pressed.png");
	}
	
	
	/**
	 * Opens a chooser to send a support e-mail reporting a user's inappropriate profile picture.
	 * @param ctx       The Activity to launch the chooser from
	 * @param username  The user being reported
	 */
	public static void reportUserPicture(Activity ctx, String username) {
		// ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses in the
		// chooser.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@studio.example", null));
		RaveAssetsContext rac = RaveAssetsContext.getInstance();
		// The subject, body fragments and chooser title are each fetched from
		// RaveAssetsContext.getString using the given phrase.
		i.putExtra(Intent.EXTRA_SUBJECT, rac.getString(ctx, "Inappropriate profile picture"));
		// The body is the first fetched phrase, a space, the username, a space and the closing
		// phrase, so a username of "kim" sits between the two fetched fragments.
		i.putExtra(Intent.EXTRA_TEXT, rac.getString(ctx, "Hello, I'd like to report the user") + " " + 
				username + " " + rac.getString(ctx, "for having an inappropriate profile picture."));
		ctx.startActivity(Intent.createChooser(i, rac.getString(ctx, "Report abuse...")));
	}

	/**
	 * An id counts only when it is non-null and non-empty. The order is fixed as Facebook,
	 * Google+, Twitter, BigFish, so a user with only a Twitter id and a third-party id yields
	 * [Twitter, BigFish]. MidaLor.getCurrentUser() must return a user.
	 */
	private static List<String> getConnectedTypes() {
        List<String> returnValue = new ArrayList<String>();
        RaveUser curUser = MidaLor.getCurrentUser();

        if (curUser.getFacebookId() != null && !"".equals(curUser.getFacebookId())) {
            returnValue.add("Facebook");
        }
        if (curUser.getGooglePlusId() != null && !"".equals(curUser.getGooglePlusId())) {
            returnValue.add("Google+");
        }
        if (curUser.getTwitterId() != null && !"".equals(curUser.getTwitterId())) {
            returnValue.add("Twitter");
        }
        if (curUser.getThirdPartyId() != null && !"".equals(curUser.getThirdPartyId())) {
            returnValue.add("BigFish");
        }

        return returnValue;
    }

    // region Handling of Cross-App Login (CAL)
    private static ArrayList<BFCALEventListener> calEventListeners = new ArrayList<>();

    /**
     * Listeners are kept in a static ArrayList in registration order. Registering the same
     * listener twice adds it twice, and each unregister call removes one occurrence.
     */
    public interface BFCALEventListener {
        void onEvent(String eventKey);
    }
    public static void registerCALEventListener(BFCALEventListener listener) {
        calEventListeners.add(listener);
    }
    public static void unregisterCALEventListener(BFCALEventListener listener) {
        calEventListeners.remove(listener);
    }
    /**
     * Delivers the key to each listener in list order. A Throwable thrown by one listener is
     * swallowed so that the remaining listeners still receive the event.
     */
    private static void fireCALEvent(String eventKey) {
        for (BFCALEventListener listener : calEventListeners) {
            try {
                listener.onEvent(eventKey);
            } catch (Throwable e) {
                // Don't care; go onto the next one.
            }
        }
    }

    /**
     * Chooses a flow by CAL state. STATE_OPTED_OUT shows the reminder dialog (prompt 3) once the
     * reminder period has passed. STATE_NONE and STATE_NO_PERMISSION show prompt 1, whose Okay
     * button runs the SDK check and, if permission is still missing, shows prompt 2. For any other
     * state, or for an opted-out user whose reminder is not yet due, nothing is shown and the
     * listener is not called.
     */
    public static void checkCrossAppLogin(final RaveCompletionListener listener) {
        // The current activity hosts the dialogs and also serves as the context for
        // SharedPreferences and for starting the browser.
        final Context ctx = MidaLor.getManager().getCurrentActivity();
        RaveAuthenticationManager.RaveCALState calState = RaveAuthentication.getCALState();
        final CharSequence okayText = RaveAssetsContext.getInstance().getString(ctx, "Okay");

        // If the CAL opt-out flag is set, and it's been longer than CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS days since we last notified the user...
        if (calState == RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT) {
            // Reads 0 when the reminder has never been shown, so the first opted-out call shows
            // it.
            long lastShownTimestamp = PreferenceManager.getDefaultSharedPreferences(ctx).getLong(BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, 0);
            long permissionReminderDays = RaveSettings.getAsInteger(CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS);
            // The day count is a long, so the product is computed in long arithmetic. With the
            // default of 30 days, 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, which is beyond the
            // int range, and this is added to the last-shown time.
            long minimumShowTimestamp = lastShownTimestamp + (permissionReminderDays * 24 * 60 * 60 * 1000);
            long currentTimestamp = (new Date()).getTime();

            // The comparison is strict, so a call that lands exactly on the deadline does not show
            // the dialog.
            if (currentTimestamp > minimumShowTimestamp) {
                final CharSequence message = RaveAssetsContext.getInstance().getString(ctx, "BFPermissionDeniedExplanation");
                final CharSequence learnMoreText = RaveAssetsContext.getInstance().getString(ctx, "Learn more");

                new AlertDialog.Builder(ctx)
                        .setMessage(message)
                        .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fireCALEvent(BF_CAL_EVENT_PROMPT_3_OKAY);

                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        })
                        .setNegativeButton(learnMoreText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fireCALEvent(BF_CAL_EVENT_PROMPT_3_EXPLAIN);

                                // Opens the help page in a browser before the listener completes.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.studio.example/app/answers/detail/a_id/2369"));
                                ctx.startActivity(browserIntent);

                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                fireCALEvent(BF_CAL_EVENT_PROMPT_3_CANCEL);

                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        }).show();

                // The time is saved as soon as the dialog is shown rather than on a button press,
                // so any choice, cancel included, starts a new reminder period. commit() writes
                // synchronously.
                PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                        .putLong(BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, currentTimestamp)
                        .commit();
            }

        } else if (calState == RaveAuthenticationManager.RaveCALState.STATE_NONE || calState == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
            final CharSequence message = RaveAssetsContext.getInstance().getString(ctx, "BFPermissionPrompt1");
            final CharSequence notNowText = RaveAssetsContext.getInstance().getString(ctx, "Not right now");

            new AlertDialog.Builder(ctx)
                    .setMessage(message)
                    .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fireCALEvent(BF_CAL_EVENT_PROMPT_1_OKAY);

                            // Runs the SDK's own cross-app login check; the CAL state read
                            // afterwards decides what follows.
                            RaveAuthentication.checkCrossAppLogin(new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException ex) {
                                    // A no-network failure is passed to the listener unchanged,
                                    // and no further prompt or grant event follows. Any other
                                    // exception is not passed on; the CAL state is checked
                                    // instead, and the listener later receives null.
                                    if (ex instanceof RaveNoNetworkException) {
                                        if (listener != null) {
                                            listener.onComplete(ex);
                                        }
                                    } else if(RaveAuthentication.getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
                                        // Permission is still missing after the first request, so
                                        // the denial is reported and prompt 2 is offered.
                                        fireCALEvent(BF_CAL_EVENT_PERMISSION_REQUEST_1_DENY);

                                        final CharSequence message2 = RaveAssetsContext.getInstance().getString(ctx, "BFPermissionPrompt2");
                                        final CharSequence dontShowAgainText = RaveAssetsContext.getInstance().getString(ctx, "BFDontShowAgain");

                                        new AlertDialog.Builder(ctx)
                                                .setMessage(message2)
                                                .setPositiveButton(okayText, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        fireCALEvent(BF_CAL_EVENT_PROMPT_2_OKAY);

                                                        // Second request; a no-network failure again ends
                                                        // the flow with that exception.
                                                        RaveAuthentication.checkCrossAppLogin(new RaveCompletionListener() {
                                                            @Override
                                                            public void onComplete(RaveException ex) {
                                                                if (ex instanceof RaveNoNetworkException) {
                                                                    if (listener != null) {
                                                                        listener.onComplete(ex);
                                                                    }
                                                                } else {
                                                                    // Do this 2nd-to-last of any other task or closing of dialogs..
                                                                    if(RaveAuthentication.getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION) {
                                                                        fireCALEvent(BF_CAL_EVENT_PERMISSION_REQUEST_2_DENY);
                                                                        // Marks the user as opted out through
                                                                        // RaveAuthentication; checkCrossAppLogin shows only
                                                                        // the reminder dialog when getCALState reports
                                                                        // STATE_OPTED_OUT.
                                                                        RaveAuthentication.setCALOptOut(true);
                                                                    } else {
                                                                        fireCALEvent(BF_CAL_EVENT_PERMISSION_REQUEST_2_GRANT);
                                                                    }

                                                                    if (listener != null) {
                                                                        listener.onComplete(null);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                })
                                                .setNegativeButton(dontShowAgainText, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        fireCALEvent(BF_CAL_EVENT_PROMPT_2_DONTSHOWAGAIN);

                                                        // Applies the same opt-out as a second denial, but
                                                        // without making the second request.
                                                        RaveAuthentication.setCALOptOut(true);

                                                        if (listener != null) {
                                                            listener.onComplete(null);
                                                        }
                                                    }
                                                })
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        // A cancel (back press or touching outside) leaves
                                                        // the CAL state unchanged and still completes the
                                                        // listener with null.
                                                        fireCALEvent(BF_CAL_EVENT_PROMPT_2_CANCEL);

                                                        if (listener != null) {
                                                            listener.onComplete(null);
                                                        }
                                                    }
                                                }).show();


                                    } else {
                                        // Do this 2nd-to-last of any other task or closing of dialogs..
                                        fireCALEvent(BF_CAL_EVENT_PERMISSION_REQUEST_1_GRANT);

                                        if (listener != null) {
                                            listener.onComplete(null);
                                        }
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(notNowText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing here changes the CAL state, so a later call in the same
                            // state shows prompt 1 again.
                            fireCALEvent(BF_CAL_EVENT_PROMPT_1_NOTNOW);

                            if (listener != null) {
                                listener.onComplete(null);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling prompt 1 ends the flow like "Not right now" does, and
                            // only the event key differs.
                            fireCALEvent(BF_CAL_EVENT_PROMPT_1_CANCEL);

                            if (listener != null) {
                                listener.onComplete(null);
                            }
                        }
                    }).show();
        }
    }
    // endregion
}
