/*
 * Keys the per-type server registry; RAVE is the only type and the default.
 */
package co.midalor.sdk.internal.net;

public enum ServerType {
    RAVE;
}
