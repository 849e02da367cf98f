/*
 * Starts Google Play in-app purchases and opens the app's Play Store page. The payment entry
 * points check Play services, throttle repeated attempts, and register a query listener and a
 * purchase listener on the shared GooglePlayChecker. They then query the single product and
 * initialize the checker. When the product details arrive, the purchase flow is launched. Each
 * purchase result goes through a, which logs it, stores the VIP flag on success and forwards the
 * code to the caller's PaymentCallback. The singleton keeps only the time of the last accepted
 * attempt.
 */
package com.mopub;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.torvizo.wkcast.ad.ads.AdManager;
import com.torvizo.wkcast.pay.PaymentCallback;
import com.torvizo.wkcast.billing.GooglePlayChecker;
import com.torvizo.wkcast.g.util.Logger;
import com.torvizo.wkcast.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The shared instance comes from getInstance. The throttle timestamp a_4 is per-instance state, so
 * attempts are only spaced out when they go through that one instance.
 */
public class MoPubHelper {

    /**
     * goMarket opens this package id instead of the app's own package when donate is true.
     */
    private static final String d = "com.example.castapp.intl.donate";
    // Minimum time between two payment attempts
    private static final long b_4 = 2000;
    // Time of the last accepted payment attempt
    private long a_4;
    private static MoPubHelper c;

    /**
     * Maps a billing result code to a log line and a callback. Every branch except 4387 forwards
     * code and msg to the callback, always with a null third argument.
     */
    private void a(final String productId, final Activity activity, final PaymentCallback callback, final int code, String msg, Object bill) {
        switch (code) {
            case 1:
                Logger.logInfoTagged("PAY_STATUS", "IAB_PURCHASE_USER_CANCEL");
                if (callback != null) {
                    callback.onPaymentResult(code, msg, null);
                }
                break;
            case 6:
                Logger.logInfoTagged("PAY_STATUS", "IAB_PURCHASE_ERROR");
                if (callback != null) {
                    callback.onPaymentResult(code, msg, null);
                }
                break;
            // Only a non-null Purchase marks the user as VIP and notifies the callback, so code 0
            // with a null bill produces no callback at all.
            case 0: {
                Purchase purchase = (Purchase) bill;
                if (purchase != null) {
                    Logger.logInfoTagged("PAY_STATUS", "pay 支付成功，商品 ID: " + productId
                            + ",订单 Token：" + purchase.getPurchaseToken());
                    d(activity);
                    if (callback != null) {
                        callback.onPaymentResult(code, msg, null);
                    }
                }
                break;
            }
            case 7:
                Logger.logInfoTagged("PAY_STATUS", "IAB_PURCHASE_ALREADY_PAYED");
                if (callback != null) {
                    callback.onPaymentResult(code, msg, null);
                }
                break;
            case 4388:
                Logger.logInfoTagged("PAY_STATUS", "IAB_PURCHASE_CONSUMED_FINISHED");
                if (callback != null) {
                    callback.onPaymentResult(code, msg, null);
                }
                break;
            // No callback is made here, so the caller is not told about this step.
            case 4387:
                Logger.logInfoTagged("PAY_STATUS", "BILLING_VERIFY_ORDER");
                break;
            default:
                Logger.logInfoTagged("PAY_STATUS", "IAB_PURCHASE_ERROR UNHANDLED with code :" + code + " , " + msg);
                if (callback != null) {
                    callback.onPaymentResult(code, msg, null);
                }
                break;
        }
    }

    /**
     * Opens the Play Store listing for productId and falls back to the web listing when no Play
     * Store activity resolves the market URI.
     */
    private static void c(Activity activity, String productId) {
        String url = "market://details?id=" + productId;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean isHandled = false;
        // Only an activity from the com.android.vending package is accepted. The intent is pinned
        // to that component so another app that handles market URIs cannot take it.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.applicationInfo.packageName;
            if (packageName.equals("com.android.vending")) {
                ActivityInfo actInfo = info.activityInfo;
                ComponentName name = new ComponentName(actInfo.applicationInfo.packageName,
                        actInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.
                        addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(name);
                activity.startActivity(intent);
                isHandled = true;
                break;
            }
        }
        // 没有 PlayStore, 跳转浏览器
        if (!isHandled) {
            String url2 = String.format("https://play.google.com/store/apps/details?id=%s",
                    productId);
            Uri uri = Uri.parse(url2);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Any launch failure, such as no browser being installed, is swallowed, so the call
            // does nothing visible.
            try {
                activity.startActivity(i);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Stores IS_VIP=true in preferences. A null activity skips the write without error.
     */
    private void d(Activity activity) {
        if (activity != null) {
            PreferenceStore.put(activity, "IS_VIP", true);
        }
    }

    /**
     * Creates the instance lazily. The second null check inside the lock keeps two racing threads
     * from each creating one.
     */
    public static MoPubHelper getInstance() {
        if (c == null) {
            synchronized (MoPubHelper.class) {
                if (c == null) {
                    c = new MoPubHelper();
                }
            }
        }
        return c;
    }


    public static void goMarket(Activity activity, boolean donate) {
        if (activity == null) return;
        String packageName = activity.getPackageName();
        String productId = donate ? d : packageName;
        c(activity, productId);
    }

    /**
     * 检查google play icon是否展示
     */
    public boolean checkGooglePayVisible(Activity activity) {
        if (activity == null) {
            return false;
        }
        // The icon is hidden whenever ads are hidden, even if Play services are available.
        if (AdManager.shouldHideAds(activity)) {
            return false;
        }
        return isSupportGooglePay(activity);
    }

    public boolean isSupportGooglePay(Context context) {
        if (context == null) {
            return false;
        }
        // Any result other than SUCCESS, including a state that asks for an update, counts as
        // unsupported.
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            return true;
        }

        return false;
    }

    public void payment(Activity activity, PaymentCallback callback) {
        boolean supportGooglePay = isSupportGooglePay(activity);
        if (!supportGooglePay) {
            Logger.logInfoTagged("PAY_STATUS", "谷歌支付服务不可用.");
            // The toast is guarded so that a failure to show it cannot escape payment.
            try {
                Toast.makeText(activity, "Google service unavailable on this device.", Toast.LENGTH_SHORT).show();
            } catch (Exception ignore) {
            }
            return;
        }

        // Always buys the fixed product qc_ad_free_plan. The throttle and the purchase flow happen
        // in the three-argument overload.
        payment(activity, "qc_ad_free_plan", callback);
    }

    public void payment(final Activity activity, final String productId, final PaymentCallback callback) {
        Logger.logInfoTagged("PAY_STATUS", "准备开始 谷歌 支付，商品 ID ：" + productId);
        long currentTimeMillis = System.currentTimeMillis();
        // On the first call, a_4 is set to now, so the interval is 0, which is not > 0, and the
        // call goes ahead. For example, an attempt at 10000 ms is accepted. A second one at 11500
        // has an interval of 1500, which is below 2000, so it is dropped without a callback and
        // a_4 stays at 10000. A third one at 12500 has an interval of 2500 and is accepted, which
        // moves a_4 to 12500.
        if (a_4 == 0) {
            a_4 = currentTimeMillis;
        }
        long interval = currentTimeMillis - a_4;
        // A negative interval, when the clock moves back, is not blocked and resets a_4.
        if (interval > 0 && interval < b_4) {
            Logger.logInfoTagged("PAY_STATUS", "两次支付间隔时间太短，被拦截。商品 ID：" + productId);
            return;
        } else {
            a_4 = currentTimeMillis;
        }

        String pro = "inapp";

        // When no checker is available, the method returns without calling the callback.
        final GooglePlayChecker payHelper = GooglePlayChecker.INSTANCE.get();
        if (payHelper == null) {
            return;
        }
        final List<String> proIds = new ArrayList<>();
        proIds.add(productId);
        // Setting the listeners replaces whatever an earlier payment call registered on the same
        // checker.
        payHelper.setQueryListener(new GooglePlayChecker.QueryCallback() {

            @Override
            public void onFailure(int code, @NotNull String msg) {
                Logger.logInfoTagged("PAY_STATUS", "谷歌服务正在运行，查询商品列表失败");
                if (callback != null) {
                    callback.onPaymentResult(code, msg, null);
                }
            }

            @Override
            public void onSuccess(@NotNull HashMap<String, SkuDetails> skuDetailsMaps) {

                Logger.logInfoTagged("PAY_STATUS", "谷歌服务正在运行，查询商品列表成功");

                // The purchase flow starts only when the details map contains this exact
                // productId. Otherwise nothing else happens and no callback is made.
                SkuDetails skuDetails = skuDetailsMaps.get(productId);
                if (skuDetails != null) {
                    payHelper.launchPurchaseFlow(activity, skuDetails);
                }

            }
        });
        // The lambda captures this call's productId, activity and callback, so results are
        // reported against the most recent payment request.
        payHelper.setPurchaseListener((code, msg, o) -> a(productId, activity, callback, code, msg, o));
        // The listeners are in place before the client connects, so a failure to connect is heard.
        payHelper.queryInventory(proIds, pro);
        // Initialization uses the Application context, so the billing client is not tied to the
        // activity's lifetime.
        payHelper.initialize(activity.getApplication(), pro);
    }
}
