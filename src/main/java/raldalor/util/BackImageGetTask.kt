/*
 * Downloads an image off the UI thread and sets it as a View's background, using a process-wide
 * in-memory cache of soft references keyed by address. doInBackground checks the cache first; on a
 * miss it downloads, decodes and stores the bitmap. onPostExecute then applies the bitmap on the
 * main thread. When a title was given, it also writes the bitmap as PNG bytes through ImageGetDao.
 * The three constructors differ only in whether they set resources and title, which otherwise stay
 * null.
 */
package raldalor.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Build
import android.view.View
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.SoftReference
import java.net.URL

class BackImageGetTask : AsyncTask<String, Void, Bitmap> {
    private var image: View
    private var context: Context
    private var resources: Resources? = null
    private var title: String? = null

    /**
     * コンストラクタ
     * @param layout
     * @param context
     */
    constructor(layout: View, context: Context) : super() {
        this.image = layout
        this.context = context
    }

    /**
     * コンストラクタ
     * @param layout
     * @param context
     * @param resources
     */
    constructor(layout: View, context: Context, resources: Resources?) : super() {
        this.image = layout
        this.context = context
        this.resources = resources
    }

    /**
     * コンストラクタ
     * @param layout
     * @param context
     * @param resources
     * @param title
     */
    constructor(layout: View, context: Context, resources: Resources?, title: String?) : super() {
        this.image = layout
        this.context = context
        this.resources = resources
        this.title = title
    }

    override fun doInBackground(vararg params: String?): Bitmap? {
        var ret: Bitmap? = null
        // Tasks that share the same Context object run the cache check and download one at a time,
        // so they do not touch the shared HashMap at the same moment; tasks with different
        // contexts are not held back.
        synchronized(this.context) {
            try {
                ret = ImageCache.getImage(params[0])
                if (ret == null) {
                    val url = URL(params[0])
                    // If decoding fails, decodeStream returns null, and that null is stored as an
                    // empty SoftReference, which getImage later reports as a miss.
                    ret = url.openStream().use { BitmapFactory.decodeStream(it) }
                    val key = params[0]
                    if (key != null) {
                        ImageCache.setImage(key, ret)
                    }
                }
            } catch (e: IOException) {
                // Any IOException, including a malformed address, yields null, and onPostExecute
                // still runs with that null.
                ret = null
            }
        }
        return ret
    }

    override fun onPostExecute(result: Bitmap?) {
        setBackground(image, result)
        // The bitmap is written to the database only when it is non-null and the title passes the
        // Utility.isNull check, so tasks built without a title never persist anything.
        if (result != null && !Utility.isNull(title)) {
            // DBにbitmap保存して
            val dbHelper = ImageDBHelper(this.context,
                    null, 1)
            // Each save builds a new helper at version 1 and opens a writable database before
            // inserting one row.
            val db = dbHelper.writableDatabase
            val dao = ImageGetDao(db)
            dao.insert(setData(result, title))
        }
    }

    private fun setData(bitmap: Bitmap?, name: String?): ImageDaoDto {
        val dto = ImageDaoDto()
        dto.name = name
        dto.image = bitmapToBlob(bitmap)
        return dto
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. The !! cannot fail here because
     * only a non-null bitmap reaches this call.
     */
    private fun bitmapToBlob(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    fun setBackground(v: View, result: Bitmap?): View {
        val drawable = BitmapDrawable(resources, result)
        // setBackground exists only from API 16; older devices take the setBackgroundDrawable
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable)
        } else {
            v.setBackgroundDrawable(drawable)
        }
        return v
    }

    /**
     * The map lives in the companion, so every task shares one cache for the whole process.
     * clearCache swaps in a fresh map, but it is an instance method, so a caller must create an
     * ImageCache to call it. Soft references let the garbage collector free bitmaps under memory
     * pressure, after which the image is downloaded again.
     */
    class ImageCache {

        fun clearCache() {
            cache = null
            cache = HashMap()
        }

        companion object {

            private var cache: HashMap<String, SoftReference<Bitmap>>? = HashMap()

            fun getImage(url: String?): Bitmap? {
                var ret: Bitmap? = null
                if (cache!!.containsKey(url)) {
                    val ref = cache!![url] ?: return null
                    ret = ref.get()
                }
                return ret
            }

            fun setImage(url: String, image: Bitmap?) {
                val ref = SoftReference<Bitmap>(image)
                cache!![url] = ref
            }
        }
    }

}
