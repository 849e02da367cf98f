package com.torvizo.wkcast.util

import android.util.Patterns
import java.util.regex.Pattern

object UrlPatterns {
    /**
     * A web address with or without a scheme, such as "example.com/path"; a lone word has no top
     * level domain and does not match.
     */
    val URL_PATTERN: Pattern = Patterns.WEB_URL
}
