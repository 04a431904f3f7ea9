/*
 * Decides at launch whether to refresh local data, then hands off to the Listmain screen. If no
 * sync has happened yet today, a Volley POST fetches server JSON, and both member tables are
 * cleared and refilled from it. In parallel, a Firestore document gives a remote directory
 * version. If that version is newer than the one stored in preferences, or the download folder is
 * missing, a zip is fetched on a background AsyncTask and its png and html entries are unpacked
 * under filesDir/download. Every Firestore and download outcome ends in finishTopActivity.
 */
package raldalor.nogizakadaizukan2

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.Toast

import raldalor.util.MemberDataDao
import raldalor.util.MemberSnsDao
import raldalor.util.ServerDaos
import raldalor.util.ServerData
import raldalor.util.Utility

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.firestore.FirebaseFirestore

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import org.json.JSONException

class Top : Activity() {
    companion object {
        /**
         * Returns the text after the last dot, the whole name when there is no dot, and null for
         * null; for example "img/m01.png" gives "png" and "README" gives "README".
         */
        fun getSuffix(fileName: String?): String? {
            var suffix: String? = fileName
            if (fileName == null) return suffix
            val point = fileName.lastIndexOf(".")
            if (point != -1) {
                suffix = fileName.substring(point + 1)
            }
            return suffix
        }
    }
     /**
      * Set only inside the Volley response listener, just before saveMD and saveMS read them.
      */
     private lateinit var serverData: ServerData
    private lateinit var serverDaos: ServerDaos
    /**
     * Assigned in onCreate before readFireStore starts, because the Firestore and download
     * callbacks change its visibility.
     */
    private lateinit var progressbar: FrameLayout
    /**
     * Used both as the SharedPreferences file name and as the key inside it.
     */
    private val DOWNLOAD_DIR_VER_PREF_KEY = "download_dir_ver"
    private val COLLECTION_NAME = "download_dir_ver"
    private val DOCUMENT_NAME = "DDV"
    private val DOWNLOAD_FILE_NAME = "download.zip"
    /**
     * The zip name is appended to this base in downloadFiles.
     */
    private val DOWNLOAD_URL = "http://files.example/web/member_html/nogizaka/"
    private val TIMEOUT_MILLIS = 60000 // 60秒
    /**
     * findViewById must run after setContentView, and readFireStore must come after both, since
     * its callbacks can reach finishTopActivity.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAdMob()
        saveServerData()
        Utility.monthDeleteDB(this)
        saveKidoKaisu() // アプリの起動回数をSharedPreferenceに保存
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.top)
        progressbar = findViewById(R.id.progress_bar)
        readFireStore()
    }
    private fun initAdMob() {
        MobileAds.initialize(this) {}
    }

    private fun saveServerData() {

        // Because || short-circuits, chkAppVersion runs only when chkSyncDay returns true, that
        // is, on a launch after the day's first one.
        if(!chkSyncDay() || chkAppVersion()){ //immediate sync flag

            //http post & parse
            val queue = Volley.newRequestQueue(this)
            val url  = getString(R.string.get_all_data_file_url)
            val stringRequest = object: StringRequest(
                    Method.POST, url,
                    Response.Listener<String> {
                        response ->
                        try
                        {
                            // A JSON error returns before the DAOs are opened, so the stored
                            // tables keep their previous rows.
                            serverData = Utility.parseServerDbDataJson(response)
                        }
                        catch (e: JSONException) { e.printStackTrace(); return@Listener }

                        serverDaos = Utility.initMDMSDB(applicationContext)

                        // Volley delivers this listener on the main thread, so the deletes and
                        // inserts run there.
                        saveMD(serverData)
                        saveMS(serverData)
                    },
                    Response.ErrorListener {
                        // Network errors are ignored, and the local tables stay as they were.
                        error ->
                    }) {}
            queue.add(stringRequest)

        }

    }

    /**
     * Compares the constant 61 with the stored value (default 0). When the constant is larger, it
     * stores 61 and returns true, so it returns true at most once per raise of the constant.
     */
    private fun chkAppVersion(): Boolean {
        val appVersionPf = "appVersion"
        var isUpdateAppVersion = false
        var res = false
        val newAppVersion = 61
        val appVersion = getSharedPreferences(appVersionPf, MODE_PRIVATE)
        val oldAppVersion = appVersion.getInt(appVersionPf, 0)
        if (newAppVersion > oldAppVersion) {
            isUpdateAppVersion = true
            res = true
        }

        if (isUpdateAppVersion) {
            saveAppVersion(newAppVersion)
        }

        return res
    }

    private fun saveAppVersion(newVersion: Int) {
        val appVerDataPf = "appVersion"
        val appVerKey   = "appVersion"
        val appVersionData = getSharedPreferences(appVerDataPf, MODE_PRIVATE)
        val kvs = appVersionData.edit()
        kvs.putInt(appVerKey, newVersion)
        kvs.apply()
    }

    /**
     * Returns false and records today when the stored day is earlier than today, and true
     * otherwise. On a first run the default "2000/01/01" is earlier, so it stores today and
     * returns false, which triggers a sync. A second launch on the same day compares equal and
     * returns true. Both dates are parsed from the same "yyyy/MM/dd" format, so time of day is
     * ignored.
     */
    private fun chkSyncDay(): Boolean {
        val dateFormat = "yyyy/MM/dd"
        val syncDayPf = "syncDay"
        val syncDayKey = "syncDay"
        var res = false
        val sdf = SimpleDateFormat(dateFormat)
        val syncDay = getSharedPreferences(syncDayPf, MODE_PRIVATE)
        val initdate = "2000/01/01"
        val strSyncDay = syncDay.getString(syncDayKey, initdate)
        val today = sdf.format(Date())

        var sday: Date? = null
        var td: Date? = null

        try {
            sday = sdf.parse(strSyncDay)
        }catch (e: ParseException) {e.printStackTrace()}
        try {
            td = sdf.parse(today)
        } catch (e: ParseException) {e.printStackTrace()}

        //syncDay < today ?
        if (sday!!.compareTo(td!!) == -1) {
            val kvs = syncDay.edit()
            kvs.putString(syncDayKey, today)
            kvs.apply()
        } else {
            res = true
        }

        return res
    }

    /**
     * Replaces the whole table: all rows are deleted, then each ms record from the response is
     * inserted.
     */
    private fun saveMS(serverData: ServerData) {

        val  msDao: MemberSnsDao = serverDaos.msDao!!
        msDao.deleteAll()

        for(ms in serverData.ms) {

            msDao.insert(ms)
        }
    }
    /**
     * Same replace pattern as saveMS. Only the deleteAll is guarded, so an SQLiteException there
     * is logged and the inserts still run.
     */
    private fun saveMD(serverData: ServerData) {

        try {
            val mdDao: MemberDataDao = serverDaos.mdDao!!
            mdDao.deleteAll()
        } catch(e: SQLiteException) {
            Log.d("Top saveMD", "" + e)
        }

        for(md in serverData.md) {

            serverDaos.mdDao!!.insert(md)
        }
   }


    private fun saveKidoKaisu() {
        val kidoKaisuPf = "kidoKaisu"
        val kidoKaisuKey = "kidoKaisu"
        val kidoKaisuData = getSharedPreferences(kidoKaisuPf, MODE_PRIVATE)
        val kidoKaisu = kidoKaisuData.getInt(kidoKaisuKey, 0)
        val editor = kidoKaisuData.edit()
        editor.putInt(kidoKaisuKey, kidoKaisu)
        editor.apply()
    }

    /**
     * The asynchronous get calls back on success, on a missing document and on failure. The last
     * two go straight to the list screen without downloading.
     */
    private fun readFireStore() {
        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection(COLLECTION_NAME).document(DOCUMENT_NAME)
        docRef.get().addOnCompleteListener(OnCompleteListener { task ->
            if (task.isSuccessful) {
                val document = task.result
                if (document!!.exists()) {
                    Log.d("Constraints", "DocumentSnapshot data: " + document.data)
                    // The version is stored as a string field named "value" and parsed to an Int
                    // here.
                    val remoteDirVer = document.getString("value")!!.toInt()
                    val file = File(filesDir.toString() + "/download")
                    // For example, with a remote 5, a local 5 and an existing folder, the list
                    // opens at once. A remote 6, or a deleted folder, triggers a download.
                    if (remoteDirVer <= localDirVer && file.exists()) {
                        finishTopActivity()
                    } else {
                        // the version is saved once its pages are downloaded
                        downloadFiles(remoteDirVer)
                    }
                } else {
                    Log.d("Constraints", "No such document")
                    finishTopActivity()
                }
            } else {
                Log.d("Constraints", "get failed with ", task.exception)
                finishTopActivity()
            }
        })
    }

    private fun saveDirVer(dirVer: Int) {
        val directoryVersion = getSharedPreferences(DOWNLOAD_DIR_VER_PREF_KEY, MODE_PRIVATE)
        val editor = directoryVersion.edit()
        editor.putInt(DOWNLOAD_DIR_VER_PREF_KEY, dirVer)
        editor.apply()
    }

    /**
     * Reads the saved directory version and defaults to 0 when saveDirVer has never run.
     */
    private val localDirVer: Int
        private get() {
            val directoryVersion = getSharedPreferences(DOWNLOAD_DIR_VER_PREF_KEY, MODE_PRIVATE)
            return directoryVersion.getInt(DOWNLOAD_DIR_VER_PREF_KEY, 0)
        }

    /**
     * Creates download/icon_image before starting the task, because extract writes png files there
     * and FileOutputStream cannot create missing folders. mkdirs returns false when the folder
     * already exists, so the "fails" log is normal on later downloads.
     */
    private fun downloadFiles(dirVer: Int) {
        progressbar.visibility = View.VISIBLE
        val iconImageDir = File(filesDir.toString() + "/download/icon_image")
        if (iconImageDir.mkdirs()) {
            Log.d("downloadFiles()", "success mkdirs iconImageDir")
        } else {
            Log.d("downloadFiles()", "fails mkdirs iconImageDir")
        }
        val task = DownLoadTask(dirVer)
        task.execute(DOWNLOAD_URL + DOWNLOAD_FILE_NAME)
    }

    /**
     * Starts Listmain and finishes this activity, so Back does not return here.
     */
    private fun finishTopActivity() {
        progressbar.visibility = View.INVISIBLE
        val intent = Intent(application, Listmain::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Streams each entry straight from the zip. A png goes to download/icon_image/<name>, an html
     * file to download/<name>, and every other entry is skipped. Any FileNotFoundException or
     * IOException ends the whole extraction, and files already written stay in place.
     */
    fun extract(filename: String) {
        try {
            val fis = FileInputStream(filename)
            // closes the zip and its file, also when a read or write fails
            ZipInputStream(fis).use { zis ->
                var zipentry: ZipEntry? = null
                while (zis.nextEntry.also { zipentry = it } != null) {
                    val outFileName = this@Top.filesDir.path + "/download"
                    val sb = StringBuilder(outFileName)
                    // Only the last path segment is kept, so zip folders are flattened. For
                    // example, "x/icons/m01.png" becomes download/icon_image/m01.png, and two
                    // entries with the same base name overwrite each other.
                    val file = File(zipentry!!.name)
                    if (getSuffix(zipentry!!.name) == "png") {
                        sb.append("/icon_image")
                    } else if (getSuffix(zipentry!!.name) != "html") {
                        // Folder entries and other file types are skipped, and no output stream is
                        // opened for them.
                        continue
                    }
                    val outPutFileName = sb.toString() + "/" + file.name

                    //出力ファイルのストリームを生成する
                    val fos = FileOutputStream(outPutFileName)
                    //BufferedOutputStream（ファイルストリームとともにクローズする）
                    BufferedOutputStream(fos).use { bos ->
                        //Zip内ファイルの読み込みバッファを生成する
                        val data = ByteArray(1024)
                        var len = 0
                        //Zip内ファイルを読み込む
                        while (zis.read(data).also { len = it } != -1) {
                            //ファイルに出力する
                            bos.write(data, 0, len)
                        }
                        //Zip内ファイルをクローズする
                        zis.closeEntry()
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * ZIPダウンロードタスク
     */
    private inner class DownLoadTask(private val dirVer: Int) : AsyncTask<String?, Int?, Boolean>() {
        // タグ
        private val mTAG: String
        /**
         * Runs on the main thread after doInBackground. Saving the version only after extract
         * returns means a failed download keeps the old number, so the next start tries again.
         */
        public override fun onPostExecute(isSucess: Boolean?) {
            // ダウンロード完了後のUI操作があればここに記載する
            if (isSucess == true) {
                Log.d("storage", "download成功！")
                extract(this@Top.filesDir.toString() + "/" + DOWNLOAD_FILE_NAME)
                saveDirVer(dirVer)
            } else {
                // the version stays unsaved, so the next start downloads again
                Toast.makeText(this@Top, getString(R.string.network_error), Toast.LENGTH_LONG).show()
            }
            finishTopActivity()
        }

        protected override fun onPreExecute() {
            // ダウンロード開始前のUI操作があればここに記載する
        }

        protected override fun onProgressUpdate(vararg values: Int?) {
            // プログレスバーの進捗表示を伴う場合、ここに記載する
        }

        /**
         * Returns true only when the whole response body has been copied to filesDir/download.zip.
         * It returns false on I/O or protocol errors, and null for a bad URL.
         */
        protected override fun doInBackground(vararg params: String?): Boolean? {
            var isSuccess = false
            // ダウンロード処理
            var url: URL? = null
            try {
                url = URL(params[0])
            } catch (e: MalformedURLException) {
                // URLの生成に失敗した場合の処理
                Log.e(
                    this.javaClass.simpleName,
                    "誤ったURL書式 : " + params[0],
                    e
                )
                // A null result is not true in onPostExecute, so it shows the network error toast
                // like a failed download.
                return null
            }
            var connection: HttpURLConnection? = null
            try {
                connection = url!!.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // Matches API levels 14 through 18 only, because of the strict greater-than and
                // less-than checks.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    connection.setRequestProperty("Connection", "close")
                }
                // Both timeouts are 60000 ms: one limits the connection setup, the other any
                // single wait for data.
                connection.readTimeout = TIMEOUT_MILLIS
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.connect()
                // ダウンロード予定のコンテントサイズを取得する
                val total = connection.contentLength
                val outPutFileName =
                    this@Top.filesDir.toString() + "/" + DOWNLOAD_FILE_NAME
                // use closes the output file and the input stream even when a read or write
                // throws, before the catch blocks run.
                BufferedInputStream(connection.inputStream).use { inputStream ->
                    FileOutputStream(outPutFileName).use { output ->
                        var received: Long = 0
                        val buf = ByteArray(1024)
                        var len: Int
                        while (inputStream.read(buf).also { len = it } != -1) {
                            output.write(buf, 0, len)
                            received += len.toLong()
                            // プログレスダイアログを表示する場合は、ここで進捗率を計算する
                        }
                        output.flush()
                    }
                }
                // Reached only after the copy loop hits end of stream and the flush succeeds.
                isSuccess = true
            } catch (e: ProtocolException) {
                Log.e(mTAG, "total received = " + 0, e)
            } catch (e: IOException) {
                Log.e(mTAG, e.message, e)
            } finally {
                // Runs on success and on each caught exception, so the connection is released
                // either way.
                if (connection != null) {
                    try {
                        connection.disconnect()
                    } catch (e: Exception) {
                        Log.e(mTAG, e.message, e)
                    }
                }
            }
            return isSuccess
        }

        init {
            mTAG = DownLoadTask::class.java.simpleName
        }
    }
}
