/*
 * Displays a user's picture in the ImageView built for user-profile-picture-widget.
 * onFinishedBuild keeps the built view if it is an ImageView. setUser then loads the user's
 * picture URL into it through the shared ImageLoader, or clears the image when the user has no
 * URL. setUser calls made before the build, or after a build that produced some other view type,
 * change nothing.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;
import android.widget.ImageView;

import co.midalor.sdk.core.RaveUser;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * This class is XMLScene implementation of user-profile-picture-widget, this is responsible for showing the user profile picture
 * 
 */

public class UserProfilePictureWidget extends AbsPWidgetBuilder {

    public static final String PEGASUS_XML_TAG = "user-profile-picture-widget";
    private static final String TAG = UserProfilePictureWidget.class.getSimpleName();

    private ImageView profilePictureView;

    public void setUser(RaveUser user) {
        if (profilePictureView != null) {

            if (user.getPictureURL() != null && !user.getPictureURL().isEmpty()) {
                ImageLoader.getInstance().displayImage(user.getPictureURL(), profilePictureView);
            } else {
                // Clearing keeps an earlier user's picture from staying on screen.
                profilePictureView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void onFinishedBuild(View out) {
        super.onFinishedBuild(out);
        if (out instanceof ImageView) {
            profilePictureView = (ImageView) out;
        } else {
            RaveLog.e(TAG, "Expected an ImageView as child of user-profile-picture-widget");
        }
    }
}
