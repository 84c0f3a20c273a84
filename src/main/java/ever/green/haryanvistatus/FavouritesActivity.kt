/*
 * Shows the rows marked as favourite and opens a detail screen for the one tapped. It reuses the
 * main list layout and hides the toolbar's favourites button, since this screen is where that
 * button leads. The list comes from the shared database helper with parent id -1, which the
 * database tests show to be the favourites in table order. Each tap passes DetailsActivity the
 * row's name, its description looked up by that name, and a flag that the tests show makes that
 * screen hide its own favourites button.
 */
package ever.green.haryanvistatus

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton

class FavouritesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // This screen uses the same layout as the category list, so the button that would open
        // this screen again is hidden.
        findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.favourites_menu).visibility = View.GONE
        val shareApp = findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.share_app)
        ConstantUtils.setWhiteShareIcon(shareApp)
        shareApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ConstantUtils.shareApp(this@FavouritesActivity)
            }
        })

        val dbHelper = DataBaseHelper.getInstance(this)

        // The list is read once, when the screen is created, so a favourite changed later on the
        // detail screen shows only after the screen is created again.
        val favouriteList = dbHelper.getItems(-1)

        findViewById<RecyclerView>(R.id.rv_category).layoutManager = LinearLayoutManager(this)
        // The adapter reports only a position, so the name is looked up again in the same list
        // that the adapter was given.
        findViewById<RecyclerView>(R.id.rv_category).adapter = CategoryAdapter(favouriteList, object : CategoryAdapter.CategoryListener {
            override fun onCategorySelected(position: Int) {
                val intent = Intent(this@FavouritesActivity, DetailsActivity::class.java)
                intent.putExtra("name", favouriteList[position])
                intent.putExtra("description", dbHelper.getItemDescription(favouriteList[position]))
                // Without this flag the extra is read as false, and the detail screen keeps its
                // favourites button visible.
                intent.putExtra("isFromFav", true)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
        })
    }

    /**
     * The slide runs the opposite way to the one used when a screen is opened.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }
}
