/*
 * Navigation check for the WebView client that compares only scheme and host, so path, query and
 * port never matter.
 */
package com.renbero.browserujiancbt

import android.net.Uri

/**
 * Returns false for a URL on MainActivity.ALLOWED_DOMAIN, so the WebView loads it. Any other URL
 * runs onRestricted and returns true, so it is not loaded.
 */
fun handleUrlLoading(url: String, onRestricted: () -> Unit): Boolean {
    val allowed = Uri.parse(MainActivity.ALLOWED_DOMAIN)
    val target = Uri.parse(url)
    // Hosts must match exactly, so one that merely starts with the allowed host is refused.
    if (target.scheme == allowed.scheme && target.host == allowed.host) {
        return false
    }
    onRestricted()
    return true
}
