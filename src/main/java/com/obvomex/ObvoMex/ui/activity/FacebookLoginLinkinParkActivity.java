package com.obvomex.ObvoMex.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * The client's web Facebook sign-in (the client's facebook_login_url, given as the "url" extra).
 * The flow ends on a page whose text is a JSON object: the signed-in user with its code and
 * tokens, or an "error". That text is handed back as the "url" extra with RESULT_OK; Back cancels.
 */
public class FacebookLoginLinkinParkActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("document.body ? document.body.innerText : ''", value -> onPageText(value));
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    /** value: the page's text as a JavaScript string literal */
    void onPageText(String value) {
        try {
            String text = new JSONObject("{\"t\":" + value + "}").getString("t").trim();
            JSONObject answer = new JSONObject(text);
            if (answer.has("user") || answer.has("error")) {
                setResult(RESULT_OK, new Intent().putExtra("url", text));
                finish();
            }
        } catch (Exception e) {
            // not the flow's last page yet
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }
}
