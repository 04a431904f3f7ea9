/*
 * Shows a tabbed, swipeable screen for the title passed in the launching intent's "title" extra.
 * The title is read once in onCreate, set as the action bar title and handed to
 * RssFragmentPagerAdapter, which supplies the ViewPager's pages, and the TabLayout mirrors those
 * pages. Building the options menu and handling its items are both delegated to CreateMenu. An OK
 * result from a child activity is passed back to this screen's caller, and the screen closes.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import raldalor.util.CreateMenu
import com.google.android.material.tabs.TabLayout

class RssMainActivity : AppCompatActivity() {

    private val createMenu = CreateMenu(this)

    private var intentData: String? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is null when the intent carries no "title", and that null reaches both the
        // action bar and the adapter.
        intentData = intent.getStringExtra("title")

        setContentView(R.layout.rss_main_list)
        // The !! throws if the theme provides no support action bar.
        supportActionBar!!.setTitle(intentData)

        initTabAndPagerLayout()
    }

    /**
     * タブとViewPager実装
     */
    private fun initTabAndPagerLayout() {
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = RssFragmentPagerAdapter(supportFragmentManager, intentData, applicationContext)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(pager)
    }

    override fun onOptionsMenuClosed(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        createMenu.addMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return createMenu.jikkoMenu(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        return true
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the upper bits of the code are tested: 0x20001 shifts to 2 and passes, while any
        // code below 65536 shifts to 0 and always passes.
        if (requestCode shr 16 <= 6 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

}
