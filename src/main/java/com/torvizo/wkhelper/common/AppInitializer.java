/*
 * Declares one abstract hook that subclasses implement to run their setup against the Application.
 */
package com.torvizo.wkhelper.common;

import android.app.Application;

public abstract class AppInitializer {
    public abstract void initialize(Application app);
}
