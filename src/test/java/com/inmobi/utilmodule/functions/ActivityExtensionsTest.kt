/*
 * Exercises the activity and fragment extension functions under Robolectric. It covers fragment
 * transactions by container id and tag, hiding the keyboard, the uninstall request, context
 * liveness checks and deep links. TestActivity and ParentFragment supply a host activity and a
 * fragment whose view is a container for child fragments. Each test runs the main looper with idle
 * before asserting, so posted fragment transactions have been applied. The detach step uses
 * commitNow instead.
 */
package com.inmobi.utilmodule.functions

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment

import com.inmobi.utilmodule.constants.GlobalConstants

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The calling app's activity. */
class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The AppCompat theme is set before super.onCreate, since AppCompatActivity needs an
        // AppCompat theme when it creates its window.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
    }
}

/** The calling app's fragment, with a container for its children. */
class ParentFragment : Fragment() {
    /**
     * The fragment's whole view is the container, so child fragments added under CHILD_CONTAINER
     * go straight into it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FrameLayout(inflater.context).apply { id = CHILD_CONTAINER }

    companion object {
        /**
         * This value is both the container view's id and the target id passed to every child
         * transaction in the tests.
         */
        const val CHILD_CONTAINER = 0x7f0b0fff
    }
}

@RunWith(RobolectricTestRunner::class)
class ActivityExtensionsTest {

    /**
     * setup takes the activity through create, start and resume, so fragment transactions can be
     * committed against it.
     */
    private val activity = buildActivity(TestActivity::class.java).setup().get()

    /**
     * Runs everything queued on the main looper, including fragment transactions that were posted
     * rather than run at once.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun addedParent() = ParentFragment().also {
        // addToBackStack records the transaction, which the first test checks as exactly one
        // back-stack entry.
        activity.addFragment(android.R.id.content, it, "parent", addToBackStack = true)
        idle()
    }

    @Test
    fun addsFragmentToActivityContainerAndBackStack() {
        val parent = addedParent()

        assertSame(parent, activity.supportFragmentManager.findFragmentByTag("parent"))
        assertTrue(parent.isAdded)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun addsFindsReplacesAndRemovesChildFragmentsByTag() {
        val parent = addedParent()
        val first = Fragment()
        parent.addFragment(ParentFragment.CHILD_CONTAINER, first, "first")
        idle()
        assertSame(first, parent.findFragmentByTag("first"))

        // A tag that is already there is neither added nor replaced again.
        parent.addFragment(ParentFragment.CHILD_CONTAINER, Fragment(), "first")
        parent.replaceFragment(ParentFragment.CHILD_CONTAINER, Fragment(), "first")
        idle()
        assertSame(first, parent.findFragmentByTag("first"))

        val second = Fragment()
        // Replacing under a new tag swaps out whatever the container holds, so first is gone
        // afterwards.
        parent.replaceFragment(ParentFragment.CHILD_CONTAINER, second, "second")
        idle()
        assertNull(parent.findFragmentByTag("first"))
        assertSame(second, parent.findFragmentByTag("second"))

        parent.removeFragment("second")
        idle()
        assertNull(parent.findFragmentByTag("second"))
    }

    @Test
    fun skipsChildTransactionsOfAParentThatIsNotAdded() {
        val parent = addedParent()
        parent.addFragment(ParentFragment.CHILD_CONTAINER, Fragment(), "child")
        idle()
        // commitNow applies the detach synchronously, so the checks below need no idle first.
        activity.supportFragmentManager.beginTransaction().detach(parent).commitNow()

        // Once detached, the parent is no longer added, and the lookup returns null even for a
        // child added earlier.
        assertNull(parent.findFragmentByTag("child"))
        parent.addFragment(ParentFragment.CHILD_CONTAINER, Fragment(), "other")
        idle()
        // The add was skipped entirely, so the child manager itself holds no fragment under that
        // tag.
        assertNull(parent.childFragmentManager.findFragmentByTag("other"))

        // A fragment that was never added is skipped too, not asked for its child manager.
        val loose = Fragment()
        // loose has no host, so reading its childFragmentManager would throw. Getting through
        // these calls without an exception is part of the check.
        loose.addFragment(ParentFragment.CHILD_CONTAINER, Fragment(), "child")
        loose.replaceFragment(ParentFragment.CHILD_CONTAINER, Fragment(), "child")
        assertNull(loose.findFragmentByTag("child"))
    }

    @Test
    fun hidesTheSoftKeyboard() {
        val input = EditText(activity)
        activity.setContentView(input)
        input.requestFocus()
        val manager = activity.getSystemService(InputMethodManager::class.java)!!
        // showSoftInput first makes the shadow report the keyboard as visible, so the final
        // assertion shows that hideKeyboard changed it.
        manager.showSoftInput(input, 0)

        activity.hideKeyboard()

        assertFalse(shadowOf(manager).isSoftInputVisible)
    }

    @Test
    fun uninstallsThroughALauncherOrRequestCode301OnlyWithThePermission() {
        // With REQUEST_DELETE_PACKAGES not granted, uninstallApp starts nothing.
        activity.uninstallApp("com.example.app")
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(activity.application).grantPermissions(Manifest.permission.REQUEST_DELETE_PACKAGES)
        activity.uninstallApp("com.example.app")
        // With the permission granted and no launcher passed, the delete intent goes out through
        // startActivityForResult with the uninstall request code.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GlobalConstants.FOLDER_ACTION_REQUEST_CODE_UNINSTALL, started.requestCode)
        assertEquals(Intent.ACTION_DELETE, started.intent.action)
        assertEquals("package:com.example.app", started.intent.dataString)
        // EXTRA_RETURN_RESULT asks the system uninstaller to report its outcome back to the
        // caller.
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false))

        val launched = mutableListOf<Intent>()
        // When a launcher is passed, the same delete intent goes to that launcher instead; this
        // one only records what it receives.
        activity.uninstallApp("com.example.app", object : ActivityResultLauncher<Intent>() {
            override fun launch(input: Intent, options: ActivityOptionsCompat?) {
                launched += input
            }

            override fun unregister() {}

            override fun getContract() = ActivityResultContracts.StartActivityForResult()
        })
        assertEquals("package:com.example.app", launched.single().dataString)
    }

    @Test
    fun tellsADoomedContextAndFallsBackToTheApplication() {
        // A null context counts as doomed; the application context and a running activity do not.
        assertTrue(null.isDoomed())
        assertFalse(activity.application.isDoomed())
        assertFalse(activity.isDoomed())
        assertSame(activity, activity.getLiveContext())

        // Finishing the activity is enough for isDoomed to become true. getLiveContext then falls
        // back to the application context.
        activity.finish()

        assertTrue(activity.isDoomed())
        assertSame(activity.applicationContext, activity.getLiveContext())
    }

    @Test
    fun opensADeepLinkFromAFragment() {
        // openDeepLink is called on an added fragment, and the resulting VIEW intent is recorded
        // among the host activity's started activities.
        addedParent().openDeepLink(GlobalConstants.FTUX_DEEP_LINK)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(GlobalConstants.FTUX_DEEP_LINK, started.dataString)
    }
}
