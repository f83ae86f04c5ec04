/*
 * Stand-in for Crashlytics (crash reporting, not rebuilt): the kit handed to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
