/*
 * Lets the user pick a new profile picture from the device gallery and hands a local JPEG copy of
 * it to a listener; uploading a chosen path is a separate call. Tapping the "changePicture"
 * element starts a gallery pick through the scene context, but only when the network is reachable.
 * The hosting activity has to forward its onActivityResult here so that the matching request code
 * is handled. The picked image is loaded into a bitmap by the shared ImageLoader, re-encoded into
 * a temporary file, and that file's path goes to ProfilePictureListener.profilePictureSelected.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is XMLScene implementation of our custom XML tag edit-profile-picture-widget Allows to select a new profile picture
 *
 */

public class EditProfilePictureWidget extends AbsPWidgetBuilder {

    private static final String TAG = EditProfilePictureWidget.class.getSimpleName();

    public static final String PEGASUS_XML_TAG = "edit-profile-picture-widget";

    /**
     * Request code sent with the pick intent and checked in onActivityResult, which ignores
     * results carrying any other code.
     */
    public static final int GET_PROFILE_PICTURE = 33645;

    /**
     * Provides the Context for the network check and also launches the picker; while it is null,
     * taps do nothing at all.
     */
    private RaveSceneContext sceneContext;

    /**
     * Receives either the saved image path or the no-network error.
     */
    private ProfilePictureListener listener;

    public interface ProfilePictureListener {

        void profilePictureSelected(String profileImageUri);

        void onError(RaveException e);

    }

    public EditProfilePictureWidget() {
        super();

        // With no network the listener gets a RaveNoNetworkException instead of a picker. With no
        // scene context neither happens.
        addOnTapListener("changePicture", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sceneContext != null && MidaLor.isNetworkAvailable(sceneContext.getContext())) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    sceneContext.startActivityForResult(i, GET_PROFILE_PICTURE);
                } else {
                    if (sceneContext != null) {
                        listener.onError(new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
                    }
                }
            }
        });
    }

    /**
     * This method is called from the activity when onActivityResult is triggered.
     * 
     * @param requestCode
     *            : requestCode that identifies the activity.
     * @param resultCode
     *            : Code indicating a success or an error.
     * @param data
     *            : Intent that hold the result of the selection.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing result Intent ends here without any listener callback.
        if (requestCode == GET_PROFILE_PICTURE) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                // The content URI string from the picker is decoded asynchronously. Only
                // onLoadingComplete acts, so failed or cancelled loads produce no listener call.
                ImageLoader.getInstance().loadImage(data.getDataString(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        if (bitmap == null) {
                            RaveLog.w(TAG, "Bitmap is null");
                        } else {

                            try {
                                // Creates a uniquely named file with the IMG_ prefix and .jpg
                                // suffix in the default temporary directory. It is not deleted
                                // here, so the path stays valid for the listener.
                                File mediaFile = File.createTempFile("IMG_", ".jpg");
                                Uri uri = Uri.fromFile(mediaFile);
                                String imagePath = uri.getPath();
                                FileOutputStream fos = new FileOutputStream(imagePath);

                                BufferedOutputStream bos = new BufferedOutputStream(fos);
                                // The stream is always closed; if compress or close throws, the
                                // error is logged and the listener is never called.
                                try {
                                    // JPEG quality 90 on the 0 to 100 scale.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                                } finally {
                                    bos.close();
                                }
                                // Reached only after compress and close both succeed, so the
                                // listener receives a finished file.
                                listener.profilePictureSelected(imagePath);
                            } catch (IOException e) {
                                RaveLog.e(TAG, e.getMessage(), e);
                            }

                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
    }

    /**
     * Passes the path to the users manager for upload. A null or empty path is skipped, and then
     * completionListener is never called.
     */
    public void uploadPhoto(String url, RaveCompletionListener completionListener) {
        RaveLog.i(TAG, "Uploading photo at path " + url);

        if (url != null && !url.isEmpty()) {
            MidaLor.usersManager.pushProfilePicture(url, completionListener);
        }
    }

    public void setListener(ProfilePictureListener listener) {
        this.listener = listener;
    }

    public void setSceneContext(RaveSceneContext sceneContext) {
        this.sceneContext = sceneContext;
    }

}
