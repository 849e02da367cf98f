/*
 * Wraps Firebase Remote Config in a lazily created singleton. initSdk, run on the main thread,
 * checks its inputs, stores and saves the options, configures fetch settings and defaults, sets
 * the initialized flag and starts a fetch. Until that flag is set the getters return the caller's
 * default; afterwards they return Firebase's value.
 */
package remote.config;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.example.sdk.config.model.ConfigErrors;
import com.example.sdk.config.model.ConfigOptions;
import com.example.sdk.config.util.ConfigLog;
import com.example.sdk.config.util.ConfigPrefs;
import com.torvizo.wkcast.intl.R;

/**
 * @description: 远程配置管理
 */
public class RemoteConfigManager {

    public static final int DEFAULT_INT = 0;
    public static final String DEFAULT_STRING = "";
    public static final long DEFAULT_LONG = 0L;
    public static final double DEFAULT_DOUBLE = 0D;

    private static RemoteConfigManager instance;

    private final FirebaseRemoteConfig remoteConfig;

    /**
     * Gates every typed getter; set true only in initSdk just before the first fetch, and cleared
     * when the catch block runs or when a failed check has a non-null callback.
     */
    private boolean initialized = false;

    /**
     * Set by initSdk once context and options pass the checks, even if the later setup throws;
     * null before that.
     */
    private ConfigOptions options;


    private RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Before init the caller's default is returned; after init it is ignored and Firebase's value
     * for the key is used, which for an unknown key is Firebase's own static default.
     */
    private boolean getBoolean(String key, boolean defaultBoolean) {
        if (!isInitialized()) {
            return defaultBoolean;
        }
        return remoteConfig.getBoolean(key);
    }


    private double getDouble(String key, double defaultDouble) {
        if (!isInitialized()) {
            return defaultDouble;
        }
        return remoteConfig.getDouble(key);
    }

    /**
     * The class lock is taken only while no instance exists, and the second null check keeps two
     * racing threads from each building one.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Also serves Integer defaults from getValue, so int-valued keys come back as long.
     */
    private long getLong(String key, long defaultLong) {
        if (!isInitialized()) {
            return defaultLong;
        }
        return remoteConfig.getLong(key);
    }

    /**
     * Writes interval, timeout and default resource ID under fixed keys; called before the
     * Firebase setup, so they are saved even if that setup then throws.
     */
    private void saveOptions(Context context, ConfigOptions options) {
        ConfigPrefs.put(context, "SP_KEY_SDK_MINIMUM_INTERVAL", options.getMinimumInterval());
        ConfigPrefs.put(context, "SP_KEY_SDK_FETCH_TIMEOUT", options.getFetchTimeout());
        ConfigPrefs.put(context, "SP_KEY_SDK_CONFIG_DEFAULT", options.getConfigDefault());
    }

    private String getString(String key, String defaultString) {
        if (!isInitialized()) {
            return defaultString;
        }
        return remoteConfig.getString(key);
    }

    /**
     * 拉取远程配置
     *
     * @param activity activity
     */
    public void fetch(Activity activity) {
        // Fire-and-forget fetch: both callbacks are empty, so results only show in the log.
        fetchWithCallback(activity, new FetchCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }

    /**
     * 拉取远程，带结果回调
     *
     * @param activity activity
     */
    public void fetchWithCallback(Activity activity, FetchCallback fetchCallback) {
        // The listener is bound to the activity, so the Task removes it when the activity stops
        // and a result arriving after that reaches no callback.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) {
                ConfigLog.info("Fetch and activate succeeded with updated: " + (
                        task.getResult() != null ? task.getResult() : false
                ));
                if (fetchCallback != null) {
                    fetchCallback.onSuccess();
                }
            } else {
                ConfigLog.info("Fetch and activate failed");
                if (fetchCallback != null) {
                    // Every failure is reported as FETCH_ERROR with its message; the task's
                    // exception is not passed on.
                    int code = ConfigErrors.FETCH_ERROR;
                    fetchCallback.onFailure(code, ConfigErrors.getMessage(code));
                }
            }
        });
    }

    /**
     * 获取远程配置的值
     *
     * @param key     对应后台的key
     * @param defaultValue 默认值，支持 String、Integer、Long、Boolean、Double 类型
     * @return 配置没初始化时返回默认值，Integer 按 Long 返回. 目前不支持复杂类型解析
     */
    public Object getValue(String key, Object defaultValue) {
        // A null defaultValue throws NullPointerException here. The branch is picked by simple class
        // name, so Float or any other type reaches the default branch and throws.
        final String sn = defaultValue.getClass().getSimpleName();
        ConfigLog.info(key + " sn :  " + sn);
        switch (sn) {
            case "Boolean":
                return getBoolean(key, (boolean) defaultValue);
            case "Long":
                return getLong(key, (long) defaultValue);
            case "Double":
                return getDouble(key, (double) defaultValue);
            case "Integer":
                // Example: getValue("k", 5) matches "Integer", widens 5 to long and returns Long 5
                // before init, or Firebase's long for "k" after.
                return getLong(key, (int) defaultValue);
            case "String":
                return getString(key, (String) defaultValue);
            default:
                throw new RuntimeException("current remote config type " +
                        "\"" + sn + "\"" +
                        " is not implemented yet.");
        }
    }

    public ConfigOptions getOptions() {
        return options;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Activity context) {
        initWithOptions(context, null);
    }

    public void initWithOptions(Activity context, ConfigOptions options) {
        initSdk(context, options, new InitCallback() {
            @Override
            public void onSuccess() {
                ConfigLog.info("GPConfig sdk init onSuccess().");
            }

            @Override
            public void onFailure(int code, String error) {
                ConfigLog.info("GPConfig sdk init onFailure().");
            }
        });
    }

    /**
     * Each failed check reports INIT_ERROR through the callback and returns. The context must be
     * an Activity because the fetch step casts it; otherwise the cast throws and the catch reports
     * failure.
     */
    public void initSdk(Context context, ConfigOptions options, InitCallback initCallback) {
        // 判断线程
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (initCallback != null) {
                int errorCode = ConfigErrors.INIT_ERROR;
                initCallback.onFailure(
                        errorCode,
                        ConfigErrors.getMessage(errorCode)
                );
                initialized = false;
            }
            ConfigLog.info("Wrong Thread ! Please exec Config#init() in main thread.");
            return;
        }
        if (context == null) {
            if (initCallback != null) {
                int errorCode = ConfigErrors.INIT_ERROR;
                initCallback.onFailure(
                        errorCode,
                        ConfigErrors.getMessage(errorCode)
                );
                initialized = false;
            }
            ConfigLog.error("Context is null,please check.");
            return;
        }
        if (options == null) {
            if (initCallback != null) {
                int errorCode = ConfigErrors.INIT_ERROR;
                initCallback.onFailure(
                        errorCode,
                        ConfigErrors.getMessage(errorCode)
                );
                initialized = false;
            }
            ConfigLog.error("options is null,please check.");
            return;
        }
        Context applicationContext = context.getApplicationContext();
        this.options = options;
        ConfigLog.setEnabled(options.isDebug());
        saveOptions(applicationContext, options);
        try {
            ConfigLog.info("init GPConfig sdk ...");
            long fetchTimeout = options.getFetchTimeout();
            long minimumInterval = options.getMinimumInterval();
            int defaultResource = options.getConfigDefault();
            // A resource ID of 0 selects the bundled remote_config_defaults XML; any other value
            // is used as given.
            defaultResource = (defaultResource == 0) ? R.xml.remote_config_defaults : defaultResource;
            // 设置remote config
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(minimumInterval)
                    .setFetchTimeoutInSeconds(fetchTimeout)
                    .build();
            // 设置配置
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(defaultResource);
            // Set before the fetch, so getters read Firebase values from here on without waiting
            // for it; onSuccess below means setup ran, not that a fetch completed.
            initialized = true;
            // 拉取配置
            fetch((Activity) context);
            if (initCallback != null) {
                initCallback.onSuccess();
            }
        } catch (Exception e) {
            // Any setup exception clears the flag again, though the options stay stored and saved.
            initialized = false;
            ConfigLog.error("sdk init error : " + e.getLocalizedMessage());
            if (initCallback != null) {
                int errorCode = ConfigErrors.INIT_ERROR;
                initCallback.onFailure(
                        errorCode,
                        ConfigErrors.getMessage(errorCode)
                );
            }
        }
    }

    /**
     * Receives the outcome of fetchWithCallback on completion; onFailure always carries
     * FETCH_ERROR and its message.
     */
    public interface FetchCallback {
        /**
         * 拉取回调
         */
        void onSuccess();

        void onFailure(int code, String error);
    }

    /**
     * 初始化配置结果回调
     */
    public interface InitCallback {

        /**
         * Called synchronously by initSdk once setup finishes; onFailure always gets INIT_ERROR
         * and its message.
         */
        void onSuccess();

        void onFailure(int code, String error);
    }

}
