/*
 * Builds a mailto feedback intent whose body lists the device model, Android release, a fixed
 * distribution label and the default locale's language, then starts it.
 */
package com.inmobi.utilmodule.constants

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.util.Locale

fun sendFeedback(context: Context, emailAddress:String, chooserTitle:String?, subject:String?) {

    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
        // With ACTION_SENDTO, the empty mailto: data limits matching activities to email apps.
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(
            Intent.EXTRA_TEXT, buildString {
                appendLine("Device: ${Build.MODEL}")
                appendLine("Android Version: ${Build.VERSION.RELEASE}")
                appendLine("Distribution: lab")
                Locale.getDefault().displayLanguage?.let { appendLine("Language: $it") }
            }
        )
    }

    // If no app can handle the intent, nothing is started and no exception is thrown.
    if (emailIntent.resolveActivity(context.packageManager) != null) {
        context.startActivity(emailIntent)
    }
}
