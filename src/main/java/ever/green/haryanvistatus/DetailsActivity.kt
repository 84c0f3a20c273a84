/*
 * Shows one item's text and image, opened with name and description extras, and lets the user
 * copy, share, resize or favourite it. onCreate reads the extras, asks DataBaseHelper for the
 * favourite flag and image name, then routes every button to onClick. onClick acts on the view id,
 * then shows the interstitial once, if it has loaded. When the banner ad loads, the bottom buttons
 * move to sit above it.
 */
package ever.green.haryanvistatus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class DetailsActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var shareApp: ImageButton
    /**
     * Mirrors the stored favourite flag for name; it is read in onCreate and flipped on each
     * favourite tap.
     */
    private var isAddedToFav = false
    /**
     * Item key used for favourite lookups and updates; it is empty when the extra is missing.
     */
    private var name = ""
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Set once the interstitial has been shown, so later taps in this activity never show it
     * again.
     */
    private var isAdDisplayed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        // Below API 26 the interstitial is set up and loaded. Otherwise it is only constructed,
        // which still fills the lateinit field that onClick reads.
        if (Build.VERSION.SDK_INT < 26) {
            setupInterstitialAd()
        } else {
            mInterstitialAd = InterstitialAd(this)
        }

        // When opened from the favourites screen, the menu button that leads there is hidden.
        if (intent.getBooleanExtra("isFromFav", false))
            findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.favourites_menu).visibility = View.GONE
        shareApp = findViewById<View>(R.id.toolbar).findViewById(R.id.share_app)
        ConstantUtils.setWhiteShareIcon(shareApp)

        name = intent.getStringExtra("name") ?: ""
        val description = intent.getStringExtra("description") ?: ""

        val dbHelper = DataBaseHelper.getInstance(this)
        isAddedToFav = dbHelper.isAddedToFavourite(name)


        // A failed image lookup is printed and ignored, and the view keeps the layout's image.
        try {
            findViewById<ImageView>(R.id.iv_description)
                    .setImageResource(ConstantUtils.getImageResIdFromName(this, dbHelper.getItemImageName(name)))
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Only the filled icon is set here; otherwise the button keeps the image the layout gives
        // it.
        if (isAddedToFav) {
            findViewById<ImageButton>(R.id.ib_favourite).setImageResource(R.drawable.ic_favourite_fill)
        }

        findViewById<TextView>(R.id.tv_description).text = description

        findViewById<ImageButton>(R.id.ib_copy).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ib_share).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ib_favourite).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ib_changeFont).setOnClickListener(this)
        shareApp.setOnClickListener(this)
        findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.favourites_menu).setOnClickListener(this)


        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
        findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Passing 0 to addRule clears ALIGN_PARENT_BOTTOM, and ABOVE then places copy,
                // share and favourite above the now visible banner so it does not cover them.
                findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
                (findViewById<ImageButton>(R.id.ib_share).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
                (findViewById<ImageButton>(R.id.ib_favourite).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
                (findViewById<ImageButton>(R.id.ib_copy).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
                (findViewById<ImageButton>(R.id.ib_share).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.adView)
                (findViewById<ImageButton>(R.id.ib_favourite).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.adView)
                (findViewById<ImageButton>(R.id.ib_copy).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.adView)

            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }


        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.favourites_menu -> {
                startActivity(Intent(this@DetailsActivity, FavouritesActivity::class.java))
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)

            }
            R.id.ib_changeFont -> {
                showFontSizeDialog()
            }
            R.id.ib_copy -> {
                val clipBoardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the text shown on screen, which is the description extra.
                clipBoardManager.primaryClip = ClipData.newPlainText("label", findViewById<TextView>(R.id.tv_description).text.toString())
                Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show()
            }
            R.id.ib_favourite -> {

                // The icon is chosen from the old state before it flips. For example, a favourite
                // gets the hollow icon, then the flag becomes false and false is written for name.
                if (isAddedToFav) {
                    findViewById<ImageButton>(R.id.ib_favourite).setImageResource(R.drawable.ic_favourite)
                } else {
                    findViewById<ImageButton>(R.id.ib_favourite).setImageResource(R.drawable.ic_favourite_fill)
                }
                isAddedToFav = !isAddedToFav
                DataBaseHelper.getInstance(this).updateFavourites(name, isAddedToFav)

            }
            R.id.ib_share -> {
                ConstantUtils.shareText(this, "Share description", findViewById<TextView>(R.id.tv_description).text.toString())
            }
            R.id.share_app -> {
                ConstantUtils.shareApp(this)
            }
        }
        // Runs after every click, whatever was tapped, and shows the interstitial only if it has
        // loaded and has not yet been shown.
        if (mInterstitialAd.isLoaded && !isAdDisplayed) {
            mInterstitialAd.show()
            isAdDisplayed = true
        }
    }


    /**
     * Builds a dialog that holds a NumberPicker and applies the chosen value to the description
     * text size when OK is pressed.
     */
    private fun showFontSizeDialog() {
        val layout = LinearLayout(this)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)

        val numberPicker = NumberPicker(this)
        numberPicker.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Setting minValue raises the starting value to 14, so the picker opens at 14 rather than
        // at the current text size.
        numberPicker.minValue = 14
        numberPicker.maxValue = 25

        layout.addView(numberPicker)

        val fontDialog = AlertDialog.Builder(this)
                .setTitle("Select the Size of Text")
                .setView(layout)
                .setPositiveButton("OK") { dialog, which ->
                    findViewById<TextView>(R.id.tv_description).textSize = numberPicker.value.toFloat()
                    // The float textSize setter above takes scaled pixels, so 18 means 18sp;
                    // spToPx converts the same value only for this log.
                    Log.d("log", "SELECTED VALUE : " + numberPicker.value)
                    Log.d("log", "SP : " + spToPx(numberPicker.value.toFloat()))
                    dialog?.dismiss()
                }
                .setNegativeButton("CANCEL") { dialog, which -> dialog?.dismiss() }
                .create()

        fontDialog.show()
    }

    /**
     * Converts sp to pixels with the current display metrics, so the result grows with the user's
     * font scale.
     */
    private fun spToPx(sp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides out in the reverse direction of the animation used to open this screen.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    /**
     * Creates the interstitial with the ad unit id from resources and starts loading it; onClick
     * shows it only after loading finishes.
     */
    private fun setupInterstitialAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitial_add_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }
}
