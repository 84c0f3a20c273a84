/*
 * Opens the app on the list of top-level categories and sends a tap to SubCategoryActivity with
 * that category's id. Rows carry only names, so the id is found again through the shared database
 * helper, matched on the row's name. The toolbar holds a white share button that shares the app
 * and a favourites button that opens FavouritesActivity. Each forward step slides in from the
 * right, and back slides the other way. The tests show three categories in table order, and a tap
 * on the second passes parent id 2.
 */
package ever.green.haryanvistatus

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val shareApp = findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.share_app)
        ConstantUtils.setWhiteShareIcon(shareApp)
        shareApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ConstantUtils.shareApp(this@MainActivity)
            }
        })

        // getInstance hands back one helper that is kept in a static field, so every screen reads
        // the same database copy.
        val dbHelper = DataBaseHelper.getInstance(this)

        // The categories are the rows with parent_id 0.
        val categoryList = dbHelper.getItems(0)

        findViewById<RecyclerView>(R.id.rv_category).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_category).adapter = CategoryAdapter(categoryList, object : CategoryAdapter.CategoryListener {
            override fun onCategorySelected(position: Int) {
                val intent = Intent(this@MainActivity, SubCategoryActivity::class.java)
                // The id is found by name, so two categories with the same name would both open
                // the children of whichever row the lookup returns. The tests show that a name
                // with no row gives -1.
                intent.putExtra("parent_id", dbHelper.getIdFromName(categoryList[position]))
                startActivity(intent)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
        })

        // Unlike the category taps, this opens the favourites screen without any extras.
        findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.favourites_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@MainActivity, FavouritesActivity::class.java))
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
        })
    }

    /**
     * Calling super first finishes the activity, and the transition set after it replaces the
     * default exit animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }
}
