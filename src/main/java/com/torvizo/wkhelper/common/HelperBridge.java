/*
 * Defines the abstract contract a platform helper must fulfil: setup with the Application, version
 * and state queries, app launching, screen and touch control, and a set of host-addressed calls
 * that each report success as a boolean. Subclasses must implement every method except onLog and
 * isBlocked, which default to doing nothing and to false.
 */
package com.torvizo.wkhelper.common;

import android.app.Application;

import java.net.InetAddress;

public abstract class HelperBridge {
    public abstract void initialize(Application application);
    public abstract boolean isRunning();
    public abstract String getVersionName();
    public abstract int getVersionCode();
    public void onLog(String msg) {
        // noop
    }
    public abstract boolean isAppInstalled(String pkg);
    public abstract boolean startApp(String pkg);
    public abstract boolean isFeatureEnabled(int id);
    public abstract void setScreenSize(int w, int h);
    public abstract void setScreenMode(int mode);

    public abstract void dispatchTouch(float x, float y, int actionFlag, int pointerCount);

    public abstract boolean isConnected();

    /**
     * By default no package is blocked; subclasses override this to block some.
     */
    public boolean isBlocked(String pkg) {
        return false;
    }

    public abstract boolean connect(String pkg, String key, String text, InetAddress addr, boolean isContent);

    public abstract boolean sendCommand(String cmd, InetAddress addr, boolean isContent);

    public abstract boolean notifyCommand(int code, InetAddress addr, boolean isContent);

    public abstract boolean requestAction(int code, InetAddress addr, String pkg, boolean isContent);

    public abstract boolean pingHost(InetAddress addr, boolean isContent);

    public abstract boolean sendMessage(InetAddress addr, String encrypted, boolean isContent);

    public abstract boolean isSupportedCode(int code);
}
