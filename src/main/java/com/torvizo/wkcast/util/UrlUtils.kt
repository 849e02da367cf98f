package com.torvizo.wkcast.util

import java.util.Locale

object UrlUtils {
    val TOP_LEVEL_DOMAINS = arrayOf("com", "cn", "org", "net", "edu", "gov")

    fun hasHttpScheme(url: String): Boolean {
        return url.lowercase(Locale.getDefault()).startsWith("http://") ||
            url.lowercase(Locale.getDefault()).startsWith("https://")
    }

    fun isValidUrl(url: String): Boolean {
        // Strings with a scheme pass without the pattern check, and the pattern sees the
        // lowercased text.
        return hasHttpScheme(url) || UrlPatterns.URL_PATTERN.matcher(url.lowercase(Locale.getDefault())).matches()
    }

    /**
     * Case-sensitive exact match, so "COM" or ".com" returns false.
     */
    fun isTopLevelDomain(word: String): Boolean = word in TOP_LEVEL_DOMAINS

    fun wrapWithHttp(tobeWrapped: String): String {
        return if (!hasHttpScheme(tobeWrapped)) {
            "http://$tobeWrapped"
        } else {
            tobeWrapped
        }
    }
}
