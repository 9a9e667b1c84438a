/*
 * Opens a single page in a WebView under a title bar whose back button closes the screen.
 */
package com.galvavex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the "Url" extra in a WebView under the "name" extra as its title.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.headerTitle)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without stepping back through the page's own history.
                finish();
            }
        });
        WebView webView = findViewById(R.id.webView);
        // With a client set, links the page follows load in this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(getIntent().getStringExtra("Url"));
    }
}
