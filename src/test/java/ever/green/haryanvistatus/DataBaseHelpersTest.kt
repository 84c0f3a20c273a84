/*
 * Runs one shared set of checks against the DataBaseHelper class of each listed package and
 * compares its answers with a direct read-only query of the database file it copied. Each class is
 * reached only by reflection, through its package name, its static DB_NAME field and its public
 * methods, so no class is compiled against here. The static instance is cleared before each test,
 * so every test starts from a new helper. The checks cover the asset copy on first use, a failed
 * copy, lookups under a parent, favourites, lookups by name and the defaults for an unknown name.
 */
package ever.green.haryanvistatus

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The lookups, favourites and asset copy of each of the 26 DataBaseHelper classes, checked against the rows of its own shipped file. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class DataBaseHelpersTest(private val helperPackage: String) {
    companion object {
        /**
         * The runner makes one test class instance for each package, and the name pattern labels
         * each run with that package.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun packages(): List<String> = listOf("com.brimelin.jokes", "com.elnoro.matadin") +
                listOf("banglafamousquotes", "banglastatus", "bestpunjabistatus", "chanakyagujarati",
                        "chanakyahindienglish", "haryanvistatus", "hindikahani", "hindipaheliya", "hindistatus",
                        "sapnokematlabjane", "snacksrecipesHindi", "songslyciry", "southindianrecipes",
                        "telugustory", "teluguvantalu", "unsolvedrehasya", "vegnonvegrecipes").map { "ever.green.$it" } +
                listOf("bharathistory", "havankividhi", "improvepersonality", "jaduyijadibutiya",
                        "juicepinekelabh", "mahilakanoongyan", "vashikaran").map { "one.daily.$it" }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * If a package has no DataBaseHelper class, creating the test instance fails for that package.
     */
    private val helperClass = Class.forName("$helperPackage.DataBaseHelper")
    private val dbName = helperClass.getDeclaredField("DB_NAME").apply { isAccessible = true }.get(null) as String
    /**
     * This is the place where the helper is expected to copy the bundled asset.
     */
    private val copy: File = context.getDatabasePath(dbName)

    @Before
    fun freshHelper() = forgetInstance(helperClass)

    /**
     * getInstance is static, so it is invoked with a null receiver.
     */
    private fun helper() = helperClass.getMethod("getInstance", Context::class.java).invoke(null, context)

    /**
     * This takes the first public method with that name, so the arguments must fit that method's
     * parameters.
     */
    private fun call(method: String, vararg args: Any): Any? =
            helperClass.methods.first { it.name == method }.invoke(helper(), *args)

    private fun items(parentId: Int) = call("getItems", parentId) as Array<*>

    /** The rows of the copied file, read without the helper. */
    private fun query(sql: String, vararg args: String): List<List<String?>> {
        // A separate read-only connection checks the file on its own, apart from anything the
        // helper itself reports.
        val db = SQLiteDatabase.openDatabase(copy.path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery(sql, args).use { c ->
            return generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }
                    .toList().also { db.close() }
        }
    }

    /**
     * These are the children of the category with the lowest id, in id order, with columns id,
     * name, description and image_name.
     */
    private fun firstCategoryItems(): List<List<String?>> = query(
            "select id, name, description, image_name from MataDin where parent_id = " +
                    "(select min(id) from MataDin where parent_id = 0) order by id")

    @Test
    fun firstUseCopiesTheAssetAndLaterUsesKeepTheCopy() {
        // A new test has no copy yet, so the helper must be what creates it.
        assertFalse(copy.exists())
        helper()
        // The copy must match the asset byte for byte.
        assertArrayEquals(context.assets.open(dbName).use { it.readBytes() }, copy.readBytes())

        val item = firstCategoryItems()[0][1]!!
        call("updateFavourites", item, true)
        // The new helper must keep the existing copy. Copying the asset again would lose the
        // favourite set above.
        forgetInstance(helperClass)
        assertEquals(true, call("isAddedToFavourite", item))
    }

    @Test
    fun aFailedCopyFailsTheHelperAndTheNextUseCopiesAgain() {
        val folder = copy.parentFile!!
        // Putting a file where the databases folder should be makes the copy fail.
        assertTrue(folder.delete() && folder.createNewFile())  // a file where the databases folder goes
        assertTrue(runCatching { helper() }.isFailure)

        // Once the file is removed, the next use must copy again and list the categories.
        assertTrue(folder.delete())
        val categories = items(0).toList()
        assertEquals(query("select name from MataDin where parent_id = 0 order by id").map { it[0] }, categories)
    }

    @Test
    fun itemsComeUnderTheirParentInTableOrder() {
        helper()
        val categories = query("select name from MataDin where parent_id = 0 order by id").map { it[0] }
        assertEquals(categories, items(0).toList())

        val categoryId = call("getIdFromName", categories[0]!!) as Int
        val expected = firstCategoryItems().map { it[1] }
        // At least two items are needed, because the tests below destructure the first two.
        assertTrue(expected.size >= 2)
        assertEquals(expected, items(categoryId).toList())
        // An id that matches no parent gives an empty array, not an exception.
        assertEquals(0, items(99999).size)
    }

    @Test
    fun favouritesAreSetListedAndCleared() {
        helper()
        val (first, second) = firstCategoryItems().map { it[1]!! }
        // A new copy has no favourites.
        assertEquals(0, items(-1).size)

        call("updateFavourites", second, true)
        call("updateFavourites", first, true)
        // The second item was marked first, yet it comes back second, so favourites are listed in
        // table order.
        assertEquals(listOf(first, second), items(-1).toList())
        assertEquals(true, call("isAddedToFavourite", first))

        call("updateFavourites", first, false)
        assertEquals(listOf(second), items(-1).toList())
        assertEquals(false, call("isAddedToFavourite", first))
    }

    @Test
    fun idDescriptionAndImageNameAreFoundByName() {
        helper()
        // The row's strings are destructured into its four columns. The id is parsed back to an
        // Int before it is compared.
        val (id, name, description, imageName) = firstCategoryItems()[1]
        assertEquals(id!!.toInt(), call("getIdFromName", name!!))
        assertEquals(description, call("getItemDescription", name))
        assertEquals(imageName, call("getItemImageName", name))
    }

    @Test
    fun aNameWithNoRowGivesTheDefaults() {
        val unknown = "no row has this name"
        assertEquals(-1, call("getIdFromName", unknown))
        assertEquals("", call("getItemDescription", unknown))
        assertEquals("", call("getItemImageName", unknown))
        assertEquals(false, call("isAddedToFavourite", unknown))
        // Marking an unknown name as a favourite must add nothing to the list.
        call("updateFavourites", unknown, true)
        assertEquals(0, items(-1).size)
    }
}
