/*
 * Supplies the two pages of a view pager, choosing fragments and tab titles by comparing fragKind
 * with the news, blog and Instagram list string resources. For news, page 0 is RssNewsList and
 * page 1 is RssFavoriteNewsList. For blogs and Instagram, the same fragment class is used on both
 * pages, with an oshimen list key on page 0 and the full list key on page 1.
 */
package raldalor.nogizakadaizukan2

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * Provides the appropriate [Fragment] for a view pager.
 */
class RssFragmentPagerAdapter(fm: FragmentManager, private val fragKind: String?, private val context: Context) : FragmentPagerAdapter(fm) {

    /**
     * Returns null when fragKind matches none of the three kinds or the position is outside 0..1.
     */
    override fun getItem(position: Int): Fragment? {
        var fragment: Fragment? = null
        if (fragKind == context.getString(R.string.news_list)) {
            if (position == 0) {
                fragment = RssNewsList.newInstance()
            } else if (position == 1) {
                fragment = RssFavoriteNewsList.newInstance()
            }
        } else if (fragKind == context.getString(R.string.blog_list)) {
            if (position == 0) {
                fragment = RssBlogList.newInstance("rssBlogOshimenList")
            } else if (position == 1) {
                fragment = RssBlogList.newInstance("rssBlogList")
            }
        } else if (fragKind == context.getString(R.string.instagram_list)) {
            if (position == 0) {
                fragment = RssInstagramList.newInstance("rssInstagramOshimenList")
            } else if (position == 1) {
                fragment = RssInstagramList.newInstance("rssInstagramList")
            }
        }
        return fragment
    }

    /**
     * Any fragKind other than news_list, null included, gets the fav_member and time_line titles.
     * Other positions get an empty string.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        var titleString = ""
        if (fragKind == context.getString(R.string.news_list)) {
            if (position == 0) {
                titleString = context.getString(R.string.new_news)
            } else if (position == 1) {
                titleString = context.getString(R.string.favorite)
            }
        } else {
            if (position == 0) {
                titleString = context.getString(R.string.fav_member)
            } else if (position == 1) {
                titleString = context.getString(R.string.time_line)
            }
        }
        return titleString
    }

    override fun getCount(): Int {
        return 2
    }

    /**
     * POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so all
     * pages are rebuilt from getItem.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
