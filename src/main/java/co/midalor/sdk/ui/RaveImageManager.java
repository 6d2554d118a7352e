/*
 * Configures the process-wide Universal Image Loader singleton once for the SDK, with memory and
 * disk caching on by default.
 */
package co.midalor.sdk.ui;

import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class RaveImageManager {
	/**
	 * This method is used to set the ImageLoader for the MidaLor SDK. This
	 * will also allow for easier image storing based on a string.
	 * 
	 * @param context
	 *            This is the activity context.
	 */
	@SuppressWarnings({ "deprecation" })
	public static void initialize(Context context) {

		// Disk cached images go under the app cache directory that StorageUtils chooses for this
		// context.
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// Default options for each display call: no loading delay, both caches on, and images
		// scaled exactly to their target size. The handler is bound to the thread that calls
		// initialize.
		DisplayImageOptions defaultOptionsOptions = new DisplayImageOptions.Builder()
				.handler(new Handler()).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// The LRU memory cache gets 4 * 1024 * 1024 = 4,194,304 bytes, and memoryCacheSize is
		// given 50 * 1024 * 1024 = 52,428,800 bytes. The disk cache has no size limit and names
		// files by hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.memoryCacheSize(50 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(defaultOptionsOptions)
				.writeDebugLogs().build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Sets up the shared singleton, so this must run before any image is displayed through
		// ImageLoader.
		imageLoader.init(config);

	}
}
