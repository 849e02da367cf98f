/*
 * Holds ad settings assembled through the nested Builder, whose setters store values and return
 * the builder for chaining; build() copies them once into a new AdOptions through the private
 * constructor. Test device IDs are kept in IdList, a linked list that converts them to and from
 * one comma-separated string, so they can be held as a single text value.
 */
package ads.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdOptions {

    public static final int MODE_ALTERNATE = 1;

    public static final String TEST_APP_OPEN_AD_UNIT = "ca-app-pub-3940256099942544/3419835294";
    public static final String TEST_BANNER_AD_UNIT = "ca-app-pub-3940256099942544/6300978111";
    public static final String TEST_INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";
    public static final String TEST_INTERSTITIAL_VIDEO_AD_UNIT = "ca-app-pub-3940256099942544/8691691433";
    public static final String TEST_REWARDED_AD_UNIT = "ca-app-pub-3940256099942544/5224354917";
    public static final String TEST_REWARDED_INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/5354046379";
    public static final String TEST_NATIVE_AD_UNIT = "ca-app-pub-3940256099942544/2247696110";
    public static final String TEST_NATIVE_VIDEO_AD_UNIT = "ca-app-pub-3940256099942544/1044960115";
    public static final int MODE_DEFAULT = 0;
    public static final int POSITION_START = 0;
    public static final int POSITION_END = 1;
    public static final int NO_VALUE = -1;

    /**
     * preferences KEY 配置
     */
    public static final String TEST_DEVICE_PREF_KEY = "SP_KEY_TEST_DEVICE";
    public static final String APP_ID_PREF_KEY = "SP_KEY_SDK_APP_ID";
    public static final String APP_KEY_PREF_KEY = "SP_KEY_SDK_APP_KEY";

    private final boolean autoRefresh;
    private final int loadCount;
    @Deprecated
    private final String appId;
    @Deprecated
    private final String appKey;
    private final int pageSize;
    private final IdList testDevices;
    private final boolean testEnabled;

    /**
     * Copies every builder field; the test device list is shared by reference, but each builder
     * setter installs a fresh list, so later builder calls do not change an object already built.
     */
    private AdOptions(Builder builder) {
        testEnabled = builder.testEnabled;
        loadCount = builder.loadCount;
        appId = builder.appId;
        appKey = builder.appKey;
        pageSize = builder.pageSize;
        testDevices = builder.testDevices;
        autoRefresh = builder.autoRefresh;
    }

    /**
     * Values of zero or below are reported as 1, so callers always get a positive page size; e.g.
     * 0 or -3 give 1, while 5 gives 5.
     */
    public int getPageSize() {
        return pageSize <= 0 ? 1 : pageSize;
    }

    public int getLoadCount() {
        return loadCount;
    }

    @Deprecated
    public String getAppId() {
        return appId;
    }


    @Deprecated
    public String getAppKey() {
        return appKey;
    }

    /**
     * An empty list is swapped for a new ArrayList; a non-empty list is returned as the stored
     * object itself, and null comes back when no test devices were ever set.
     */
    public List<String> getTestDevices() {
        if (testDevices != null && testDevices.isEmpty()) {
            return new ArrayList<>();
        }
        return testDevices;
    }

    /**
     * Null and empty both give an empty string; otherwise the IDs are joined by IdList.toString,
     * e.g. [a, b] gives "a,b".
     */
    public String getTestDevicesString() {
        if (testDevices != null && !testDevices.isEmpty()) {
            return testDevices.toString();
        }
        return "";
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }


    public boolean isTestEnabled() {
        return testEnabled;
    }

    /**
     * Builder for the {@link AdOptions} object
     */
    public static class Builder {


        /**
         * Test mode is off unless setTestEnabled is called; the other fields keep Java defaults of
         * false, 0 and null.
         */
        private boolean testEnabled = false;
        private boolean autoRefresh;
        private int loadCount;
        @Deprecated
        private String appId;
        @Deprecated
        private String appKey;
        private int pageSize;
        private IdList testDevices;


        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setLoadCount(int loadCount) {
            this.loadCount = loadCount;
            return this;
        }

        public AdOptions build() {
            return new AdOptions(this);
        }

        /**
         * Only testEnabled and loadCount are taken from the given options; every other builder
         * field keeps its current value.
         */
        public Builder copyFrom(AdOptions options) {
            testEnabled = options.testEnabled;
            loadCount = options.loadCount;
            return this;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public Builder setTestEnabled(boolean testEnabled) {
            this.testEnabled = testEnabled;
            return this;
        }

        @Deprecated
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppIdAndKey(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Each test-device setter replaces any earlier list rather than adding to it; this one
         * leaves a one-element list.
         */
        public Builder setTestDevice(String deviceId) {
            IdList list = new IdList();
            list.add(deviceId);
            this.testDevices = list;
            return this;
        }

        /**
         * A null list throws NullPointerException from addAll; the given list is copied, so later
         * changes to it are not seen here.
         */
        public Builder setTestDevices(List<String> testDevices) {
            IdList list = new IdList();
            list.addAll(testDevices);
            this.testDevices = list;
            return this;
        }

        public Builder setTestDevicesArray(String... testDevices) {
            IdList list = new IdList();
            list.addAll(Arrays.asList(testDevices));
            this.testDevices = list;
            return this;
        }


    }

    public static class IdList extends LinkedList<String> {

        public static final String SEPARATOR = ",";

        /**
         * Splits on commas and drops empty pieces; null or empty input gives an empty list, e.g.
         * "a,,b," gives [a, b].
         */
        public static IdList parse(String ids) {
            IdList list = new IdList();
            if (!TextUtils.isEmpty(ids)) {
                for (String id : ids.split(SEPARATOR)) {
                    if (!TextUtils.isEmpty(id)) {
                        list.add(id);
                    }
                }
            }
            return list;
        }

        @NonNull
        @Override
        public String toString() {
            // Appends a comma after every ID and then trims the last character, so [a, b] becomes
            // "a,b" and an empty list stays "".
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                sb.append(SEPARATOR);
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        }

    }

}
