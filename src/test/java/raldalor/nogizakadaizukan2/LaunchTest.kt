/*
 * Uses the manifest to check that the launcher intent resolves to Top alone, and that every other
 * declared activity builds and shows a layout. Each activity gets the same set of extras, so a
 * screen that reads "member", "team", "title" or "url" finds a value.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val context = TestSupport.context

    @Test
    fun launcherIntentStartsTopWithItsProgressBar() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val found = context.packageManager.queryIntentActivities(launcher, 0)
        // Exactly one activity answers the launcher intent.
        assertEquals(1, found.size)
        val name = found[0].activityInfo.name
        assertEquals(Top::class.java.name, name)

        val top = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launcher).setup().get()
        assertNotNull(top.findViewById(R.id.progress_bar))
    }

    @Test
    fun everyOtherActivityOfTheManifestShowsItsLayout() {
        TestSupport.server()
        TestSupport.network(true)
        val extras = mapOf(
            "member" to "sakurai.kaede", "team" to context.getString(R.string.member_list),
            "title" to context.getString(R.string.news_list), "url" to "http://news.example/a.html")
        val activities = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities!!
            .map { it.name }.filter { it != Top::class.java.name }
        // Every declared activity except Top, twelve in all; adding an activity to the manifest
        // changes this count.
        assertEquals(12, activities.size)
        for (name in activities) {
            val intent = Intent(context, Class.forName(name))
            extras.forEach { (k, v) -> intent.putExtra(k, v) }
            // setup runs create, start and resume, so a screen that sets no layout fails the check
            // below.
            val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
            val content = controller.get().findViewById<ViewGroup>(android.R.id.content)
            assertTrue("$name shows no layout", content.childCount > 0)
            // the news page's answer lands while its fragment is still attached
            (controller.get() as? RssMainActivity)?.let { TestSupport.rows(TestSupport.page(it, 0)) }
            // Each screen is paused, stopped and destroyed before the next one is built.
            controller.pause().stop().destroy()
        }
    }
}
