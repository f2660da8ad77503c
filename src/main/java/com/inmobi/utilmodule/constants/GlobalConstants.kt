/*
 * Gathers app-wide compile-time flags, deep link and content URI strings, intent and metadata
 * keys, and a request code in one object.
 */
package com.inmobi.utilmodule.constants

object GlobalConstants {

    /**
     * Gives each widget status an explicit integer state: NOT_ADDED is 0, ADDED is 1 and REMOVED
     * is 2, set here rather than taken from declaration order.
     */
    enum class WidgetStatus(val state: Int) {
        NOT_ADDED(0), ADDED(1), REMOVED(2)
    }

    const val IS_ICON_AT_START = false
    const val DEALS_DEEP_LINK = "swish://swish/deals?query="
    const val FTUX_DEEP_LINK = "swish://swish/folder/ftux"
    const val SETUP_DEEP_LINK = "swish://swish/folder/setup"
    const val PIN_WIDGET_SWISH_ME_LINK = "swish://swish/swishme/pinWidget"
    const val isInstallerAvailable = true
    const val PLUS_TWO_WIDGET_CONTENT_PROVIDER_URI =
        "content://com.swish.all.widget.state"
    /**
     * Starts with a dot and has no scheme, unlike the full content URI above.
     */
    const val FOLDER_WIDGET_CONTENT_PROVIDER_URI =
        ".folderwidgetprovider"

    const val SHOW_RECOMMENDED_APP_WHEN_APP_LIST_EMPTY = true
    const val INTENT_BUNDLE_FROM_WIDGET = "fromWidget"
    const val FOLDER_ACTION_REQUEST_CODE_UNINSTALL = 301
    const val FOLDER_DEEPLINK_HOST_META_DATA = "com.swish.folder.FOLDER_DEEPLINK_HOST"
    const val FRAGMENTS_TAG = "android:support:fragments"
}
