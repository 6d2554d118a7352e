package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveUniversalActivity;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;

/**
 * Defines the configuration for a scene in a high-level, configurable way.  Provides a 
 * convenience method to show the view via the configured {@link SceneType}
 *
 */
public abstract class RaveSceneConfiguration {
	/**
	 * <p>
	 * Extra bundle key for {@link Intent} extras - sent when starting one
	 * of the universal Activity objects, to be passed to the scene to be opened. 
	 * </p>
	 * <p>
	 * Intent.getBundleExtra(RaveSceneConfiguration.EXTRA_BUNDLE_KEY)
	 * </p>
	 */
	public static final String EXTRA_BUNDLE_KEY = "co.midalor.sdk.RaveSceneConfiguration.Extra";

	private static final String TAG = "RaveSceneConfiguration";

	/**
	 * Creates a new instance of a RaveSceneConfiguration for a given scene class.
	 * 
	 * @param sceneType
	 *            - Type of scene this is.
	 * @param activityClass
	 *            - Class of the universal activity that hosts the scene.
	 * @param sceneClazz
	 *            - Clazz of the scene to display.
	 * @return new RaveSceneConfiguration for the specified configurations.
	 */
	public static RaveSceneConfiguration create(SceneType sceneType, Class<? extends RaveUniversalActivity> activityClass, Class<?> sceneClazz) {
		RaveSceneConfiguration configuration = null;
		// A null sceneType throws from the switch; every listed type has a case, so a
		// configuration is always returned otherwise.
		switch (sceneType) {
		case FRAGMENT:
			configuration = new FragmentScene(activityClass, sceneClazz);
			break;
		case ACTIVITY:
			configuration = new ActivityScene(sceneClazz);
			break;
		case CONTENTVIEW:
			configuration = new ContentViewScene(activityClass, sceneClazz);
			break;
		case OVERLAYVIEW:
			configuration = new OverlayViewScene(activityClass, sceneClazz);

		}
		return configuration;
	}

	/** Clazz of the scene to display. */
	private Class<?> clazz;

	/**
	 * Creates a new instance of a RaveSceneConfiguration for a given scene
	 * class.
	 * 
	 * @param clazz
	 *            Class of the scene to display.
	 */
	public RaveSceneConfiguration(Class<?> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Gets the class of the scene to be shown per this configuration.
	 * 
	 * @return Class of the scene to be shown.
	 */
	public Class<?> getClazz() {
		return clazz;
	}

	/**
	 * Sets the class of the scene to be shown per this configuration.
	 * 
	 * @param clazz
	 *            Class of the scene to be shown.
	 */
	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Displays the scene per this configuration.
	 * 
	 * @param context
	 *            - Context to be used for firing intents, inflating layouts,
	 *            etc.
	 * @param outOfContextFragment
	 *            - A Fragment to be notified when the scene is entered from an
	 *            out-of-context Fragment.
	 * @param requestCode
	 *            - Request code to be used if and when within/showing a
	 *            scene-supporting Activity.
	 * @param paramBundle
	 *            - Extras passed on to the scene, may be null.
	 */
	abstract public void showScene(Context context, Object outOfContextFragment, int requestCode, Bundle paramBundle);

	/** Ways a scene can be shown. */
	public enum SceneType {
		ACTIVITY, FRAGMENT, CONTENTVIEW, OVERLAYVIEW
	}

	private static class ActivityScene extends RaveSceneConfiguration {
		public ActivityScene(Class<?> clazz) {
			super(clazz);
		}

		@Override
		public void showScene(Context context, Object outOfContextFragment, int requestCode, Bundle bundle) {
			Intent i = new Intent(context, getClazz());
			if (bundle != null) {
				i.putExtra(EXTRA_BUNDLE_KEY, bundle);
			}
			// A negative request code always uses startActivity; otherwise a result is requested
			// through the Activity context or, failing that, through a support Fragment.
			if (requestCode > -1) {
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(i, requestCode);
				} else if (outOfContextFragment instanceof Fragment) {
					((Fragment) outOfContextFragment).startActivityForResult(i, requestCode);
				} else {
					context.startActivity(i);
				}
			} else {
				context.startActivity(i);
			}
		}
	}

	private static class FragmentScene extends RaveSceneConfiguration {
		private Class<? extends RaveUniversalActivity> activityClass;

		public FragmentScene(Class<? extends RaveUniversalActivity> activityClass, Class<?> clazz) {
			super(clazz);
			this.activityClass = activityClass;
		}

		@Override
		public void showScene(Context context, Object outOfContextFragment, int requestCode, Bundle bundle) {
			Intent i = new Intent(context, activityClass);
			// The scene class is passed as a Serializable extra for the hosting universal activity
			// to instantiate as a fragment.
			i.putExtra("co.midalor.sdk.RaveUniversalActivity.FragmentClass", getClazz());
			if (bundle != null) {
				i.putExtra(EXTRA_BUNDLE_KEY, bundle);
			}

			if (requestCode > -1) {
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(i, requestCode);
				} else if (outOfContextFragment instanceof Fragment) {
					((Fragment) outOfContextFragment).startActivityForResult(i, requestCode);
				} else {
					context.startActivity(i);
				}
			} else {
				context.startActivity(i);
			}

		}

	}

	private static class ContentViewScene extends RaveSceneConfiguration {
		private Class<? extends RaveUniversalActivity> activityClass;

		public ContentViewScene(Class<? extends RaveUniversalActivity> activityClass, Class<?> clazz) {
			super(clazz);
			this.activityClass = activityClass;
		}

		@Override
		public void showScene(Context context, Object outOfContextFragment, int requestCode, Bundle bundle) {
			
			Intent i = new Intent(context, activityClass);
			// Here the scene class is passed under the view-class key, so the hosting activity
			// builds it as its content view.
			i.putExtra("co.midalor.sdk.RaveUniversalActivity.ViewClass", getClazz());
			if (bundle != null) {
				i.putExtra(EXTRA_BUNDLE_KEY, bundle);
			}

			if (requestCode > -1) {
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(i, requestCode);
				} else if (outOfContextFragment instanceof Fragment) {
					((Fragment) outOfContextFragment).startActivityForResult(i, requestCode);
				} else {
					context.startActivity(i);
				}
			} else {
				context.startActivity(i);
			}
		}

	}
	private static class OverlayViewScene extends RaveSceneConfiguration {
		private Class<? extends RaveUniversalActivity> activityClass;

		public OverlayViewScene(Class<? extends RaveUniversalActivity> activityClass, Class<?> clazz) {
			super(clazz);
			this.activityClass = activityClass;
		}

		@Override
		public void showScene(Context context, Object outOfContextFragment, int requestCode, Bundle bundle) {
			
			// Overlay scenes open in place over the current context without starting an activity,
			// so the request code and bundle are not used.
			SceneContextView view = new SceneContextView(context);
			RaveSceneContext sceneContext = null;
			
			Constructor<?> c = null;
			// prefer an Activity constructor, fall back to the no-arg one
			try {
				c = getClazz().getConstructor(Activity.class);
				if ( context instanceof Activity ) {

					try {
						sceneContext = (RaveSceneContext) c.newInstance((Activity) context);
					} catch (Throwable e) {
						RaveLog.e(TAG, "Error instantiating " + getClazz() + ": " + e);
					}
		

				} else {
					RaveLog.e(TAG, "Constructor for " + getClazz() + " requires an activity but an activity is not available as context!");
				}

			} catch (NoSuchMethodException e) {
				try {
					c = getClazz().getConstructor();
					try {
						sceneContext = (RaveSceneContext) c.newInstance();
					} catch (Throwable e1) {
						RaveLog.e(TAG, "Error instantiating " + getClazz() + ": " + e1);
					}
				} catch (NoSuchMethodException e1) {
					RaveLog.e(TAG, "No suitable constructor found for " + getClazz());
				}
			}		
			
			if (sceneContext == null) {
				return;
			}
			view.setSceneContext(sceneContext);
			// When every constructor attempt fails, the scene is not shown (the failure is logged above).
			sceneContext.setSceneContextView(view);
			view.show();
		}

	}


}
