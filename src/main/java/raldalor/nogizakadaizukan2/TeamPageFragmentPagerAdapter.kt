/*
 * Builds one page per year, newest first, from the year returned by Utility.getOGLastYear down to
 * 2012, each page a TeamPageFragment made from a "卒業生:<year>" string. getCount fetches and caches
 * that year, and getPageTitle and getItem read the cached value, so getCount must run before them.
 */
package raldalor.nogizakadaizukan2

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import raldalor.util.Utility

class TeamPageFragmentPagerAdapter(fm: FragmentManager, private val context: Context) : FragmentPagerAdapter(fm) {
    private val startYear = 2012
    private var sotsugyoseiLastYear = 0

    override fun getCount(): Int {
        sotsugyoseiLastYear = Utility.getOGLastYear(context)

        // Inclusive span: a last year of 2020 gives 2020-2012+1 = 9 pages.
        return sotsugyoseiLastYear-startYear+1
    }

    override fun getPageTitle(position: Int): CharSequence {
        var title = ""

        if (sotsugyoseiLastYear>=startYear) {
            var i = 0

            var year = sotsugyoseiLastYear

            while (true) {
                // Position 0 is the last year and each later position is one year earlier, so with
                // 2020 position 8 gives "2012年".
                if (position == i) {
                    title = year.toString() + "年"
                    break
                }

                i++
                if (year != startYear) {
                    year--
                    continue
                }
                break
            }
        }
        return title
    }

    override fun getItem(position: Int): Fragment? {
        var fragment: Fragment? = null
        var i = 0

        for (year in sotsugyoseiLastYear downTo startYear) {
            if (position == i) {
                fragment = TeamPageFragment.newInstance("卒業生:$year")
                break
            }
            i++
        }

        return fragment
    }
}
