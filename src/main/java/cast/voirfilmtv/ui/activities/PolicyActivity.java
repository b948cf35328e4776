/*
 * Shows a web page in a WebView under a toolbar. When the intent carries a "gare" extra, the page
 * comes from the "url" extra and the toolbar shows a welcome title; otherwise a fixed site address
 * joined with the terms_link string loads under the privacy title. Without a network the WebView
 * is hidden and the error layout shown.
 */
package cast.voirfilmtv.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cast.voirfilmtv.App;
import cast.voirfilmtv.R;

public class PolicyActivity extends AppCompatActivity {
    public String source;
    public String url;
    public LinearLayout errorLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // getStringExtra returns null for a missing key, leaving source null and the policy page
        // chosen.
        try {
            source = getIntent().getStringExtra("gare");
            url = getIntent().getStringExtra("url");

        } catch (Exception e) {
            Log.d("libolo", "likata");
        }
        if (source != null) {
            toolbar.setTitle("Bienvenu sur Ciné Nova");
        } else {
            toolbar.setTitle(getResources().getString(R.string.policy_privacy));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.web_view);
        errorLayout = findViewById(R.id.ll_error);
        if (App.isNetworkAvailable()) {
            errorLayout.setVisibility(View.GONE);
            if (source != null) {
                // source only selects this branch; url is loaded whatever it holds.
                webView.loadUrl(url);
            } else {
                webView.loadUrl("https://cinenova.example/" + getResources().getString(R.string.terms_link));
            }

        } else {
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
