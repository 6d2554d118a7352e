/*
 * Lists contact sources. Only FACEBOOK and GPLUS carry a postfix, which getPathWithSource appends
 * after a slash, so "contacts" becomes "contacts/facebook". The others return the path unchanged.
 */
package co.midalor.sdk.internal.net.action.v2.enums;

import android.text.TextUtils;

public enum ContactsSource {

    GG(null), FACEBOOK("facebook"), TWITTER(null), GPLUS("gplus"), CONTACTS(null);

    private String mPostfix;

    /**
     * Mutable state on an enum constant, so a value set here is shared by every user of that
     * constant.
     */
    private String mExtraData;
    
    ContactsSource(String pPostFix) {
        mPostfix = pPostFix;
    }

    public String getPathWithSource(String pPath) {
        if (!TextUtils.isEmpty(mPostfix)) {
            return pPath + "/" + mPostfix;
        }

        return pPath;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public void setExtraData(String pExtraData) {
        mExtraData = pExtraData;
    }

}
