/*
 * Groups status enums that translate between wire strings or integer codes and typed values. Each
 * string enum stores its text in value, returns it from toString, and maps text back with
 * fromString. That method is a linear scan over values() that returns a fixed fallback when
 * nothing matches, including for null input, since equals(null) is false. LaunchMode does the same
 * with int codes.
 */
package com.torvizo.wkhelper.common;

public class ResultTypes {
    public enum PlaybackStatus { // 播放状态
        SUCCESS("success"), NOTPLAYING("notplaying"), ERROR("error");

        private final String value;

        PlaybackStatus(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match, so "Success" and an unknown word both map to ERROR. ERROR
         * here therefore also means unrecognized.
         */
        public static PlaybackStatus fromString(String status) {
            for (PlaybackStatus s : values()) {
                if (s.toString().equals(status))
                    return s;
            }
            return PlaybackStatus.ERROR;
        }

        @Override
        public String toString() {
            return value;
        }
    }


    public enum UrlHandleResult {
        /**
         * ERROR's text "url error" is shared with OpenResult and PackageResult; each enum's
         * fromString resolves it only to its own ERROR.
         */
        SUCCESS("success"), INSTALL("install"), ERROR("url error");

        private final String value;

        UrlHandleResult(String value) {
            this.value = value;
        }

        public static UrlHandleResult fromString(String status) {
            for (UrlHandleResult s : values()) {
                if (s.toString().equals(status))
                    return s;
            }
            return UrlHandleResult.ERROR;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * OpenResult texts differ from the other enums (for instance "open_success"), so passing it
     * another enum's "success" returns ERROR.
     */
    public enum OpenResult { // open success results
        SUCCESS("open_success"), INSTALLING("install_ing"), ERROR("url error");

        private final String value;

        OpenResult(String value) {
            this.value = value;
        }

        public static OpenResult fromString(String status) {
            for (OpenResult s : values()) {
                if (s.toString().equals(status))
                    return s;
            }
            return OpenResult.ERROR;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum PackageResult {
        SUCCESS("success"), INSTALL("install"), ERROR("url error");

        private final String value;

        PackageResult(String value) {
            this.value = value;
        }

        public static PackageResult fromString(String status) {
            for (PackageResult s : values()) {
                if (s.toString().equals(status))
                    return s;
            }
            return PackageResult.ERROR;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum PresenceStatus {
        /**
         * UNKNOWN carries the empty string, so fromString("") and any unmatched text both give
         * UNKNOWN.
         */
        SUCCESS("success"), ABSENT("absent"), UNKNOWN("");

        private final String value;

        PresenceStatus(String value) {
            this.value = value;
        }

        public static PresenceStatus fromString(String status) {
            for (PresenceStatus s : values()) {
                if (s.toString().equals(status))
                    return s;
            }
            return PresenceStatus.UNKNOWN;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum UninstallResult {
        /**
         * SUCCESS_UNINSTALLED is spelled "success_installed" on the wire; fromString matches the
         * text, not the constant name.
         */
        UNKNOWN(""), FAILURE("failure"), SUCCESS_UNINSTALLED("success_installed"), SUCCESS_NORMAL(
                "success");

        private final String value;

        UninstallResult(String value) {
            this.value = value;
        }

        public static UninstallResult fromString(String status) {
            for (UninstallResult s : values()) {
                if (s.toString().equals(status))
                    return s;
            }
            return UninstallResult.UNKNOWN;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum InstallStatus { // 处理 安装 状态
        SUCCESS("success"),
        SUCCESSANDSUPPORT("success_and_support"),
        ABSENT("absent"),
        INSTALLING("installing"),
        NOT_INSTALLED("not_installed"),
        ERROR("error"),
        DENIED("denied");

        private final String value;

        InstallStatus(String value) {
            this.value = value;
        }

        /**
         * The fallback is ERROR, so a literal "error" and an unknown status cannot be told apart
         * after parsing.
         */
        public static InstallStatus fromString(String status) {
            for (InstallStatus s : values()) {
                if (s.toString().equals(status)) {
                    return s;
                }
            }
            return InstallStatus.ERROR;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum LaunchMode {
        /**
         * Codes run from 0 to 3; fromCode(5) or fromCode(-1) returns NONE, the same as code 0.
         */
        NONE(0), START_ACTIVITY(1), SEND_BROADCAST(2), START_SERVICE(3);

        private final int code;

        LaunchMode(int value) {
            this.code = value;
        }

        /**
         * Returns the first declared constant whose code matches, so a duplicate code would
         * resolve to the earlier one.
         */
        public static LaunchMode fromCode(int code) {
            for (LaunchMode mode : values()) {
                if (mode.getCode() == code) {
                    return mode;
                }
            }
            return NONE;
        }

        public int getCode() {
            return code;
        }
    }
}
