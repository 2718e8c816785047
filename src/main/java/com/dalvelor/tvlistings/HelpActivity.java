package com.dalvelor.tvlistings;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the web page given in the extra "ARG_URL" (the privacy page).
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("ARG_URL"));
    }
}
