package ever.green.haryanvistatus

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * README's start command, left out of the test run: launches MainActivity, the launcher activity,
 * under Robolectric and prints what its first screen lists.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("${main.getString(R.string.app_name)}: MainActivity lists")
        listedRows(main).forEach { println("  $it") }
    }
}
