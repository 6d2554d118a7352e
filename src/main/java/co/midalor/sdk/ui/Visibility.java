package co.midalor.sdk.ui;

/**
 * The visibility of specific resources that the server, related plugins or views
 * may know about.
 */
public enum Visibility {
	/** Visible now, and possibly later. */
	Visible,
	
	/** Not visible now, but may be later */
	Invisible,
	
	/** Not visible now, and never again */
	Gone
}
