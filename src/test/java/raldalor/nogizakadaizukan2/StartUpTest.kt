package raldalor.nogizakadaizukan2

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raldalor.util.Utility

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val context = TestSupport.context

    @Before
    fun setUp() {
        TestSupport.server()
        TestSupport.network(true)
    }

    @Test
    fun firstLaunchSyncsMembersDownloadsPagesAndOpensTheMenu() {
        val next = TestSupport.launch()
        assertEquals(Listmain::class.java.name, next.component!!.className)
        assertEquals(17, TestSupport.rows("member_sns"))
        assertEquals(10, TestSupport.rows("member_data"))
        val download = File(context.filesDir, "download")
        assertTrue(File(download, "team_page.html").readText().contains("nogizakadaizukan2://detail?member=sakurai.kaede"))
        for (year in listOf(2019, 2021, 2022)) assertTrue(File(download, "sotsugyosei$year.html").exists())
        assertEquals(10, File(download, "icon_image").list()!!.count { it.endsWith(".png") })
        assertEquals(2022, Utility.getOGLastYear(context))

        // same day, same page-set version: nothing is fetched again
        val zip = File(context.filesDir, "download.zip")
        assertTrue(zip.delete())
        assertEquals(Listmain::class.java.name, TestSupport.launch().component!!.className)
        assertFalse(zip.exists())
    }
}
