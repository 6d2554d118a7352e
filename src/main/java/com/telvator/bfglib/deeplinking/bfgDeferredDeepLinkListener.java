package com.telvator.bfglib.deeplinking;

/**
 * bfgDeferredDeepLinkListener interface used to interact with bfgLib and applications
 * to notify that we have received deferred deep link information for the application.
 */
public interface bfgDeferredDeepLinkListener {
    /**
     * Method called when deep link is received.
     *
     * @param url  received response url.
     * @param errorMessage  received response error message if present else null.
     * @param providerId  received response providers.
     * @param timeToFetchUrlInMilliSec  time elapsed since the recorded launch time.
     */
    void didReceiveDeferredDeepLink(String url, String errorMessage,int providerId, long timeToFetchUrlInMilliSec);
}
