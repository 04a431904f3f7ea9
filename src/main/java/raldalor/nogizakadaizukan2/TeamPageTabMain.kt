/*
 * Shows one team's screen, with the "team" intent extra as the action bar title and a TabLayout
 * bound to a ViewPager fed by TeamPageFragmentPagerAdapter. Options-menu creation and selection go
 * to a CreateMenu instance, and an OK result from a started activity closes this screen with OK
 * too.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import raldalor.util.CreateMenu
import com.google.android.material.tabs.TabLayout

class TeamPageTabMain : AppCompatActivity() {
    private var teamMei: String? = null
    private var ab: ActionBar? = null
    private val createMenu = CreateMenu(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        teamMei = intent.getStringExtra("team")

        this.setContentView(R.layout.team_page_tablayout)
        ab = getSupportActionBar()
        ab!!.setTitle(teamMei)

        initTabAndPagerLayout()
    }

    /**
     * タブレイアウト作成
     */
    private fun initTabAndPagerLayout() {
        val viewPager : ViewPager? = findViewById<ViewPager>(R.id.viewPager)
        // The adapter gets the application context, not the activity.
        viewPager!!.setAdapter(TeamPageFragmentPagerAdapter(this.supportFragmentManager, this.applicationContext))

        val tabLayout : TabLayout? = findViewById<TabLayout>(R.id.tabLayout)
        // Called after setAdapter, so each tab label comes from the adapter's page titles.
        tabLayout!!.setupWithViewPager(viewPager)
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

        // Returning true keeps the menu shown whatever the superclass returns.
        return true
    }

    override fun onOptionsMenuClosed(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the upper 16 bits of the request code are compared with 6. When they are 6 or less
        // and the result is OK, an OK result with an empty Intent goes back to this activity's
        // caller before it finishes.
        if (requestCode shr 16 <= 6 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }
}
