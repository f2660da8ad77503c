/*
 * Checks the app-level extension functions under Robolectric. It covers package lookups and
 * launching, saving icons and converting drawables, toasts, web and email intents, the
 * folder-widget status, manifest meta-data and Crashlytics logging. Packages, launcher activities
 * and email handlers exist only after a test registers them on the shadow package manager. Each
 * test therefore starts from a bare device and adds what it needs. FolderWidgetProvider answers
 * the widget-status query from its mutable rows list, so one registration can serve several cases
 * in turn.
 */
package com.inmobi.utilmodule.functions

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.inmobi.utilmodule.constants.GlobalConstants
import com.inmobi.utilmodule.constants.GlobalConstants.WidgetStatus
import com.inmobi.utilmodule.constants.WebLinks
import com.inmobi.utilmodule.constants.WebUtils
import com.inmobi.utilmodule.constants.sendFeedback

import java.io.File

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.mockito.Mockito.verifyNoMoreInteractions
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The calling app's folder-widget provider: its rows are the widgetStatus values, null for no cursor. */
class FolderWidgetProvider : ContentProvider() {
    /**
     * null makes query return no cursor at all. That is a different case from an empty list, which
     * gives a cursor with no rows.
     */
    var rows: List<WidgetStatus>? = null

    override fun onCreate() = true

    /**
     * Each status becomes one row of the single widgetStatus column, holding its state value, in
     * list order.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        rows?.let { rows -> MatrixCursor(arrayOf("widgetStatus")).apply { rows.forEach { addRow(arrayOf(it.state)) } } }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/**
 * NATIVE graphics mode gives bitmaps real pixel data, which the icon and drawable checks read
 * back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppExtensionsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val packageManager = shadowOf(app.packageManager)
    /**
     * lazy means only the tests that use an activity build one.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun install(packageName: String) = packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        // A fixed install time and label let the lookups be compared with exact values.
        firstInstallTime = 1234L
        applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = "Example"
        }
    })

    /**
     * Registers an activity that resolves the given intent. This is how a test makes an app
     * launchable or an email client present.
     */
    private fun activityFor(intent: Intent, packageName: String) = packageManager.addResolveInfoForIntent(
        intent, ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Main" } }
    )

    @Test
    fun answersAboutInstalledAndUnknownPackages() {
        install("com.example.app")

        assertEquals("Example", app.getApplicationLabel("com.example.app"))
        assertEquals(1234L, app.getFirstInstallTime("com.example.app"))
        assertTrue(app.doesPackageExistOnDevice("com.example.app", app))
        assertTrue(app.packageManager.isPackageInstalled("com.example.app"))

        // An unknown package gives an empty label and an install time of 0 rather than an
        // exception.
        assertEquals("", app.getApplicationLabel("com.example.missing"))
        assertEquals(0L, app.getFirstInstallTime("com.example.missing"))
        assertFalse(app.doesPackageExistOnDevice("com.example.missing", app))
        assertFalse(app.packageManager.isPackageInstalled("com.example.missing"))
    }

    @Test
    fun launchesAnInstalledAppOnly() {
        // Before the package is installed, launchApp starts nothing.
        app.launchApp("com.example.app")
        assertNull(shadowOf(app).nextStartedActivity)

        install("com.example.app")
        // A MAIN/LAUNCHER activity inside the package is registered so the launch has a target to
        // resolve to.
        activityFor(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.app"), "com.example.app"
        )
        app.launchApp("com.example.app")

        assertEquals("com.example.app", shadowOf(app).nextStartedActivity.component?.packageName)
    }

    @Test
    fun savesAnAppIconAndReturnsItAsABitmap() {
        install("com.example.app")
        // The icon is a 40x40 red shape, but both the saved file and the returned bitmap come out
        // 100 pixels wide.
        val icon = ShapeDrawable().apply {
            intrinsicWidth = 40
            intrinsicHeight = 40
            paint.color = Color.RED
        }
        packageManager.setApplicationIcon("com.example.app", icon)

        val bitmap = app.getAppIconFromPackageName("com.example.app")!!

        // The icon is also written to filesDir under the package name plus .png.
        val saved = BitmapFactory.decodeFile(File(app.filesDir, "com.example.app.png").path)
        assertEquals(100, saved.width)
        // The centre pixel (50, 50) stays red in the saved file and in the returned bitmap.
        assertEquals(Color.RED, saved.getPixel(50, 50))
        assertEquals(100, bitmap.width)
        assertEquals(Color.RED, bitmap.getPixel(50, 50))
        // Cut to a circle: the corners are transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0))
        // An unknown package yields null instead of a bitmap.
        assertNull(app.getAppIconFromPackageName("com.example.missing"))

        // Deleting the file first shows that saveApplicationIcon writes it on its own.
        File(app.filesDir, "com.example.app.png").delete()
        app.saveApplicationIcon("com.example.app")
        assertTrue(File(app.filesDir, "com.example.app.png").length() > 0)
    }

    @Test
    fun convertsDrawablesByKind() {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A BitmapDrawable hands back its own bitmap, the very same instance.
        assertSame(bitmap, BitmapDrawable(app.resources, bitmap).drawableToBitmap())

        // A ColorDrawable has no intrinsic size, and converting it yields a 1x1 bitmap.
        val colour = ColorDrawable(Color.BLUE).drawableToBitmap()!!
        assertEquals(1, colour.width)
        assertEquals(1, colour.height)
    }

    @Test
    fun showsLongAndShortToasts() {
        app.showLongToast("long")
        // ShadowToast keeps the latest toast, so its text and duration can be read after each
        // call.
        assertEquals("long", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)

        app.showShortToast("short")
        assertEquals("short", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun opensAnAddress() {
        // open starts a VIEW intent for the given address on the activity passed in.
        WebUtils.open(activity, WebLinks.PLAYSTORE_EMPTY_URL + "com.example.app")

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(WebLinks.PLAYSTORE_EMPTY_URL + "com.example.app", started.dataString)
    }

    @Test
    fun sendsFeedbackOnlyWhenAnEmailAppExists() {
        // With nothing resolving a mailto: SENDTO intent, sendFeedback starts no activity.
        sendFeedback(activity, WebLinks.CONTACT_EMAIL_ID, null, "Feedback")
        assertNull(shadowOf(activity).nextStartedActivity)

        // Registering a handler for SENDTO with mailto: is what makes an email app exist here.
        activityFor(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "com.example.mail")
        sendFeedback(activity, WebLinks.CONTACT_EMAIL_ID, null, "Feedback")

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("mailto:", started.dataString)
        assertArrayEquals(arrayOf(WebLinks.CONTACT_EMAIL_ID), started.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Feedback", started.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body starts with device details; only its prefix is checked.
        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Device: "))
    }

    @Test
    fun readsTheFolderWidgetStatusFromItsLastRow() {
        // With no provider registered yet, the check returns false rather than failing.
        assertFalse(app.checkIfFolderWidgetExist())

        // The provider is registered under the app's package name followed by the widget URI
        // constant.
        val provider = Robolectric.setupContentProvider(
            FolderWidgetProvider::class.java, app.packageName + GlobalConstants.FOLDER_WIDGET_CONTENT_PROVIDER_URI
        )
        // rows is still null, so the query returns no cursor and the check is false.
        assertFalse(app.checkIfFolderWidgetExist())
        provider.rows = emptyList()
        // A cursor with no rows is also false.
        assertFalse(app.checkIfFolderWidgetExist())

        provider.rows = listOf(WidgetStatus.ADDED)
        assertTrue(app.checkIfFolderWidgetExist())
        // Only the last row counts: ADDED then REMOVED gives false, while NOT_ADDED, REMOVED,
        // ADDED gives true.
        provider.rows = listOf(WidgetStatus.ADDED, WidgetStatus.REMOVED)
        assertFalse(app.checkIfFolderWidgetExist())
        provider.rows = listOf(WidgetStatus.NOT_ADDED, WidgetStatus.REMOVED, WidgetStatus.ADDED)
        assertTrue(app.checkIfFolderWidgetExist())
    }

    @Test
    fun readsAStringMetaDataValue() {
        // A meta-data key that is absent gives an empty string.
        assertEquals("", app.getMetaData(GlobalConstants.FOLDER_DEEPLINK_HOST_META_DATA))

        // The meta-data bundle is put straight into the shadow's package info for this app, where
        // getMetaData reads it.
        packageManager.getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString(GlobalConstants.FOLDER_DEEPLINK_HOST_META_DATA, "folder") }

        assertEquals("folder", app.getMetaData(GlobalConstants.FOLDER_DEEPLINK_HOST_META_DATA))
        assertEquals("", app.getMetaData("com.example.MISSING"))
    }

    @Test
    fun recordsToCrashlyticsDroppingBlankInputAndNeverThrowing() {
        // Crashlytics is not set up here, so the real calls fail inside and must not throw.
        logToFirebase("line")
        logExceptionToFirebase(IllegalStateException("boom"))

        val crashlytics = mock(FirebaseCrashlytics::class.java)
        val error = IllegalStateException("boom")
        // The static mock lasts only inside use, so getInstance returns the mock just within this
        // block.
        mockStatic(FirebaseCrashlytics::class.java).use {
            it.`when`<FirebaseCrashlytics> { FirebaseCrashlytics.getInstance() }.thenReturn(crashlytics)

            logToFirebase("line")
            // A blank message, a null message and a null exception are all dropped before reaching
            // Crashlytics.
            logToFirebase(" ")
            logToFirebase(null)
            logExceptionToFirebase(error)
            logExceptionToFirebase(null)
        }

        verify(crashlytics).log("line")
        verify(crashlytics).recordException(error)
        // Exactly one log call and one recordException call reached the mock, and nothing else
        // did.
        verifyNoMoreInteractions(crashlytics)
    }
}
