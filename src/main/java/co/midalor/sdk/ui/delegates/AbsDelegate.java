/*
 * Declares no methods, so implementing it adds only a shared type.
 */
package co.midalor.sdk.ui.delegates;

public interface AbsDelegate {

}
