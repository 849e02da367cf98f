/*
 * setProxy and clearProxy choose a strategy by API level. Up to ICE_CREAM_SANDWICH_MR1 they
 * reflect on the WebView directly; up to JELLY_BEAN_MR2 they first convert it with
 * WebViewClassic.fromWebView; above that they edit JVM system properties. Both reflective paths
 * walk the same chain: WebView core, then browser frame, then Java bridge. They pass updateProxy
 * either a new ProxyProperties(host, port, bypass list) or null to clear it. The system-property
 * path only notifies anyone when the caller passes a receiver whose class name contains
 * ProxyChangeListener. Reflection failures are logged and returned as false.
 */
package com.torvizo.wkcast.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Sets or clears the HTTP proxy of a WebView: through the hidden WebView internals
 * on older API levels, through system properties and the ProxyChangeListener receiver on newer ones.
 */
public class ProxyUtils {

	private static final String logTag = "jdoe";
	/**
	 * Comma-separated hosts passed as the exclusion list of ProxyProperties on the reflective
	 * paths; the system-property path uses its own pipe-separated list.
	 */
	private static String proxyBypassHosts = "localhost,127.0.0.1";

	/**
	 * Lifts access checks only for the read, then restores the previous accessible flag, so the
	 * Field object is left as it was found.
	 */
	private static Object getFieldValue(final Field field, final Object obj) throws IllegalArgumentException, IllegalAccessException {
		final boolean accessible = field.isAccessible();
		field.setAccessible(true);
		final Object value = field.get(obj);
		field.setAccessible(accessible);
		return value;
	}



	/**
	 * On the oldest path, the WebView itself holds mWebViewCore, so the field chain starts from
	 * webview. Passing null to updateProxy removes the proxy, and any missing class, field or
	 * method lands in the catch and yields false.
	 */
	private static boolean clearProxyLegacy(final WebView webview) {
		try {
			final Class<?> jWebCoreJavaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
			final Method updateProxyInstanceMethod = jWebCoreJavaBridgeClass.getDeclaredMethod("updateProxy", Class.forName("android.net.ProxyProperties"));
			final Class<?> webViewClassicClass = Class.forName("android.webkit.WebView");
			final Field mWebViewCoreField = webViewClassicClass.getDeclaredField("mWebViewCore");
			final Object mWebViewCoreInstance = getFieldValue(mWebViewCoreField, webview);

			final Class<?> webViewCoreClass = Class.forName("android.webkit.WebViewCore");
			final Field mBrowserFrameField = webViewCoreClass.getDeclaredField("mBrowserFrame");
			final Object mBrowserFrameInstance = getFieldValue(mBrowserFrameField, mWebViewCoreInstance);
			final Class<?> browserFrameClass = Class.forName("android.webkit.BrowserFrame");
			final Field sJavaBridgeField = browserFrameClass.getDeclaredField("sJavaBridge");
			final Object sJavaBridgeInstance = getFieldValue(sJavaBridgeField, mBrowserFrameInstance);

			final Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
			final Class proxyPropertiesParamsClass[] = {String.class, int.class, String.class};
			final Constructor<?> proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(proxyPropertiesParamsClass);

			// The null is wrapped in an Object array so invoke treats it as one null argument
			// rather than as a null argument array.
			updateProxyInstanceMethod.invoke(sJavaBridgeInstance, new Object[]{null});
			return true;
		} catch (final Exception e) {
			Log.e(logTag, "failed to set HTTP proxy: " + e);
			return false;
		}
	}

	/**
	 * Removes the four proxy system properties that setProxyModern sets, then asks the
	 * ProxyChangeListener receiver to re-read them. The result reflects only whether that receiver
	 * was notified.
	 */
	@SuppressLint("NewApi")
	private static boolean clearProxyModern(final WebView webview, final BroadcastReceiver receiver) {
		final Context appContext = webview.getContext().getApplicationContext();

		System.getProperties().remove("http.proxyHost");
		System.getProperties().remove("http.proxyPort");
		System.getProperties().remove("http.nonProxyHosts");
		System.getProperties().remove("https.nonProxyHosts");

		return notifyProxyChangeListener(appContext, receiver);
	}

	/**
	 * Unlike the legacy path, mWebViewCore lives on the WebViewClassic object returned by
	 * fromWebView(webview), so the field chain starts from that object.
	 */
	private static boolean clearProxyApi16(final WebView webview) {
		try {
			final Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
			final Class<?> webViewClass = Class.forName("android.webkit.WebView");
			final Method fromWebViewMethod = webViewClassicClass.getDeclaredMethod("fromWebView", webViewClass);
			// A null target is passed to invoke because fromWebView is looked up as a static
			// method.
			final Object webViewClassicInstance = fromWebViewMethod.invoke(null, webview);

			final Field mWebViewCoreField = webViewClassicClass.getDeclaredField("mWebViewCore");
			final Object mWebViewCoreInstance = getFieldValue(mWebViewCoreField, webViewClassicInstance);

			final Class<?> webViewCoreClass = Class.forName("android.webkit.WebViewCore");
			final Field mBrowserFrameField = webViewCoreClass.getDeclaredField("mBrowserFrame");
			final Object mBrowserFrameInstance = getFieldValue(mBrowserFrameField, mWebViewCoreInstance);
			final Class<?> browserFrameClass = Class.forName("android.webkit.BrowserFrame");
			final Field sJavaBridgeField = browserFrameClass.getDeclaredField("sJavaBridge");
			final Object sJavaBridgeInstance = getFieldValue(sJavaBridgeField, mBrowserFrameInstance);

			final Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
			final Class proxyPropertiesParamsClass[] = {String.class, int.class, String.class};
			final Constructor<?> proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(proxyPropertiesParamsClass);

			final Class<?> jWebCoreJavaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
			final Method updateProxyInstanceMethod = jWebCoreJavaBridgeClass.getDeclaredMethod("updateProxy", proxyPropertiesClass);
			updateProxyInstanceMethod.invoke(sJavaBridgeInstance, new Object[]{null});
			return true;
		} catch (final Exception e) {
			Log.e(logTag, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Dispatches by SDK_INT with the same thresholds as setProxy: API 15 or lower takes the legacy
	 * path, API 16 to 18 the WebViewClassic path, and API 19 or later the system-property path.
	 * The receiver is used only on that last path.
	 */
	public static boolean clearProxy(final WebView webview, final BroadcastReceiver receiver) {
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			return clearProxyLegacy(webview);
		} else if (apiLevel <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return clearProxyApi16(webview);
		} else {
			return clearProxyModern(webview, receiver);
		}
	}

	/**
	 * Builds ProxyProperties(host, port, proxyBypassHosts) through its three-argument constructor
	 * and hands it to the bridge's updateProxy. For example, port 8080 routes requests through the
	 * given host, except those for localhost and 127.0.0.1.
	 */
	private static boolean setProxyLegacy(final WebView webview, final String host, final int port) {

		try {
			final Class<?> jWebCoreJavaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
			final Method updateProxyInstanceMethod = jWebCoreJavaBridgeClass.getDeclaredMethod("updateProxy", Class.forName("android.net.ProxyProperties"));
			final Class<?> webViewClassicClass = Class.forName("android.webkit.WebView");
			final Field mWebViewCoreField = webViewClassicClass.getDeclaredField("mWebViewCore");
			final Object mWebViewCoreInstance = getFieldValue(mWebViewCoreField, webview);

			final Class<?> webViewCoreClass = Class.forName("android.webkit.WebViewCore");
			final Field mBrowserFrameField = webViewCoreClass.getDeclaredField("mBrowserFrame");
			final Object mBrowserFrameInstance = getFieldValue(mBrowserFrameField, mWebViewCoreInstance);
			final Class<?> browserFrameClass = Class.forName("android.webkit.BrowserFrame");
			final Field sJavaBridgeField = browserFrameClass.getDeclaredField("sJavaBridge");
			final Object sJavaBridgeInstance = getFieldValue(sJavaBridgeField, mBrowserFrameInstance);

			final Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
			final Class proxyPropertiesParamsClass[] = {String.class, int.class, String.class};
			final Constructor<?> proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(proxyPropertiesParamsClass);

			final Object proxyPropertiesInstance = proxyPropertiesConstructor.newInstance(host, port, proxyBypassHosts);
			updateProxyInstanceMethod.invoke(sJavaBridgeInstance, proxyPropertiesInstance);
			return true;
		} catch (final Exception e) {
			Log.e(logTag, "failed to set HTTP proxy: " + e);
			return false;
		}
	}

	/**
	 * These are process-wide JVM properties, not per-WebView settings; the webview argument only
	 * supplies the application context.
	 */
	@SuppressLint("NewApi")
	private static boolean setProxyModern(final WebView webview, final String host, final int port, final BroadcastReceiver receiver) {
		final Context appContext = webview.getContext().getApplicationContext();

		System.setProperty("http.proxyHost", host);
		// port + "" converts the int to the string form that system properties hold; for example,
		// 8080 becomes "8080".
		System.setProperty("http.proxyPort", port + "");
		// http.nonProxyHosts separates hosts with |, unlike the comma list given to
		// ProxyProperties. The https.nonProxyHosts value "*" matches every host, so HTTPS requests
		// bypass the proxy.
		System.setProperty("http.nonProxyHosts", "localhost|127.0.0.1");
		System.setProperty("https.nonProxyHosts", "*");

		return notifyProxyChangeListener(appContext, receiver);
	}

	/**
	 * Calls onReceive directly instead of broadcasting, so only the passed receiver sees the
	 * PROXY_CHANGE intent. The class-name check keeps an unrelated receiver from being handed the
	 * intent. It returns false for a null or non-matching receiver, or when onReceive throws.
	 */
	private static boolean notifyProxyChangeListener(final Context appContext, final BroadcastReceiver receiver) {
		if (receiver != null && receiver.getClass().getName().contains("ProxyChangeListener")) {
			Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
			try {
				receiver.onReceive(appContext, intent);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Combines the WebViewClassic lookup of clearProxyApi16 with the ProxyProperties construction
	 * of setProxyLegacy. updateProxy is looked up after the ProxyProperties class is loaded, so
	 * that class can be passed as the parameter type.
	 */
	private static boolean setProxyApi16(final WebView webview, final String host, final int port) {
		try {

			final Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
			final Class<?> webViewClass = Class.forName("android.webkit.WebView");
			final Method fromWebViewMethod = webViewClassicClass.getDeclaredMethod("fromWebView", webViewClass);
			final Object webViewClassicInstance = fromWebViewMethod.invoke(null, webview);

			final Field mWebViewCoreField = webViewClassicClass.getDeclaredField("mWebViewCore");
			final Object mWebViewCoreInstance = getFieldValue(mWebViewCoreField, webViewClassicInstance);

			final Class<?> webViewCoreClass = Class.forName("android.webkit.WebViewCore");
			final Field mBrowserFrameField = webViewCoreClass.getDeclaredField("mBrowserFrame");
			final Object mBrowserFrameInstance = getFieldValue(mBrowserFrameField, mWebViewCoreInstance);
			final Class<?> browserFrameClass = Class.forName("android.webkit.BrowserFrame");
			final Field sJavaBridgeField = browserFrameClass.getDeclaredField("sJavaBridge");
			final Object sJavaBridgeInstance = getFieldValue(sJavaBridgeField, mBrowserFrameInstance);

			final Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
			final Class proxyPropertiesParamsClass[] = {String.class, int.class, String.class};
			final Constructor<?> proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(proxyPropertiesParamsClass);

			final Object proxyPropertiesInstance = proxyPropertiesConstructor.newInstance(host, port, proxyBypassHosts);

			final Class<?> jWebCoreJavaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
			final Method updateProxyInstanceMethod = jWebCoreJavaBridgeClass.getDeclaredMethod("updateProxy", proxyPropertiesClass);
			updateProxyInstanceMethod.invoke(sJavaBridgeInstance, proxyPropertiesInstance);
			return true;
		} catch (final Exception e) {
			Log.e(logTag, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
		}
		return false;
	}

	/**
	 * On API 19 and above, a false result can simply mean the receiver was null or not a
	 * ProxyChangeListener, while the system properties have still been changed.
	 */
	public static boolean setProxy(final WebView webview, final String host, final int port, final BroadcastReceiver receiver) {
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			return setProxyLegacy(webview, host, port);
		} else if (apiLevel <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return setProxyApi16(webview, host, port);
		} else {
			return setProxyModern(webview, host, port, receiver);
		}
	}
}
