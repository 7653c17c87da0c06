/*
 * Holds one installed app's display name, icon and package name as plain mutable fields for a list
 * row; each field stays null until its setter runs, and the getters return the stored reference
 * unchecked.
 */
package com.gartevo.camera.detector.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the app lists show it.
 */
public class AppInfo {

    private String name;
    private Drawable icon;
    private String packageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
