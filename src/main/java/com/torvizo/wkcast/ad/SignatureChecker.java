/*
 * Checks the app's own signing certificate by hashing it with MD5 into lowercase hex and comparing
 * the result against a fixed list. checkSignature gets the hash through getSignatureHash, which
 * reads the signatures via getSignatures and hashes the first one with computeHash. When the hash
 * is not in the list, a confirm dialog is shown; both buttons finish the activity, and confirming
 * first opens the store page of DONATE_PACKAGE.
 */
package com.torvizo.wkcast.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.torvizo.wkcast.dialog.ConfirmDialog;
import com.torvizo.wkcast.intl.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SignatureChecker {

    public static final String DONATE_PACKAGE = "com.example.cast.donate";
    private static final String HASH_ALGORITHM = "MD5";
    private static final String FLAVOR = "pro";
    /**
     * Entries must be 32 lowercase hex characters, the exact form computeHash produces, for the
     * list lookup to match.
     */
    private static final String[] VALID_SIGNATURE_HASHES = new String[] { "3655c652adcf27d2ff6456227a1f43ba", "bd11fbad8dbe392c6c9121149e54647f" };

    public static void checkSignature(final FragmentActivity activity) {
        String signString = getSignatureHash(activity, activity.getPackageName(), HASH_ALGORITHM);
        String debugMsg = "signString :" + signString;
        // A null hash, returned when there is no signature, is not in the list, so the dialog is
        // shown in that case too.
        if (!Arrays.asList(VALID_SIGNATURE_HASHES).contains(signString)) {
            ConfirmDialog.newInstance(
                    activity.getString(R.string.check_sign_title),
                    activity.getString(R.string.check_sign_msg),
                    activity.getString(R.string.check_sign_yes),
                    activity.getString(R.string.check_sign_no)
            ).setCallback(new ConfirmDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    openDonatePage(activity);
                    // Finishing after the store intent is sent means the user cannot continue in
                    // this activity whichever button is pressed.
                    activity.finish();
                }

                @Override
                public void onCancel() {
                    activity.finish();
                }
            }).show(activity.getSupportFragmentManager(), "check_sign");
        }
    }

    private static String computeHash(Signature sig, String algorithm) {
        byte[] signature = sig.toByteArray();
        // Returned if MD5 is unavailable; it never matches a listed hash, so the dialog would
        // show.
        String hexString = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            if (md != null) {
                // generate MessageDigest and convert to String
                byte[] digest = md.digest(signature);
                StringBuilder signatureHexStringBuilder = new StringBuilder();
                for (byte aByte : digest) {
                    // Adding 0x100 keeps a leading zero: byte 10 gives 0x10A, "10a", then "0a";
                    // byte -1 masks to 0xFF, gives 0x1FF, "1ff", then "ff".
                    signatureHexStringBuilder.append(Integer.toHexString(0x0100 + (aByte & 0x00FF)).substring(1, 3));
                }
                hexString = signatureHexStringBuilder.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    @SuppressLint("PackageManagerGetSignatures")
    private static Signature[] getSignatures(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES fills PackageInfo.signatures with the package's signing certificates,
            // which are the bytes computeHash hashes.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getSignatureHash(Context context, String packageName, String algorithm) {
        Signature[] sigs = getSignatures(context, packageName);
        // Returns on the first element, and only for "MD5"; any other algorithm, or an empty
        // array, yields null.
        for (Signature sig : sigs) {
            // only the first signature is hashed
            if ("MD5".equals(algorithm)) {
                return computeHash(sig, "MD5");
            }
        }
        return null;
    }

    public static void openDonatePage(Context context) {
        String packageName = DONATE_PACKAGE;
        // The market scheme is opened by an installed store app; with none, startActivity throws
        // and the error is ignored.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e) {
        }
    }

    public static void openDonatePageFallback(Context context) {
        String packageName = DONATE_PACKAGE;
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e2) {
        }
    }
}
