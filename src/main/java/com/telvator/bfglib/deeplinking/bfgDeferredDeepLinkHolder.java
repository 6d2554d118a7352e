/*
 * Holds one deferred deep link result: the link or an error message, the provider id and the
 * launch time used to measure delivery delay. Its equals and hashCode cover all four fields, so
 * holders with equal fields hash alike.
 */
package com.telvator.bfglib.deeplinking;

/**
 * We will receive deferred deep link information back to the application.
 * We will hold the information we get from the provider via this class.
 */
public class bfgDeferredDeepLinkHolder {
    private String mDeferredDeepLink;
    private String mErrorMessage;
    private int providerId;
    private long launchTimeInMillis;

    public bfgDeferredDeepLinkHolder(String deferredDeepLink, String errorMessage, int providerId, long launchTimeInMillis) {
        mDeferredDeepLink = deferredDeepLink;
        mErrorMessage = errorMessage;
        this.providerId = providerId;
        this.launchTimeInMillis = launchTimeInMillis;
    }

    public String getDeferredDeepLink() {
        return mDeferredDeepLink;
    }

    public void setDeferredDeepLink(String deferredDeepLink) {
        mDeferredDeepLink = deferredDeepLink;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public long getLaunchTimeInMillis() {
        return launchTimeInMillis;
    }

    public void setLaunchTimeInMillis(long launchTimeInMillis) {
        this.launchTimeInMillis = launchTimeInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        bfgDeferredDeepLinkHolder that = (bfgDeferredDeepLinkHolder) o;

        // The primitive fields are checked first; the strings are compared null-safely, so two
        // null links or two null messages count as equal.
        if (providerId != that.providerId) {
            return false;
        }
        if (launchTimeInMillis != that.launchTimeInMillis) {
            return false;
        }
        if (mDeferredDeepLink != null ? !mDeferredDeepLink.equals(that.mDeferredDeepLink) : that.mDeferredDeepLink != null) {
            return false;
        }
        return mErrorMessage != null ? mErrorMessage.equals(that.mErrorMessage) : that.mErrorMessage == null;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as 31 * result + field, with null strings as 0; null strings,
        // provider 2 and launch time 0 give 0, then 0, then 2, then 62.
        int result = mDeferredDeepLink != null ? mDeferredDeepLink.hashCode() : 0;
        result = 31 * result + (mErrorMessage != null ? mErrorMessage.hashCode() : 0);
        result = 31 * result + providerId;
        // XORing the high half into the low half before the int cast keeps both halves of the long
        // in play; 4294967296 (1 << 32) becomes 4294967297 and then 1.
        result = 31 * result + (int) (launchTimeInMillis ^ (launchTimeInMillis >>> 32));
        return result;
    }
}
