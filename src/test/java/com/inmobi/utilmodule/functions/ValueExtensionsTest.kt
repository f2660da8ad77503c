/*
 * Tests the small value helpers: a view's centre, rounding and number formatting, trimming a class
 * name, dp/px conversion and removing a URI's query. Some tests set Robolectric qualifiers to fix
 * the locale or the screen density.
 */
package com.inmobi.utilmodule.functions

import android.net.Uri
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ValueExtensionsTest {

    @Test
    fun findsAViewsCentreFromItsPositionAndHalfItsSize() {
        val view = View(RuntimeEnvironment.getApplication()).apply {
            layout(0, 0, 5, 8)
            x = 10f
            y = 20f
        }

        // Halves are taken with integer division: width 5 gives 2 and height 8 gives 4, so the
        // centre is (10 + 2, 20 + 4) = (12, 24).
        assertEquals(Pair(12f, 24f), view.getCenter())
    }

    @Test
    fun roundsAndFormatsNumbers() {
        assertEquals(3.14f, 3.14159f.roundTo(2))
        assertEquals("3", 3.0.roundOff())
        // roundOff drops a zero fraction, so 3.0 becomes "3". Otherwise it keeps two places, with
        // 1.236 rounding up to 1.24.
        assertEquals("1.24", 1.236.roundOff())
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun roundsAFloatWhereTheDecimalSeparatorIsAComma() {
        // In a German locale the decimal separator is a comma, yet roundTo must still return 3.14.
        assertEquals(3.14f, 3.14159f.roundTo(2))
    }

    @Test
    fun takesTheLastDottedPartOfAClassName() {
        assertEquals("Extensions", "com.inmobi.utilmodule.functions.Extensions".getClassName())
        assertEquals("Plain", "Plain".getClassName())
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun convertsBetweenDpAndPxAtTheSystemDensity() {
        // hdpi is a density of 1.5. So 10 dp is 15 px, 3 dp is 4.5 px, which comes out as 4, and
        // 15 px is 10 dp.
        assertEquals(15, 10.dpToPx)
        assertEquals(4, 3.dpToPx)
        assertEquals(10, 15.pxToDp)
    }

    @Test
    fun stripsTheQueryFromAUri() {
        // The fragment after # is kept; only the query part between ? and # is removed.
        assertEquals(
            "https://app.example/path#part",
            Uri.parse("https://app.example/path?query=1&other=2#part").getUriExcludingQueryParams()
        )
        // A null Uri gives null.
        assertNull((null as Uri?).getUriExcludingQueryParams())
    }
}
