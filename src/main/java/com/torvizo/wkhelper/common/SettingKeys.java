/*
 * Constant string keys for device details and eye-mode settings, kept in one interface so every
 * user of a setting spells its key the same way. Interface fields are implicitly public static
 * final.
 */
package com.torvizo.wkhelper.common;

public interface SettingKeys {
    String DEVICE_MODEL = "device_model";
    String DEVICE_HOST = "device_host";
    String DEVICE_OPEN_ROOT = "device_open_root";
    String DEVICE_OPEN_ADB = "device_open_adb";
    String DEVICE_TV_VERSION = "device_tv_version";
    String DEVICE_TV_CHANNEL = "device_tv_channel";
    String DEVICE_CURRENT_PROTOCOL = "device_current_protocal";
    String DEVICE_SCREENSHOT_TYPE = "device_screenshot_type";

    String EYEMODE_SWITCHER = "eyemode_switcher";
    String EYEMODE_PROGRESS = "eyemode_progress";
}
