/*
 * Opens an address with whichever app handles ACTION_VIEW; a null context makes the call do
 * nothing.
 */
package com.inmobi.utilmodule.constants

import android.content.Context
import android.content.Intent
import android.net.Uri

object WebUtils {
    fun open(context:Context?, address: String?) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
    }
}
