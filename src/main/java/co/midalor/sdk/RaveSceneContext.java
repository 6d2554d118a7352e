/*
 * Builds one UI scene from an XML asset, keeps the state the scene needs while it is shown, and
 * reports once, through a listener, how it ended. The static initializer registers the scene's
 * custom attributes and widget tags. loadSceneXML builds the view tree, gives views with XML ids
 * stable Android ids and loads any CSS files the views name. The lifecycle methods gate clicks and
 * the delivery of activity results. A scene shown as a view overlay, or one without an Activity
 * context, sends its activity requests through RaveUniversalActivity and gets the results back
 * through a static listener list.
 */
package co.midalor.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.ui.ProtectedClickListener;
import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.gplus.GplusLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.twitter.TwitterLoginWidgetBuilder;
import co.midalor.sdk.ui.xmlscene.attr.AnimationDurationAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSClassSelectorAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSFilesAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSIdSelectorAttribute;
import co.midalor.sdk.ui.xmlscene.attr.ConnectedMessageAttribute;
import co.midalor.sdk.ui.xmlscene.attr.ContactsAddedMessage;
import co.midalor.sdk.ui.xmlscene.attr.HtmlBodyAttribute;
import co.midalor.sdk.ui.xmlscene.attr.PluginKeyNameAttribute;
import co.midalor.sdk.ui.xmlscene.attr.PresentationDurationAttribute;
import co.midalor.sdk.ui.xmlscene.attr.SceneTransitionAttribute;
import co.midalor.sdk.ui.xmlscene.attr.SubjectAttribute;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddFacebookFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddGplusFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddPhoneContactsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.ChangePasswordWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.ChangeUserNameWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.EmailRecommendWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.FacebookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GPlusConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GameCenterWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GameRecommendWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.PhoneBookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.TwitterConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.LayoutFactory;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.ui.view.OnLayoutChangeInfoProvider;
import co.midalor.xmlscene.ui.view.OnLayoutChangeListenerCompatible;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;

import com.valrabex.cssengine.CSSEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

public class RaveSceneContext {

    private static final String TAG = "RaveSceneContext";
    private static final String CSS_FILES_SEPARATOR = " ";
    /**
     * CSS file lists in a cssFiles attribute are split on each single space, so "a.css b.css"
     * gives two file names that are loaded in that order.
     */
    private static final Pattern CSS_FILES_SEPARATOR_PATTERN = Pattern.compile(CSS_FILES_SEPARATOR);

    /**
     * Counter for the Android view ids handed to XML ids. It is static, so numbering starts at 1
     * and continues across every context in the process.
     */
    private static int nextId = 1;
    /**
     * Maps an XML id string to the Android id it first got. The same XML id therefore gets the
     * same Android id each time any scene that holds it is built, which lets saved view state
     * match up after the views are rebuilt.
     */
    private static HashMap<String, Integer> idMap = new HashMap<String, Integer>();
    /**
     * Shared by all contexts, because proxied results arrive through the static
     * fireProxiedActivityResult. Every access is synchronized on the list itself.
     */
    private static final List<ProxyResultListener> proxyResultListeners = new ArrayList<ProxyResultListener>();

    /**
     * Tap handlers registered by name through addOnTapListener. The tap listener provider resolves
     * XML handler names here and returns null for a name that was never registered.
     */
    private final HashMap<String, View.OnClickListener> listeners = new HashMap<String, View.OnClickListener>();

    /**
     * Starts true, so a scene destroyed without a call to finish(false) reports itself as canceled
     * from onDestroy.
     */
    protected boolean isCanceled = true;

    static {
        // Runs once, when the class loads and before any instance exists. It registers the custom
        // attribute names and widget tag names with MidaLor so that scenes built later can use
        // them.
        CSSEngine.setAssetsContext(RaveAssetsContext.getInstance());
        MidaLor.addCustomViewAttribute("id", CSSIdSelectorAttribute.class);
        MidaLor.addCustomViewAttribute("class", CSSClassSelectorAttribute.class);
        MidaLor.addCustomViewAttribute("cssFiles", CSSFilesAttribute.class);
        MidaLor.addCustomViewAttribute("transitionTo", SceneTransitionAttribute.class);
        MidaLor.addCustomViewAttribute("presentationDuration", PresentationDurationAttribute.class);
        MidaLor.addCustomViewAttribute("animationDuration", AnimationDurationAttribute.class);
        MidaLor.addCustomViewAttribute("subject", SubjectAttribute.class);
        MidaLor.addCustomViewAttribute("htmlBody", HtmlBodyAttribute.class);
        MidaLor.addCustomViewAttribute("connectedMessage",ConnectedMessageAttribute.class);
        MidaLor.addCustomViewAttribute("contactsAddedMessage",ContactsAddedMessage.class);
        MidaLor.addCustomViewAttribute("pluginKeyName", PluginKeyNameAttribute.class);

        // Each widget tag name below is mapped to the builder class that creates its view.
        MidaLor.addCustomViewBuilder("sign-in-with-facebook-widget", FacebookLoginWidgetBuilder.class);
        MidaLor.addCustomViewBuilder("sign-in-with-twitter-widget", TwitterLoginWidgetBuilder.class);
        MidaLor.addCustomViewBuilder("sign-in-with-gplus-widget", GplusLoginWidgetBuilder.class);
        MidaLor.addCustomViewBuilder("edit-profile-picture-widget", EditProfilePictureWidget.class);
        MidaLor.addCustomViewBuilder("user-profile-picture-widget", UserProfilePictureWidget.class);
        MidaLor.addCustomViewBuilder("change-user-name-widget", ChangeUserNameWidget.class);
        MidaLor.addCustomViewBuilder("change-password-widget", ChangePasswordWidget.class);
        MidaLor.addCustomViewBuilder("facebook-connect-widget", FacebookConnectWidget.class);
        MidaLor.addCustomViewBuilder("rave-connect-friends-widget", RaveConnectFriendsWidget.class);
        MidaLor.addCustomViewBuilder("rave-connect-widget", RaveConnectWidget.class);
        MidaLor.addCustomViewBuilder("twitter-connect-widget", TwitterConnectWidget.class);
        MidaLor.addCustomViewBuilder("gplus-connect-widget", GPlusConnectWidget.class);
        MidaLor.addCustomViewBuilder("game-center-widget", GameCenterWidget.class);
        MidaLor.addCustomViewBuilder("add-fb-friends-widget", AddFacebookFriendsWidget.class);
        MidaLor.addCustomViewBuilder("add-gplus-friends-widget", AddGplusFriendsWidget.class);
        MidaLor.addCustomViewBuilder("add-phone-contacts-widget", AddPhoneContactsWidget.class);
        MidaLor.addCustomViewBuilder("phone-book-connect-widget", PhoneBookConnectWidget.class);
        MidaLor.addCustomViewBuilder("welcome-back-toast-widget", WelcomeBackToastWidget.class);
        MidaLor.addCustomViewBuilder("email-recommend-widget", EmailRecommendWidget.class);
        MidaLor.addCustomViewBuilder("game-recommend-widget", GameRecommendWidget.class);
    }

    private ProgressDialog progressDialog;
    private CSSEngine cssEngine;
    private LayoutFactory factory;
    /**
     * Filled by hashTaggedIds with every view that carries a String XML id, and read by
     * findViewByXMLId. It is not cleared when a new scene is loaded.
     */
    private HashMap<String, View> tagIdViews;
    /**
     * Null until loadSceneXML gets a build result. findBuildersById falls back to an empty list
     * while it is null.
     */
    private BuildingResult sceneBuildResult;
    private Context context;
    private IOnTapListenerProvider tapListenerProvider;
    private boolean isBusy;
    /**
     * Views that stopClicks disables and allowClicks re-enables. allowClicks runs on every
     * onResume.
     */
    private List<View> clickProtectedViews;
    private List<ProtectedClickListener> protectedClickListeners;
    /**
     * Non-null while the scene is shown as a view overlay. It decides how finish closes the scene,
     * how activity results are routed, and whether the keyboard and focus helpers do anything.
     */
    private SceneContextView scView;
    private RaveSceneListener sceneListener;
    /**
     * Guard that lets callbackSceneComplete report to the listener at most once.
     */
    protected boolean completionCallbackDone;
    private boolean isFinished;

    /**
     * True between onResume and onPause. While it is false, proxied activity results are queued in
     * callbackQueue instead of being delivered.
     */
    private boolean readyForCallbacks;
    /**
     * Pending result deliveries. The list also serves as the lock for every read and write of the
     * queue.
     */
    private ArrayList<Runnable> callbackQueue;

    @SuppressWarnings("unused")
    public static void initialize(final Context activity) {
    }

    public RaveSceneContext(Context activity) {
        // The assets context is set again before the CSS engine is created. Only per-instance
        // state is set up here; no scene exists until loadSceneXML is called.
        this.context = activity;
        CSSEngine.setAssetsContext(RaveAssetsContext.getInstance());
        cssEngine = new CSSEngine();
        tagIdViews = new HashMap<String, View>();
        factory = new LayoutFactory();
        this.tapListenerProvider = new IOnTapListenerProvider() {

            private static final long serialVersionUID = 9157019087581113486L;

            @Override
            public View.OnClickListener getListenerByName(String methodName) {
                // Looks the name up in the listeners map at the moment the builder asks, not when
                // the provider is created.
                return listeners.get(methodName);
            }

        };
        clickProtectedViews = new ArrayList<View>();
        protectedClickListeners = new ArrayList<ProtectedClickListener>();
        scView = null;
        isFinished = false;
        readyForCallbacks = false;
        callbackQueue = new ArrayList<Runnable>();
    }

    public Context getContext() {
        return context;
    }


    public CSSEngine getCSSEngine() {
        return cssEngine;
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Creates a full-size root layout that holds the scene content.
     */
    public ViewGroup createDefaultRootView() {
        // A full-size PCustomLayout with the fixed scene-content id, so code that looks up
        // getSceneFragmentContentViewId can find the root.
        PCustomLayout view = new PCustomLayout(context);
        view.setLayoutParams(new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setId(getSceneFragmentContentViewId());

        return view;
    }

    public static int getSceneFragmentContentViewId() {
        return R.id.scene_fragment_content;
    }

    /**
     * Builds the scene first and touches rootView only after that. A missing or unparsable file
     * throws from loadSceneViewBuilder while rootView is still unchanged. On success the old
     * children are removed, and the new view is attached before its ids are hashed. CSS files
     * named in cssFiles attributes are only loaded into the engine here; applyCSS must run
     * afterwards to style the tree.
     */
    public void loadSceneXML(String xmlFileName, ViewGroup rootView) {
        /* Load scene  */
        sceneBuildResult = loadSceneViewBuilder(xmlFileName, rootView);

        if (null != sceneBuildResult) {
            rootView.removeAllViews();
            sceneBuildResult.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // View.addOnLayoutChangeListener exists from API 11. On older versions a listener is
            // added only when the scene view implements the library's compatible interface.
            if (Build.VERSION.SDK_INT >= 11) {
                applyNewLayoutListener(sceneBuildResult.view);
            } else {
                applyCompatLayoutListener(sceneBuildResult.view);
            }

            rootView.addView(sceneBuildResult.view);

            /* Hash tag ids */
            hashTaggedIds(sceneBuildResult.view);

            /* Apply CSS from css-files attributes */
            applyCSSFromAttributes(sceneBuildResult.view);
        }
    }

    @TargetApi(11)
    public boolean applyNewLayoutListener(View v) {
        v.addOnLayoutChangeListener(getLayoutListener());

        return true;
    }

    public void applyCompatLayoutListener(View v) {
        if (sceneBuildResult.view instanceof OnLayoutChangeInfoProvider) {
            ((OnLayoutChangeInfoProvider) sceneBuildResult.view).addOnLayoutChangeListener(getLayoutListenerCompat());
        }
    }

    @TargetApi(11)
    public View.OnLayoutChangeListener getLayoutListener() {
        // Forces a redraw after each layout pass, so the view is repainted at its new bounds.
        return new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                v.postInvalidate();
            }
        };
    }


    public OnLayoutChangeListenerCompatible getLayoutListenerCompat() {
        // Same redraw-on-layout behaviour for views that use the compatible listener interface
        // before API 11.
        return new OnLayoutChangeListenerCompatible() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                v.postInvalidate();
            }
        };
    }

    /**
     * Disables hardware acceleration entirely for all views in a scene
     */
    @TargetApi(11)
    public void disableHwAccel(View v) {
        // Gives v a software layer, then recurses into each child, so the whole subtree is
        // covered. The message is logged at error level once for each view visited.
        RaveLog.e(TAG, "Disabling HW acceleration for view " + v);
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                disableHwAccel(vg.getChildAt(i));
            }
        }
    }

    public BuildingResult loadSceneViewBuilder(String xmlFileName, ViewGroup rootView) {
        // Throws a RuntimeException when the factory returns no builder for the file. Otherwise it
        // builds under a MATCH_PARENT root builder that is wired to this context's tap listener
        // provider.
        RaveLog.d(TAG,"Loading Scene "+xmlFileName);
        XMLSceneViewBuilder vb = factory.createViewBuilder(context, xmlFileName, RaveAssetsContext.getInstance());
        if (vb == null) {
            throw new RuntimeException("Error parsing or missing XML file - " + xmlFileName);
        }
        return vb.build(context,createRootViewBuilder(),rootView);
    }

    public void hashTaggedIds(View view) {
        if (null != view) {
            hashTaggedIdsUnchecked(view);
        }
    }

    /** Find and hash view ids, assume view isn't null */
    private void hashTaggedIdsUnchecked(View view) {
        // Only views whose XML id tag is a String are registered and given an Android id. Views
        // without one are still walked for their children.
        Object tagObj = view.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
        if (tagObj instanceof String) {
            String tag = (String)tagObj;
            // A later view with the same XML id replaces an earlier one here, so findViewByXMLId
            // returns the last one met in the depth-first, parent-first walk.
            tagIdViews.put(tag,view);

            // Handle the id as well, no care if the original id is already there or not
            Integer id = idMap.get(tag);
            if (id == null) {
                id = getNextAndroidId();
                idMap.put(tag, id);
            }
            view.setId(id);
            view.setSaveEnabled(true);//We have an ID so will want to save view state
        }else{
            view.setSaveEnabled(false);//We don't have an ID so don't search after the state of that kind of views
        }

        // Recurses through the children after the parent has been handled.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                hashTaggedIdsUnchecked(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Find views annotated by cssFiles attribute and load the listed css files. <br>
     * Assumed that the view attribute cssFile match to the relative path to
     * css-file and the css-file will be inside the applications assets.
     */
    private void applyCSSFromAttributes(View view) {
        if (null != view) {
            applyCSSFromAttributesUnchecked(view);
        }
    }

    /** Find view annotated by cssFiles attribute, assume view isn't null */
    private void applyCSSFromAttributesUnchecked(View view) {
        // The cssFiles attribute value is read from the view tag stored under R.id.css_attribute.
        // Any value that is not a String is ignored.
        Object tagObj = view.getTag(R.id.css_attribute);
        if (tagObj instanceof String) {
            String cssFileNames = (String)tagObj;
            String[] fileNames = CSS_FILES_SEPARATOR_PATTERN.split(cssFileNames);
            for (String f : fileNames) {
                // A missing file throws NoSuchElementException. It is logged and skipped, so the
                // remaining files and views are still processed. Any other exception type
                // propagates out of loadSceneXML.
                try {
                    cssEngine.loadFromAssetsContext(context, f);
                } catch (NoSuchElementException e) {
                    RaveLog.e(TAG, e.getMessage(), e);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyCSSFromAttributesUnchecked(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Post-increment returns the current value and then advances it, so the first id handed out is
     * 1.
     */
    private static int getNextAndroidId() {
        return nextId++;
    }

    public View findViewByXMLId(String xmlId) {
        // Returns null for an unknown id, or before any scene has been hashed.
        return tagIdViews.get(xmlId);
    }

    public void applyCSS(View rootView) {
        // Passes null, so no file is loaded and only what the engine already holds is applied.
        applyCSS(null, rootView);
    }

    public void applyCSS(String cssFileName, View rootView) {
        // An empty or null name skips loading. applyToHierarchy is then called on rootView with
        // whatever the engine has loaded so far, including files named by cssFiles attributes.
        if (!TextUtils.isEmpty(cssFileName)) {
            RaveLog.i(TAG, "Applying CSS " + cssFileName);
            cssEngine.loadFromAssetsContext(context, cssFileName);
        }
        cssEngine.applyToHierarchy(rootView);
    }

    public void addOnTapListener(String nameOfProgramListener, View.OnClickListener programListener) {
        // Registering the same name again replaces the earlier listener.
        listeners.put(nameOfProgramListener, programListener);
    }

    private IXMLSceneConcreteViewBuilder<PCustomLayout> createRootViewBuilder() {

        // Root builder used by loadSceneViewBuilder. It fills its parent in both directions and
        // hands the tap provider to the scene, so XML tap names resolve against listeners.
        IXMLSceneConcreteViewBuilder<PCustomLayout> parentBuilder = new PRelativeLayoutBuilder();

        parentBuilder.setHeight(new PSizeDimension(PDimension.DimensionType.HEIGHT, ViewGroup.LayoutParams.MATCH_PARENT));
        parentBuilder.setWidth(new PSizeDimension(PDimension.DimensionType.WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
        parentBuilder.setOnTapListenerProvider(tapListenerProvider);

        return parentBuilder;
    }

    public Collection<IXMLSceneConcreteViewBuilder> findBuildersById(String id) {
        // Returns an empty list rather than null before any scene has been built.
        return sceneBuildResult == null ? new ArrayList<IXMLSceneConcreteViewBuilder>(0) : sceneBuildResult.findBuildersById(id);
    }

    public void showProgressDialog() {
        // Present wait dialog
        ProgressDialog pd = new ProgressDialog(context);
        // The title and message are looked up through the assets context, so they follow its
        // localization. The new dialog replaces the stored reference, so dismissProgressDialog
        // closes only the most recent one.
        RaveAssetsContext assetsContext = RaveAssetsContext.getInstance();
        pd.setTitle(assetsContext.getString(context, "Please Wait"));
        pd.setMessage(assetsContext.getString(context, "Connecting to Server..."));
        pd.setIndeterminate(true);
        this.progressDialog = pd;
        pd.show();
    }

    public void dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        // Cleared even when no dialog was shown, so repeated calls do nothing further.
        progressDialog = null;
    }

    public void clearFocus() {
        // Does nothing unless the scene is an overlay and a child currently holds focus.
        if (scView != null) {
            View focusedChild = scView.getFocusedChild();
            if (focusedChild != null) {
                focusedChild.clearFocus();
            }
        }
    }

    public void closeSoftKeyboard() {
        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the overlay view's window token, so nothing happens without
        // an overlay or an input method service.
        if (imm != null && scView != null) {
            imm.hideSoftInputFromWindow(scView.getWindowToken(), 0);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public CharSequence getLocalizedString(CharSequence stringKey) {
        // Resolved against the current context, which setContext may have replaced.
        return RaveAssetsContext.getInstance().getString(context, stringKey);
    }

    /* ****************************************************************************************************** */
    /*   view-controller implementation                                                                       */
    /* ****************************************************************************************************** */

    public void onStart() {
        RaveLog.d(TAG, "onStart " + getClass().getCanonicalName());
    }

    public void onPause() {
        RaveLog.d(TAG, "onPause");
        // From here until the next onResume, proxied results are queued instead of being
        // delivered.
        readyForCallbacks = false;
    }

    public void onStop() {
        RaveLog.d(TAG, "onStop " + getClass().getCanonicalName());
        closeSoftKeyboard();
    }

    public void onResume() {
        RaveLog.d(TAG, "onResume");
        // Re-enables views that stopClicks may have disabled, and lets protected click listeners
        // resume, before any queued results run.
        allowClicks();

        for (ProtectedClickListener p : protectedClickListeners) {
            p.onResume();
        }

        // The flag is set before the queue is checked, so results that arrive from now on go
        // straight through, while queued ones run from a posted message.
        readyForCallbacks = true;
        checkCallbacksSynchronous();
    }

    public void onDestroy() {
        RaveLog.d(TAG, "onDestroy");

        // Passes isCanceled, which stays true unless finish(false) ran. callbackSceneComplete
        // ignores every call after the first.
        callbackSceneComplete(isCanceled);
    }

    /* ****************************************************************************************************** */
    /* Service Methods                                                                                        */
    /* ****************************************************************************************************** */
    protected void allowClicks() {
        // Enables every registered view, whether or not it was disabled before.
        for (View view : clickProtectedViews) {
            view.setEnabled(true);
        }
    }

    protected void stopClicks() {
        // Views stay disabled until allowClicks runs, which happens at the latest on the next
        // onResume.
        for (View view : clickProtectedViews) {
            view.setEnabled(false);
        }
    }

    public void addClickProtectedView(View v) {
        // The list does not check for duplicates, so a view added twice is simply toggled twice.
        clickProtectedViews.add(v);
    }

    public void addProtectedClickListener(ProtectedClickListener protectedClickListener) {
        protectedClickListeners.add(protectedClickListener);
    }

    public void clearProtectedClickListeners() {
        protectedClickListeners.clear();
    }

    public void setSceneContextView(SceneContextView scView) {
        this.scView = scView;
    }

    /**
     * Called when the back button is pressed; finishes the scene as canceled
     */
    public void onBackPressed() {
        // Back always counts as a cancel, so the listener later receives canceled set to true.
        finish(true);
    }

    /**
     * This method can be called from the scene to request that it is finished, not canceled
     */
    public void finish() {
        // Records a normal, non-canceled end, which onDestroy then reports to the listener.
        finish(false);
    }

    /**
     * Finishes the scene view if there is one, otherwise backs out of the activity
     * @param canceled whether or not the finish request came without data that we want
     */
    public void finish(boolean canceled) {
        RaveLog.d(TAG, "finish()");
        // The outcome is recorded before anything closes, so the later onDestroy reports the value
        // given here.
        isCanceled = canceled;
        isFinished = true;
        // An overlay closes its own view. Otherwise an Activity context is closed through its back
        // handling, and any other context only gets a warning in the log.
        if(scView != null) {
            scView.finish();
        } else if (context instanceof Activity) {
            ((Activity)context).onBackPressed();
        } else {
            RaveLog.w(TAG, "finish() called but no action taken");
        }
    }

    /**
     * Shortcut for MidaLor.getManager().getSceneViewManager().dismissAll()
     */
    public void dismissAll() {
        // Affects every scene the manager tracks, not only this one.
        MidaLor.getManager().getSceneViewManager().dismissAll();
    }

    public boolean isViewOverlay() {
        // A scene counts as an overlay whenever a SceneContextView has been set.
        return scView != null;
    }


    /* ****************************************************************************************************** */
    /* activity result handling                                                                               */
    /* ****************************************************************************************************** */

    public void startActivityForResult(final Intent i, final int requestCode) {
        RaveLog.d(TAG, "SceneContext startActivityForResult");
        // Launches directly only for a scene that is not an overlay and whose context is an
        // Activity, because that activity then receives the result itself. Every other case goes
        // through the proxy activity and the static listener list.
        if (!isViewOverlay() && context instanceof Activity) {
            ((Activity) context).startActivityForResult(i, requestCode);
        } else {
            // The listener sees every proxied result, not only its own. Each one is forwarded to
            // onActivityResult, and the listener removes itself only when the request code
            // matches. Example: while waiting for code 7, a result for code 5 is forwarded and the
            // listener stays; a result for 7 is forwarded and the listener is then removed.
            addProxyResultListener(new ProxyResultListener() {

                @Override
                public void onActivityResult(final int resultRequestCode, final int resultCode, final Intent data) {
                    RaveLog.d(TAG, "Got activity result");
                    // While the scene is paused, the result is wrapped and queued so it runs after
                    // the next onResume.
                    if (readyForCallbacks) {
                        RaveLog.d(TAG, "Calling back immediately");
                        RaveSceneContext.this.onActivityResult(resultRequestCode, resultCode, data);
                    } else {
                        RaveLog.d(TAG, "Queuing");
                        queueCallback(new Runnable() {
                            @Override
                            public void run() {
                                RaveSceneContext.this.onActivityResult(resultRequestCode, resultCode, data);
                            }
                        });
                    }

                    if (requestCode == resultRequestCode) {
                        removeProxyResultListener(this);
                    }
                }
            });
            // The listener is registered before the proxy starts, so it is already in the list
            // when a result is fired.
            startProxyActivityForResult(i, requestCode);
        }
    }

    public void startIntentSenderForResult(final IntentSender intent,
                                           final int requestCode,
                                           final Intent fillInIntent,
                                           final int flagsMask,
                                           final int flagsValues,
                                           int extraFlags) throws IntentSender.SendIntentException
    {
        RaveLog.d(TAG, "SceneContext startIntentSenderForResult");
        // Same routing rule as startActivityForResult, written the other way round: the proxy path
        // is taken for an overlay or a non-Activity context.
        if (isViewOverlay() || !(context instanceof Activity)) {
            // Forwards and queues results, and removes itself on a matching request code, just as
            // the listener in startActivityForResult does.
            addProxyResultListener(new ProxyResultListener() {
                @Override
                public void onActivityResult(final int resultRequestCode, final int resultCode, final Intent data) {
                    RaveLog.d(TAG, "Got activity result");
                    if (readyForCallbacks) {
                        RaveLog.d(TAG, "Calling back immediately");
                        RaveSceneContext.this.onActivityResult(resultRequestCode, resultCode, data);
                    } else {
                        RaveLog.d(TAG, "Queuing");
                        queueCallback(new Runnable() {
                            @Override
                            public void run() {
                                RaveSceneContext.this.onActivityResult(resultRequestCode, resultCode, data);
                            }
                        });
                    }

                    if (requestCode == resultRequestCode) {
                        removeProxyResultListener(this);
                    }
                }
            });

            // The proxy is started from the manager's current activity, not from this context.
            startProxyIntentSenderForResult(MidaLor.getManager().getCurrentActivity(),
                                            intent,
                                            requestCode,
                                            fillInIntent,
                                            flagsMask,
                                            flagsValues,
                                            extraFlags);
        } else {
            ((Activity) context).startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        }
    }

    public void startProxyActivityForResult(Intent i, int requestCode) {
        // Launches the proxy from this scene's current context.
        startProxyActivityForResult(getContext(), i, requestCode);
    }

    public static void startProxyActivityForResult(Context context, Intent i, int requestCode) {
        // Wraps the real intent and request code as extras of an intent for RaveUniversalActivity,
        // marked as a proxy. Nothing comes back to the caller; results for proxied requests reach
        // the registered listeners through fireProxiedActivityResult.
        Intent proxyIntent = new Intent(context, RaveUniversalActivity.class);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.IsProxy", true);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.ProxiedIntent", i);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.RequestCode", requestCode);
        context.startActivity(proxyIntent);
    }

    public static void startProxyIntentSenderForResult(Context context,
                                                       IntentSender intentSender,
                                                       int requestCode,
                                                       Intent fillInIntent,
                                                       int flagsMask,
                                                       int flagsValues,
                                                       int extraFlags) throws IntentSender.SendIntentException
    {
        // The IntentSender is passed with its fill-in intent, flags mask, flag values and request
        // code as extras of an intent for RaveUniversalActivity, marked as a proxy.
        Intent proxyIntent = new Intent(context, RaveUniversalActivity.class);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.IsProxy", true);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.IntentSender", intentSender);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.FillInIntent", fillInIntent);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.FlagsMask", flagsMask);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.FlagsValues", flagsValues);
        proxyIntent.putExtra("co.midalor.sdk.RaveUniversalActivity.RequestCode", requestCode);
        context.startActivity(proxyIntent);
    }

    public static void addProxyResultListener(ProxyResultListener listener) {
        synchronized (proxyResultListeners) {
            // Listeners are kept in a list, so adding the same one twice means it is called twice
            // for each result.
            proxyResultListeners.add(listener);
        }
    }

    public static void removeProxyResultListener(ProxyResultListener listener) {
        synchronized (proxyResultListeners) {
            // Removes one occurrence. Removing a listener that is not present does nothing.
            proxyResultListeners.remove(listener);
        }
    }

    /** Delivers a proxied activity result to a snapshot of all registered listeners */
    public static void fireProxiedActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is copied under the lock and the listeners run outside it. A listener can
        // therefore remove itself while results are delivered without a
        // ConcurrentModificationException, and the lock is not held during callbacks.
        ArrayList<ProxyResultListener> listenersCopy;
        synchronized (proxyResultListeners) {
            listenersCopy = new ArrayList<ProxyResultListener>(proxyResultListeners);
        }
        for (ProxyResultListener listener : listenersCopy) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (isViewOverlay()) {
            // Only an overlay scene forwards results. Plugins are asked in the order
            // getConnectPlugins returns them, and the first one that returns true ends the loop,
            // so later plugins never see that result.
            Collection<RaveConnectPlugin> plugins = (Collection<RaveConnectPlugin>) MidaLor.authenticationManager.getConnectPlugins();
            for (RaveConnectPlugin plugin : plugins) {
                if (plugin.onActivityResult(requestCode, resultCode, data)) {
                    RaveLog.d(TAG, String.format("%s consumed result", plugin.getDisplayName()));
                    return;
                }
            }
        }
    }

    private void checkCallbacksSynchronous() {
        synchronized (callbackQueue) {
            if (callbackQueue.size() > 0) {
                // new Handler() binds to the calling thread's Looper. runCallbacks therefore runs
                // after onResume has returned, not inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        runCallbacks();
                    }
                });
            }
        }
    }

    private void queueCallback(Runnable r) {
        synchronized (callbackQueue) {
            callbackQueue.add(r);
        }
    }

    private void runCallbacks() {
        synchronized (callbackQueue) {
            // Every queued result runs in queue order while the lock is held, and the queue is
            // then emptied.
            for (Runnable r : callbackQueue) {
                RaveLog.d(TAG, "Running activity result callback");
                r.run();
            }
            callbackQueue.clear();
        }
    }


    /* ****************************************************************************************************** */
    /* SceneContext Listener implementation                                                                        */
    /* ****************************************************************************************************** */
    public void setListener(RaveSceneListener listener) {
        sceneListener = listener;
    }

    protected void callbackSceneComplete(final boolean canceled) {
        // The flag is set before the listener is called, so a listener that triggers another
        // completion path does not get a second call.
        if (!completionCallbackDone) {
            completionCallbackDone = true;
            if (sceneListener != null) {
                try {
                    // The data argument is always null here. Any throwable from the listener is
                    // logged and not rethrown, so it cannot escape onDestroy.
                    sceneListener.onSceneComplete(canceled, null);
                } catch (Throwable t) {
                    RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback of " + sceneListener.getClass().getName() + " listening to " + this.getClass().getName(), t);
                }
            }
        }
    }

    /**
     * Does nothing in this class.
     */
    public void show() {
    }

    public SceneContextView getView() {
        return scView;
    }

    /**
     * Generates default states for a given button
     */
    protected void generateDefaultImageStates(Button button) {
        // Reuses the button's current background for every state and lets
        // PressedEffectStateListDrawable tint it.
        Drawable d = button.getBackground();
        button.setBackgroundDrawable(new PressedEffectStateListDrawable(d, 0x77AAAAFF, 0x33333333));
    }

    /**
     * State list drawable that shows one drawable in every state and marks pressed and disabled
     * states only by changing the color filter.
     */
    class PressedEffectStateListDrawable extends StateListDrawable {
        private int selectionColor;
        private int disabledColor;

        public PressedEffectStateListDrawable(Drawable drawable, int selectionColor, int disabledColor) {
            this.selectionColor = selectionColor;
            this.disabledColor = disabledColor;
            // The same drawable is added for the pressed, disabled and default states. The empty
            // state set is added last because it matches any state.
            addState(new int[] { android.R.attr.state_pressed }, drawable);
            addState(new int[] { -android.R.attr.state_enabled }, drawable);
            addState(new int[] {}, drawable);
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean isStatePressedInArray = false;
            boolean isStateEnabled = false;
            for (int state : states) {
                if (state == android.R.attr.state_pressed) {
                    isStatePressedInArray = true;
                }
                if (state == android.R.attr.state_enabled) {
                    isStateEnabled = true;
                }
            }

            // Disabled wins over pressed. A disabled button gets disabledColor with DARKEN, an
            // enabled pressed button gets selectionColor with LIGHTEN, and any other state clears
            // the filter.
            if (!isStateEnabled) {
                super.setColorFilter(disabledColor, PorterDuff.Mode.DARKEN);
            } else if (isStatePressedInArray) {
                super.setColorFilter(selectionColor, PorterDuff.Mode.LIGHTEN);
            } else {
                super.clearColorFilter();
            }

            // The call to super still lets the list pick its entry for the new state.
            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Always reports stateful, so the view keeps passing its state changes to this
            // drawable.
            return true;
        }
    }
}
