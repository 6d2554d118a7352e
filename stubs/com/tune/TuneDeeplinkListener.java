/*
 * Stand-in for the TUNE attribution SDK's deferred deep link listener
 * (com.tune.TuneDeeplinkListener), which no package registry serves. With no TUNE service, no
 * deferred deep link comes and nothing calls it.
 */
package com.tune;

public interface TuneDeeplinkListener {

    void didReceiveDeeplink(String deeplink);

    void didFailDeeplink(String error);
}
