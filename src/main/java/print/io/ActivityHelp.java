/*
 * Shows the configured help page in a JavaScript-enabled WebView, keeps every link the page
 * follows inside that view, and tracks the screen on each resume. Back walks the page history
 * first, and leaves with a slide animation only when no history is left.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.Analytics;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityHelp extends ActivitySideMenu {
    
    private WebView webView;
    
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        }else {
            onClickBack(webView);
        }
    }
    
    public void onClickBack(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        
        webView.loadUrl(PIO.getConfig().getHelpUrl());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(this).trackScreen("Help");
    }
}
