/*
 * Holder for app settings, each field with a plain getter and setter; unlike BaseSite, it is not
 * Serializable.
 */
package com.prirorix.xhs.model;

public class Setting {
    /**
     * Kept as a long, not a boolean; it is zero until set, like the other numeric fields.
     */
    private long isServerDown;
    private String currentAndroidVersion;
    /**
     * A double whose unit the code does not fix, so callers decide how to read it.
     */
    private double blockAdInterval;
    private String fanpage;
    private String fanpageID;
    /**
     * Starts at 0 until set, and the setter accepts any int, negative included.
     */
    private int numberOfMaxViewBeforeShowAdAndroid;

    public long getIsServerDown() {
        return isServerDown;
    }

    public void setIsServerDown(long isServerDown) {
        this.isServerDown = isServerDown;
    }

    public String getCurrentAndroidVersion() {
        return currentAndroidVersion;
    }

    public void setCurrentAndroidVersion(String currentAndroidVersion) {
        this.currentAndroidVersion = currentAndroidVersion;
    }

    public double getBlockAdInterval() {
        return blockAdInterval;
    }

    public void setBlockAdInterval(double blockAdInterval) {
        this.blockAdInterval = blockAdInterval;
    }

    public String getFanpage() {
        return fanpage;
    }

    public void setFanpage(String fanpage) {
        this.fanpage = fanpage;
    }

    public String getFanpageID() {
        return fanpageID;
    }

    public void setFanpageID(String fanpageID) {
        this.fanpageID = fanpageID;
    }

    public int getNumberOfMaxViewBeforeShowAdAndroid() {
        return numberOfMaxViewBeforeShowAdAndroid;
    }

    public void setNumberOfMaxViewBeforeShowAdAndroid(int numberOfMaxViewBeforeShowAdAndroid) {
        this.numberOfMaxViewBeforeShowAdAndroid = numberOfMaxViewBeforeShowAdAndroid;
    }

}
