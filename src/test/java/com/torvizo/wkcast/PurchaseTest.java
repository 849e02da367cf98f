/*
 * Robolectric tests for the ad-free purchase flow when Play services are missing or a purchase
 * cannot be verified. They also cover the sponsored APK download queue, which downloads one file
 * at a time and opens the system installer, and the signature check that closes the app. Each test
 * gets a fresh activity and result list, and results collects the codes the purchase callbacks
 * report. Nothing here may ever set the ad-free flag.
 */
package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mopub.MoPubHelper;
import com.torvizo.wkcast.ad.ApkInstallManager;
import com.torvizo.wkcast.ad.SignatureChecker;
import com.torvizo.wkcast.billing.GooglePlayChecker;
import com.torvizo.wkcast.billing.PurchaseVerifier;
import com.torvizo.wkcast.dialog.ConfirmDialog;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The ad-free purchase, the sponsored APK install and the signature check. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * JUnit creates a new test instance for every test, so each test starts with its own activity
     * and an empty result list.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    private final List<String> results = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean isVip() {
        return (Boolean) PreferenceStore.get(activity, "IS_VIP", false);
    }

    @Test
    public void paymentWithoutPlayReportsFailureAndStaysUnpaid() {
        // Without Play services the payment shows a toast right away. With a product id the
        // callback fires exactly once, after an idle, with a non-zero code.
        MoPubHelper.getInstance().payment(activity, (code, msg, extra) -> results.add("result " + code));
        assertEquals("Google service unavailable on this device.", ShadowToast.getTextOfLatestToast());

        MoPubHelper.getInstance().payment(activity, "qc_ad_free_plan", (code, msg, extra) -> results.add("result " + code));
        idle();
        assertEquals(1, results.size());
        assertNotEquals("result 0", results.get(0));
        assertFalse(isVip());
    }

    @Test
    public void aPurchaseThatCannotBeVerifiedIsRefused() throws Exception {
        // The signature does not verify, so isPurchaseValid refuses the purchase. An order id
        // without the Play Store form is also rejected.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1234-5678\",\"productId\":\"qc_ad_free_plan\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl");
        assertFalse(PurchaseVerifier.INSTANCE.isPurchaseValid(purchase));
        assertFalse(PurchaseVerifier.INSTANCE.isPlayStoreOrderId("{\"orderId\":\"1234\"}"));

        GooglePlayChecker checker = GooglePlayChecker.INSTANCE.get();
        checker.setPurchaseListener((code, msg, o) -> results.add("result " + code));
        // An OK update whose purchase fails verification reports VERIFY_ORDER_FAILED. A user
        // cancel reports Play Billing's USER_CANCELED code, 1.
        checker.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(purchase));
        checker.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(),
                null);
        assertEquals(List.of("result " + GooglePlayChecker.VERIFY_ORDER_FAILED, "result 1"), results);
        assertFalse(isVip());
    }

    @Test
    public void apkDownloadsOneAtATimeThenOpensTheInstaller() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("not really an apk"));
        ApkInstallManager manager = ApkInstallManager.getInstance(activity.getApplicationContext());
        String url = server.url("/app.apk").toString();
        // An empty URL is refused, a first submit is queued, and resubmitting the same URL while
        // it is pending reports it as already queued.
        assertEquals("error", manager.submit("", "App", 1));
        assertEquals("enqueued", manager.submit(url, "App", 1));
        assertEquals("inqueue", manager.submit(url, "App", 1));
        // storage runs low (10 MB) before the next one starts
        ShadowStatFs.registerStats(activity.getApplicationContext().getCacheDir(), 10240, 2560, 2560);
        assertEquals("enqueued", manager.submit(server.url("/other.apk").toString(), "Other", 2));
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("App", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        Intent installer = null;
        // Waits up to 250 rounds of 20 ms for the installer intent that follows the finished
        // download.
        for (int i = 0; i < 250 && installer == null; i++) {
            Thread.sleep(20);
            idle();
            installer = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        server.shutdown();
        assertEquals("android.intent.action.INSTALL_PACKAGE", installer.getAction());
        // The APK is handed to the installer through the app's file provider, under the /wkapk/
        // path.
        assertEquals("com.torvizo.wkcast.intl.fileprovider", installer.getData().getAuthority());
        assertTrue(installer.getData().getPath().startsWith("/wkapk/"));
        String full = activity.getString(R.string.adb_install_server_full_memory);
        for (int i = 0; i < 250 && !full.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(full, ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());
        // Once the first download has finished, the same URL can be queued again.
        assertEquals("enqueued", manager.submit(url, "App", 1));
    }

    @Test
    public void anUnknownSignatureClosesTheApp() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The package's signature is replaced with an unknown one. The check must then show the
        // ConfirmDialog tagged check_sign, whose cancel button finishes the activity.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        SignatureChecker.checkSignature(activity);
        idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("check_sign");
        assertTrue(dialog instanceof ConfirmDialog);
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
