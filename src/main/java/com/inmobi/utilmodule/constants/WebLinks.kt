/*
 * Shared constants: a Play Store details URL awaiting a package id, and a support email.
 */
package com.inmobi.utilmodule.constants

object WebLinks {
    const val PLAYSTORE_EMPTY_URL = "https://play.google.com/store/apps/details?id="
    const val CONTACT_EMAIL_ID = "support@app.example"
}
