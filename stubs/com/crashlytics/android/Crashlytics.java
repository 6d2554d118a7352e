/*
 * Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics), which no
 * package registry serves. It reports nothing; it is only the kit handed to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
