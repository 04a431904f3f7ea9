/*
 * Stand-in for the share-menu library, which no registry here serves: an AppCompatActivity whose
 * options menu shares the page its WebView shows (title and address, with the app's name) through
 * an ACTION_SEND chooser. Only the members the app calls are here.
 */
package biz.soushu.sharemenu_bar;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;

public class ShareMenuActivity extends AppCompatActivity {
    /** Kept clear of the ids that the app's own menu items use. */
    public static final int MENU_SHARE = 0x5A4E;

    private WebView webView;
    private String appName = "";

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Share");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE && webView != null) {
            String title = webView.getTitle() == null ? "" : webView.getTitle();
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, title + "\n" + webView.getUrl() + "\n" + appName);
            startActivity(Intent.createChooser(send, appName));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
