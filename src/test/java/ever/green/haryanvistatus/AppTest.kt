/*
 * Drives the four screens under Robolectric against the bundled database, checking what each one
 * lists and which intent a tap starts. Before each test the helper's static instance is cleared,
 * so each test starts from a new helper. Taps work by laying the RecyclerView out by hand,
 * clicking a view holder and reading the intent that the shadow recorded without starting it. The
 * tests then rebuild the next screen from that recorded intent. Favourite flags are set through
 * the helper before a screen is created, because each screen reads them only when it is created.
 */
package ever.green.haryanvistatus

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Lays the list out and returns the rows it shows. */
fun listedRows(activity: Activity): List<String> {
    // Robolectric does not lay views out by itself, and until measure and layout run there are no
    // view holders to look up.
    val list = activity.findViewById<RecyclerView>(R.id.rv_category)
    // A height of 2000 pixels is enough to bind every row in these short lists. A row below that
    // height would have no holder, and the cast below would fail.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 2000)
    // With no adapter set, itemCount is taken as 0, so the result is an empty list rather than an
    // exception.
    return (0 until (list.adapter?.itemCount ?: 0)).map {
        (list.findViewHolderForAdapterPosition(it) as CategoryAdapter.ViewHolder).categoryName.text.toString()
    }
}

/** Helpers keep a static instance, which outlives a Robolectric test and its files. */
fun forgetInstance(helperClass: Class<*>) {
    // Each helper class must declare a static field named instance. Setting it to null makes the
    // next getInstance build a new helper.
    helperClass.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() = forgetInstance(DataBaseHelper::class.java)

    /**
     * setup() takes the activity through create, start and resume, so its listeners are set when
     * the test begins. The default intent has no extras.
     */
    private fun <T : Activity> start(activityClass: Class<T>, intent: Intent = Intent(context, activityClass)): T =
            Robolectric.buildActivity(activityClass, intent).setup().get()

    private fun tapRow(activity: Activity, position: Int): Intent {
        // This lays the list out first, because findViewHolderForAdapterPosition is null for rows
        // that have not been bound.
        listedRows(activity)
        activity.findViewById<RecyclerView>(R.id.rv_category).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // This returns the intent the tap started. The target activity is not created.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * This builds the same extras the list screens send, without isFromFav, so the detail screen
     * behaves as if it were opened from a category.
     */
    private fun details(name: String): DetailsActivity = start(DetailsActivity::class.java,
            Intent(context, DetailsActivity::class.java).putExtra("name", name)
                    .putExtra("description", DataBaseHelper.getInstance(context).getItemDescription(name)))

    /**
     * Icons are compared by the resource id their drawable was made from, not by pixels.
     */
    private fun shownResource(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun chooser(activity: Activity, title: String): Intent {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the real SEND intent, and it is that inner intent which carries the
        // shared text.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        return send
    }

    @Test
    fun startListsTheCategoriesAndATapOpensOne() {
        val main = start(MainActivity::class.java)
        assertEquals(listOf("Attitude Status", "Love Status", "Friendship Status"), listedRows(main))

        val opened = tapRow(main, 1)
        assertEquals(SubCategoryActivity::class.java.name, opened.component!!.className)
        // The default of -1 tells a missing extra apart from any real id. The second category, at
        // position 1, has id 2.
        assertEquals(2, opened.getIntExtra("parent_id", -1))
    }

    @Test
    fun subCategoryListsItsItemsAndATapOpensTheDetails() {
        val sub = start(SubCategoryActivity::class.java,
                Intent(context, SubCategoryActivity::class.java).putExtra("parent_id", 2))
        assertEquals(listOf("Tera Intezaar", "Pehli Mulakaat"), listedRows(sub))

        val opened = tapRow(sub, 1)
        assertEquals(DetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("Pehli Mulakaat", opened.getStringExtra("name"))
        assertEquals("Mele mein dekhya tanne pehli baar, us din te yo dil mhara koni rahya.",
                opened.getStringExtra("description"))
    }

    @Test
    fun subCategoryWithoutParentIdToastsAndListsNothing() {
        // Without a parent_id extra, the screen shows a toast and never sets an adapter.
        val sub = start(SubCategoryActivity::class.java)
        assertEquals("Failed to load data. Please try again.", ShadowToast.getTextOfLatestToast())
        assertNull(sub.findViewById<RecyclerView>(R.id.rv_category).adapter)
    }

    @Test
    fun detailsShowDescriptionImageAndFavourite() {
        // The flag is stored before the screen opens, because the detail screen reads it only
        // once, when it is created.
        DataBaseHelper.getInstance(context).updateFavourites("Yaar Mhare", true)
        val details = details("Yaar Mhare")
        assertEquals("Yaar mhare laakhon mein ek sain. Mushkil mein sabte aage khade paave.",
                details.findViewById<TextView>(R.id.tv_description).text.toString())
        assertEquals(R.drawable.status_image, shownResource(details.findViewById(R.id.iv_description)))
        assertEquals(R.drawable.ic_favourite_fill, shownResource(details.findViewById(R.id.ib_favourite)))
        // The favourites button stays visible because the intent carries no isFromFav flag.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.favourites_menu).visibility)
    }

    @Test
    fun detailsOfANameWithNoRowShowNoImageAndNoFavourite() {
        // For a name with no row the description is empty, no image is set, and the icon shows the
        // item as not a favourite.
        val details = details("No such status")
        assertNull(details.findViewById<ImageView>(R.id.iv_description).drawable)
        assertEquals(R.drawable.ic_favourite, shownResource(details.findViewById(R.id.ib_favourite)))
    }

    @Test
    fun copyPutsTheDescriptionOnTheClipboard() {
        val details = details("Desi Andaaz")
        details.findViewById<ImageButton>(R.id.ib_copy).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(DataBaseHelper.getInstance(context).getItemDescription("Desi Andaaz"),
                clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsTheDescription() {
        val details = details("Desi Andaaz")
        details.findViewById<ImageButton>(R.id.ib_share).performClick()
        assertEquals(DataBaseHelper.getInstance(context).getItemDescription("Desi Andaaz"),
                chooser(details, "Share description").getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun favouriteFlipsTheIconAndTheStoredFlag() {
        val details = details("Apni Marzi")
        val favourite = details.findViewById<ImageButton>(R.id.ib_favourite)
        val helper = DataBaseHelper.getInstance(context)

        // Each click flips both the icon and the stored flag, so two clicks return both to where
        // they started.
        favourite.performClick()
        assertEquals(R.drawable.ic_favourite_fill, shownResource(favourite))
        assertTrue(helper.isAddedToFavourite("Apni Marzi"))

        favourite.performClick()
        assertEquals(R.drawable.ic_favourite, shownResource(favourite))
        assertFalse(helper.isAddedToFavourite("Apni Marzi"))
    }

    @Test
    fun fontSizeDialogSetsTheSizeOnOkOnly() {
        val details = details("Desi Andaaz")
        val description = details.findViewById<TextView>(R.id.tv_description)
        val before = description.textSize

        fun pickSize(size: Int, button: Int) {
            details.findViewById<ImageButton>(R.id.ib_changeFont).performClick()
            // The dialog is shown through the main looper, so the looper must be run before the
            // dialog can be read.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val picker = findPicker(dialog.window!!.decorView)!!
            // The picker offers sizes from 14 to 25 inclusive.
            assertEquals(14, picker.minValue)
            assertEquals(25, picker.maxValue)
            picker.value = size
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Cancel must leave the size as it was. Only OK applies the picked value, in sp.
        pickSize(22, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(before, description.textSize)
        pickSize(20, DialogInterface.BUTTON_POSITIVE)
        // textSize is in pixels, so 20 sp is converted with the screen's display metrics before
        // the comparison.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, details.resources.displayMetrics),
                description.textSize)
    }

    /**
     * This searches the dialog's view tree depth first and returns the first NumberPicker, or null
     * if the tree has none.
     */
    private fun findPicker(view: View): NumberPicker? = when (view) {
        is NumberPicker -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findPicker(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun shareAppSendsTheShareTextAndStoreLinkFromAWhiteIcon() {
        val main = start(MainActivity::class.java)
        val shareApp = main.findViewById<ImageButton>(R.id.share_app)
        // The white SRC_IN filter tints the share icon's own drawable.
        assertEquals(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), shareApp.drawable.colorFilter)

        shareApp.performClick()
        // The shared text is the share_text string, then a newline, a space and the app's store
        // page address.
        assertEquals(context.getString(R.string.share_text) +
                "\n https://play.google.com/store/apps/details?id=ever.green.haryanvistatus",
                chooser(main, "Share App").getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun favouritesListTheFavouritesAndOpenDetailsWithoutTheFavouritesMenu() {
        val helper = DataBaseHelper.getInstance(context)
        // They are marked in one order but listed in the other, because favourites come back in
        // table order.
        helper.updateFavourites("Dosti Ki Baat", true)
        helper.updateFavourites("Apni Marzi", true)

        val sub = start(SubCategoryActivity::class.java,
                Intent(context, SubCategoryActivity::class.java).putExtra("parent_id", 1))
        sub.findViewById<ImageButton>(R.id.favourites_menu).performClick()
        val opened = shadowOf(sub).nextStartedActivity
        assertEquals(FavouritesActivity::class.java.name, opened.component!!.className)

        val favourites = start(FavouritesActivity::class.java, opened)
        assertEquals(listOf("Apni Marzi", "Dosti Ki Baat"), listedRows(favourites))
        // Position 1 is Dosti Ki Baat, so the details are looked up by name, not by the order in
        // which the favourites were marked.
        val detailsIntent = tapRow(favourites, 1)
        assertEquals("Dosti Ki Baat", detailsIntent.getStringExtra("name"))
        assertEquals(helper.getItemDescription("Dosti Ki Baat"), detailsIntent.getStringExtra("description"))
        assertTrue(detailsIntent.getBooleanExtra("isFromFav", false))

        val details = start(DetailsActivity::class.java, detailsIntent)
        // The isFromFav flag from the favourites list makes the detail screen hide its own
        // favourites button.
        assertEquals(View.GONE, details.findViewById<View>(R.id.favourites_menu).visibility)
    }

    @Test
    fun backFinishesEveryScreenWithTheSlide() {
        // All four screens are checked, including FavouritesActivity started with no extras.
        val screens = listOf(start(MainActivity::class.java),
                start(SubCategoryActivity::class.java, Intent(context, SubCategoryActivity::class.java).putExtra("parent_id", 1)),
                start(FavouritesActivity::class.java),
                details("Desi Andaaz"))
        for (screen in screens) {
            screen.onBackPressed()
            assertTrue(screen.isFinishing)
            // Every screen must slide in from the left on back, the reverse of the forward slide.
            assertEquals(R.anim.slide_from_left, shadowOf(screen).pendingTransitionEnterAnimationResourceId)
            assertEquals(R.anim.slide_to_right, shadowOf(screen).pendingTransitionExitAnimationResourceId)
        }
    }

    @Test
    fun screensWorkWithoutAnAd() {
        // No ad is ever served here, so each screen must still lay itself out with the ad view
        // hidden.
        val details = details("Desi Andaaz")
        assertEquals(View.GONE, details.findViewById<View>(R.id.adView).visibility)
        // When there is no ad, the share button sits at the bottom edge of the parent.
        val rules = (details.findViewById<View>(R.id.ib_share).layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM])

        val sub = start(SubCategoryActivity::class.java,
                Intent(context, SubCategoryActivity::class.java).putExtra("parent_id", 1))
        assertEquals(View.GONE, sub.findViewById<View>(R.id.adView).visibility)
    }
}
