/*
 * Extension helpers for Android screens, fragments, installed packages, numbers and bitmaps, each
 * working on its own with no shared state. The icon helpers take a Drawable from PackageManager
 * and turn it into a bitmap with drawableToBitmap, which crops it to a circle with
 * getCroppedBitmap. saveImage then writes the result as a PNG in the app's files directory, named
 * after the package. When a package lookup fails, the helpers leave a Crashlytics breadcrumb with
 * logToFirebase and record the exception with logExceptionToFirebase; both swallow any Throwable
 * thrown by Crashlytics.
 */
package com.inmobi.utilmodule.functions

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.inmobi.utilmodule.constants.GlobalConstants

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

  fun AppCompatActivity.hideKeyboard() {
    val inputMethodManager = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // When nothing has focus, a new detached View stands in, so the call still has a view to take
    // a window token from.
    val view: View = this.currentFocus ?: View(this)
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Adds to the activity's own fragment manager with no duplicate-tag check, unlike the Fragment
 * overload. commit() throws once state is saved, while commitAllowingStateLoss() goes ahead and
 * may lose the change.
 */
fun AppCompatActivity.addFragment(view: Int,  fragment: Fragment,  tag: String,  allowingStateLoss: Boolean = false, addToBackStack: Boolean = false) {
    this.supportFragmentManager.run {
        beginTransaction().apply {
            add(view, fragment, tag)
            if (addToBackStack) addToBackStack(null)
            if (allowingStateLoss) commitAllowingStateLoss() else commit()
        }
    }
}

fun Fragment.addFragment(
    view: Int,
    fragment: Fragment,
    tag: String,
    allowingStateLoss: Boolean = false,
    addToBackStack: Boolean = false
) {
    // childFragmentManager throws if the fragment is not attached, so isAdded is checked first.
    // The transaction is skipped when a fragment with this tag already exists or the activity is
    // null.
    this.takeIf { it.isAdded }?.childFragmentManager?.let { manager ->
        if (this.isAdded && manager.findFragmentByTag(tag) == null) {
            activity?.let {
                if (this.isAdded) {
                    manager.beginTransaction().apply {
                        add(view, fragment, tag)
                        if (addToBackStack) addToBackStack(null)
                        if (allowingStateLoss) commitAllowingStateLoss() else commit()
                    }
                }
            }
        }
    }
}

/**
 * Returns null whenever this fragment is not added, even if a child with the tag exists.
 */
fun Fragment.findFragmentByTag(tag: String): Fragment? {
    this.takeIf { it.isAdded }?.childFragmentManager?.let {
        if (this.isAdded && it.findFragmentByTag(tag) != null) {
            return it.findFragmentByTag(tag)
        }
    }
    return null
}

fun Fragment.replaceFragment(
    view: Int,
    fragment: Fragment,
    tag: String,
    allowingStateLoss: Boolean = false,
    addToBackStack: Boolean = false
) {
    // Same guards as addFragment, so a replace is skipped when the container already holds a
    // fragment with this tag.
    this.takeIf { it.isAdded }?.childFragmentManager?.let { manager ->
        if (this.isAdded && manager.findFragmentByTag(tag) == null) {
            activity?.let {
                if (this.isAdded) {
                    manager.beginTransaction().apply {
                        replace(view, fragment, tag)
                        if (addToBackStack) addToBackStack(null)
                        if (allowingStateLoss) commitAllowingStateLoss() else commit()
                    }
                }
            }
        }
    }
}

/**
 * Unlike the helpers above, this does not check isAdded, so it should be called only while the
 * fragment is attached.
 */
fun Fragment.removeFragment(tag: String) {
    childFragmentManager.findFragmentByTag(tag)?.let {
        childFragmentManager.beginTransaction().remove(it).commit()
    }
}

/**
 * Any exception, such as a missing package, yields an empty label and is reported to Crashlytics.
 */
fun Context.getApplicationLabel(packageName: String): String {
    try {
        val packageManager = this.packageManager
        val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        return packageManager.getApplicationLabel(applicationInfo).toString()
    } catch (exception: Exception) {
        logToFirebase("getApplicationLabel")
        logExceptionToFirebase(Throwable("query_all_package", exception))
        return ""
    }
}

/**
 * Returns epoch milliseconds. Only NameNotFoundException is caught; other exceptions reach the
 * caller.
 */
fun Context.getFirstInstallTime(packageName: String): Long {
    val packageManager = this.packageManager
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        packageInfo.firstInstallTime
    } catch (e: PackageManager.NameNotFoundException) {
        logToFirebase("getFirstInstallTime")
        logExceptionToFirebase(Throwable("query_all_package", e))
        0L // Return 0 if the package is not found
    }
}

/**
 * The lookup goes through the context argument rather than the receiver. A missing package is
 * logged under its message and gives false.
 */
fun Context.doesPackageExistOnDevice(packageName: String, context: Context): Boolean {
    try {
        context.packageManager
            .getPackageInfo(packageName, 0)
        return true
    } catch (e: PackageManager.NameNotFoundException) {
        e.message?.let { Log.e("TDvice", it) }
    }
    return false
}

fun Context.showLongToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Context.showShortToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Null counts as doomed. A non-Activity context is never doomed; an Activity is doomed once it is
 * finishing or destroyed.
 */
fun Context?.isDoomed(): Boolean = this == null || this is Activity && (this.isDestroyed or this.isFinishing)

/**
 * Falls back to the application context so work that outlives a dying activity has a usable
 * context.
 */
fun Context.getLiveContext(): Context = if (isDoomed()) applicationContext else this

/**
 * startActivity throws ActivityNotFoundException when no app handles the parsed URI.
 */
fun Fragment.openDeepLink(deepLink: String) {
    startActivity(Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(deepLink)
    })
}

fun Context.checkIfFolderWidgetExist(): Boolean {
    val cr = contentResolver
    val URL = "content://${packageName}${GlobalConstants.FOLDER_WIDGET_CONTENT_PROVIDER_URI}"
    Log.d("Extensions", "checkIfFolderWidgetExist: $URL")
    val folderWidget = Uri.parse(URL)

    // The result is true only when the final widgetStatus equals the ADDED state.
    var isWidgetPlaced: Int? = GlobalConstants.WidgetStatus.NOT_ADDED.state
    val cursor = cr.query(
        folderWidget,
        null, null, null, null
    )

    // The widgetStatus of the last row wins. A null or empty cursor leaves the result at NOT_ADDED.
    cursor?.use {
        if (cursor.moveToFirst()) {
            isWidgetPlaced = cursor.getInt(cursor.getColumnIndex("widgetStatus"))
            while (cursor.moveToNext()) {
                isWidgetPlaced = cursor.getInt(cursor.getColumnIndex("widgetStatus"))
            }
        }
    }

    return isWidgetPlaced == GlobalConstants.WidgetStatus.ADDED.state
}

/**
 * x and y include translation. width / 2 is integer division, so x=10 with width=5 gives 10 + 2 =
 * 12.0.
 */
fun View.getCenter(): Pair<Float, Float> {
    val cx = (this.x + this.width / 2)
    val cy = (this.y + this.height / 2)
    return Pair(cx, cy)
}

/**
 * Locale.ROOT keeps the decimal point a '.', so toFloat can parse the string; 3.14159f with n=2
 * formats to "3.14" and returns 3.14f.
 */
fun Float.roundTo(n : Int) : Float {
    return "%.${n}f".format(Locale.ROOT, this).toFloat()
}

/**
 * Gives at most two decimals, drops trailing zeros and uses the default locale's separator: 1.125
 * gives "1.13", 2.0 gives "2".
 */
fun Double.roundOff(): String {
    val df = DecimalFormat("#.##")
    df.roundingMode = RoundingMode.HALF_UP
    return df.format(this)
}

// The logging helpers below are no-ops.
fun Any.d(msg: String) {
}

fun Any.d(msg: String, throwable: Throwable) {
}

fun Any.v(msg: String) {
}

fun Any.v(msg: String, throwable: Throwable) {
}

fun Any.i(msg : String) {
}

fun Any.i(msg: String, throwable: Throwable) {
}

fun Any.e(msg : String) {
}

fun Any.e(msg: String, throwable: Throwable) {
}

fun Any.w(msg : String) {
}

fun Any.w(msg: String, throwable: Throwable) {
}

/**
 * Returns the text after the last dot, or the whole string when there is no dot; "com.a.B" gives
 * "B".
 */
fun String.getClassName(): String {
    return split(".").let {
        it[it.size - 1]
    }
}

/**
 * Uses the system density rather than an app context, and truncates toward zero: at density 2.75,
 * 10.dpToPx gives 27 (27.5) and 27.pxToDp gives 9 (9.8).
 */
val Int.pxToDp get() = (this / Resources.getSystem().displayMetrics.density).toInt()
val Int.dpToPx get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Context.launchApp(packageName: String){
    // Does nothing when the package has no launchable activity.
    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
    if (launchIntent != null) {
        startActivity(launchIntent)
    }
}

fun Activity.uninstallApp(packageName: String, resultLauncher: ActivityResultLauncher<Intent>? = null) {
    // On Android O and later without REQUEST_DELETE_PACKAGES, nothing launches, because the e()
    // logger it calls does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(this, Manifest.permission.REQUEST_DELETE_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) e("Permission required android.permission.REQUEST_DELETE_PACKAGES")
    } else {
        Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)).apply {
            // Asks the uninstaller to return a result. Without a launcher, the result comes back
            // to onActivityResult under FOLDER_ACTION_REQUEST_CODE_UNINSTALL.
            putExtra(Intent.EXTRA_RETURN_RESULT, true)
            if (resultLauncher == null) startActivityForResult(this, GlobalConstants.FOLDER_ACTION_REQUEST_CODE_UNINSTALL)
            else resultLauncher.launch(this)
        }
    }
}

fun Context.getAppIconFromPackageName(packageName : String) : Bitmap? {
    // The breadcrumb is logged on every call, not only on failure.
    logToFirebase("getAppIconFromPackageName")
    return try {
        val icon: Drawable = this.packageManager.getApplicationIcon(packageName)
        // The drawable is converted twice, once for the saved file and once for the return value,
        // so non-bitmap icons are drawn and cropped twice.
        saveImage(this, packageName, icon.drawableToBitmap())
        icon.drawableToBitmap()
    }catch (exception: Exception)
    {
        logExceptionToFirebase(Throwable("query_all_package", exception))
        null
    }
}

fun Context.saveApplicationIcon(packageName : String) {
    try {
        val img: Drawable = this.packageManager.getApplicationIcon(packageName)
        saveImage(this, packageName, img.drawableToBitmap())
    }catch (exception: Exception)
    {
        logToFirebase("saveApplicationIcon")
        logExceptionToFirebase(Throwable("query_all_package", exception))
    }
}

/**
 * Writes filesDir/<packageName>.png, overwriting any earlier file. A null bitmap leaves an empty
 * file. PNG is lossless, so the quality value 70 has no effect.
 */
fun saveImage(context: Context, packageName: String, bmp: Bitmap?) {
    try {
        val path = context.filesDir.toString()
        val file = File(path, "$packageName.png")
        val fOut = FileOutputStream(file)
        bmp?.compress(Bitmap.CompressFormat.PNG, 70, fOut)
        fOut.flush()
        fOut.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

/**
 * A BitmapDrawable that already holds a bitmap is returned as it is, without the circular crop.
 */
fun Drawable.drawableToBitmap(): Bitmap? {
    if (this is BitmapDrawable) {
        if (this.bitmap != null) {
            return this.bitmap
        }
    }

    // Drawables with no intrinsic size, such as plain colors, get a 1x1 canvas. All others are
    // scaled into 100x100 whatever their own size, so a 108x108 icon is drawn at 100x100.
    val bitmap = if (this.intrinsicWidth <= 0 || this.intrinsicHeight <= 0) {
        Bitmap.createBitmap(
            1,
            1,
            Bitmap.Config.ARGB_8888
        ) // Single color bitmap will be created of 1x1 pixel
    } else {
        Bitmap.createBitmap(
            100,
            100,
            Bitmap.Config.ARGB_8888
        )
    }

    val canvas = Canvas(bitmap)
    this.setBounds(0, 0, canvas.width, canvas.height)
    this.draw(canvas)
    return bitmap.getCroppedBitmap()
}

@Throws(Exception::class)
fun Bitmap.getCroppedBitmap(): Bitmap? {
    val output = Bitmap.createBitmap(
        this.width,
        this.height, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(output)
    val color = -0xbdbdbe
    val paint = Paint()
    val rect = Rect(0, 0, this.width, this.height)
    paint.isAntiAlias = true
    // The output starts fully transparent, so pixels outside the circle stay clear.
    canvas.drawARGB(0, 0, 0, 0)
    paint.color = color
    // The radius is width / 2 around the center, so on a non-square bitmap the circle follows the
    // width.
    canvas.drawCircle(
        (this.width / 2).toFloat(),
        (this.height / 2).toFloat(), (this.width / 2).toFloat(), paint
    )
    // SRC_IN keeps source pixels only where the circle was drawn, which cuts the bitmap to a disc.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(this, rect, rect, paint)
    return output
}

fun PackageManager.isPackageInstalled(packageName: String): Boolean {
    return try {
        getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Drops the query string and keeps scheme, authority, path and fragment; a null Uri gives null.
 */
fun Uri?.getUriExcludingQueryParams() = this?.buildUpon()?.clearQuery()?.toString()

fun Application.getMetaData(metaDataKey: String): String =
    try {
        // When the app has no meta-data, metaData is null and the call throws; that exception,
        // like a missing key, yields an empty string.
        packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        ).metaData.getString(metaDataKey, "")
    } catch (e: Exception) {
        ""
    }

fun logToFirebase(message: String? = null) {
    // Null or blank messages are dropped.
    if (!message.isNullOrBlank()) {
        try {
            Firebase.crashlytics.log(message)
        } catch (e: Throwable) {
            //ignore
        }
    }
}

fun logExceptionToFirebase(throwable: Throwable? = null) {
    if (throwable != null) {
        try {
            // Records a non-fatal exception in Crashlytics. Any Throwable from Crashlytics is
            // ignored, so logging never breaks the caller.
            Firebase.crashlytics.recordException(throwable)
        } catch (e: Throwable) {
            //ignore
        }
    }
}
