/*
 * Lists the item names of one category and opens DetailsActivity for the tapped name. The category
 * id comes from the parent_id extra. If it is -1, the default when the extra is missing, only a
 * toast is shown and no list, toolbar listeners or banner ad are set up. Otherwise the names come
 * from DataBaseHelper.getItems and are shown through CategoryAdapter. Each tap looks up that
 * name's description before it opens the details screen.
 */
package ever.green.haryanvistatus

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class SubCategoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the activity_main layout, which supplies the rv_category list, the toolbar and
        // the adView banner.
        setContentView(R.layout.activity_main)


        // -1 marks a missing extra, so a real category id must never be -1.
        val categoryId = intent.getIntExtra("parent_id", -1)

        if (categoryId == -1) {
            Toast.makeText(this, "Failed to load data. Please try again.", Toast.LENGTH_SHORT).show()
        } else {
            val shareApp = findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.share_app)
            ConstantUtils.setWhiteShareIcon(shareApp)
            shareApp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    ConstantUtils.shareApp(this@SubCategoryActivity)
                }
            })

            val dbHelper = DataBaseHelper.getInstance(this)

            // The same array backs the adapter and the click lookup, so the position from
            // CategoryListener indexes subCatList directly.
            val subCatList = dbHelper.getItems(categoryId)

            findViewById<RecyclerView>(R.id.rv_category).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_category).adapter = CategoryAdapter(subCatList, object : CategoryAdapter.CategoryListener {
                override fun onCategorySelected(position: Int) {
                    val intent = Intent(this@SubCategoryActivity, DetailsActivity::class.java)
                    intent.putExtra("name", subCatList[position])
                    // The description is fetched when the row is tapped and passed as an extra, so
                    // DetailsActivity shows it without another lookup.
                    intent.putExtra("description", dbHelper.getItemDescription(subCatList[position]))
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                }

            })

            // Opens the favourites screen with the same forward slide used for item details.
            findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.favourites_menu).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(Intent(this@SubCategoryActivity, FavouritesActivity::class.java))
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                }
            })

            val adRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.adView).loadAd(adRequest)
            findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The banner becomes visible only after an ad loads; unlike DetailsActivity,
                    // no buttons are moved here.
                    findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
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
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the reverse slide when returning to the previous screen.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }
}
