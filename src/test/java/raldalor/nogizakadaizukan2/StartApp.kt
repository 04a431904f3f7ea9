package raldalor.nogizakadaizukan2

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.io.PrintStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * The start (stubs/start runs it): Robolectric as the host. Starts the server stand-in, launches
 * the manifest's launcher activity on a device with Wi-Fi, follows Top to the activity it starts,
 * and writes a PNG of each screen reached and the app's log under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        ShadowLog.stream = PrintStream(File(out, "app.log"))
        TestSupport.server()
        TestSupport.network(true)
        val context = TestSupport.context
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        intent!!.component = context.packageManager.queryIntentActivities(intent, 0)[0].activityInfo.let {
            android.content.ComponentName(it.packageName, it.name)
        }
        var screen = 0
        while (intent != null && screen < 2) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            var next: Intent? = null
            TestSupport.waitFor("${type.simpleName} to settle", 20000) {
                next = next ?: shadowOf(activity).nextStartedActivity
                next != null || screen > 0
            }
            snapshot(activity, "${++screen}-${type.simpleName}.png")
            intent = next
        }
    }

    /** As on a test device with animations off: a direct draw takes no frame time, so they would never end. */
    private fun endAnimations(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) for (i in 0 until view.childCount) endAnimations(view.getChildAt(i))
    }

    private fun snapshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        endAnimations(view)
        view.draw(Canvas(bitmap))
        File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${activity.javaClass.simpleName}: ${File(out, name)}")
    }
}
