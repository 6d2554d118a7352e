package co.midalor.bigfishscenepack.ui.scene;

import android.support.v4.app.Fragment;

/**
 * This provides a simple struct for allowing us to provide a place to store info about android
 * fragments that are being added to xml scene views.
 */
public class FragmentCompatInfo {

    /**
     * Pairs a support fragment with the tag it is added under.
     */
    public FragmentCompatInfo(Fragment fragment, String fragmentTag) {
        this.fragment = fragment;
        this.tag = fragmentTag;
    }

    public final Fragment fragment;

    public final String tag;

}
