/*
 * Holds one public, mutable enabled flag for a group of clicks, which starts out false.
 */
package co.midalor.sdk.ui;

/**
 * A simple flag that tracks whether clicks for a group are enabled.
 */
public class RaveClickGroup {
	public boolean isEnabled;

	/**
	 * Enables all clicks.
	 */
	public void enable() {
		isEnabled = true;
	}

	/**
	 * Disables all clicks.
	 */
	public void disable() {
		isEnabled = false;
	}
}
