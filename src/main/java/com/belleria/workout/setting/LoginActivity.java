/*
 * Hosts a WebView that loads the login page named by EXTRA_LOGIN_URL and turns the login outcome
 * into an activity result. The login can finish in two ways: a navigation whose URL starts with
 * the EXTRA_REDIRECT_URL value plus "?code" is intercepted and its code parameter returned, or
 * page script calls the bridge registered as "javaScriptCallToApp" to hand over a token, or a code
 * with a state. The WebViewClient records each page start in currentPageUrl, and both bridge
 * methods accept data only while that page has the same scheme, host and port as the login URL.
 */
package com.belleria.workout.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belleria.workout.R;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    public static final String
            EXTRA_NAME = "EXTRA_NAME",
            EXTRA_LOGIN_URL = "EXTRA_LOGIN_URL",
            EXTRA_REDIRECT_URL = "EXTRA_REDIRECT_URL";

    /**
     * Result extra keys: the redirect path sets only RESULT_CODE, sendCode sets RESULT_CODE and
     * RESULT_STATE, and sendToken sets only RESULT_TOKEN.
     */
    public static final String
            RESULT_CODE = "RESULT_CODE",
            RESULT_TOKEN = "RESULT_TOKEN",
            RESULT_STATE = "RESULT_STATE";

    private WebView loginWebview;

    /**
     * Written on the UI thread in onPageStarted but read from bridge calls, which WebView runs on
     * its own background thread; volatile makes the latest URL visible there.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginWebview = (WebView) findViewById(R.id.web_view);

        WebSettings settings = loginWebview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        // The bridge below can only be called from page script when JavaScript is enabled.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Page script reaches the inner JsInterface methods as javaScriptCallToApp.sendToken(...)
        // and javaScriptCallToApp.sendCode(...).
        loginWebview.addJavascriptInterface(new JsInterface(this), "javaScriptCallToApp");
        loginWebview.setWebChromeClient(new WebChromeClient());

        // The client is set before loadLoginURL so that even the first navigation updates
        // currentPageUrl and can be intercepted.
        configureWebViewClient();

        // The per-WebView third-party cookie setting exists only from Lollipop on; older versions
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(loginWebview, true);
        }
        loadLoginURL();
    }

    private void configureWebViewClient() {
        loginWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start updates the origin that isFromLoginOrigin checks before a
                // bridge call is accepted.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.w(TAG, "onReceivedSslError: " + error);
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();

                // Pre-N callback; returning true stops the WebView loading the redirect URL
                // because the activity is already finishing with a result.
                return handleUrl(Uri.parse(url)) || super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // API 24+ variant; it receives the Uri directly and applies the same handleUrl
                // logic.
                return handleUrl(request.getUrl()) || super.shouldOverrideUrlLoading(view, request);
            }

            private boolean handleUrl(Uri url) {
                String redirectUrl = getIntent().getStringExtra(EXTRA_REDIRECT_URL) + "?code";

                if (url.toString().startsWith(redirectUrl)) {
                    return makeResult(url.getQueryParameter("code"));
                }
                return false;
            }

            // With a non-empty code the activity returns RESULT_OK and true stops the navigation;
            // with a null or empty code it finishes without setting a result, so the caller sees
            // RESULT_CANCELED, and false lets the WebView continue.
            private boolean makeResult(String code) {
                if (code != null && !code.isEmpty()) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(RESULT_CODE, code);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return true;
                } else {
                    finish();
                    return false;
                }
            }
        });
    }

    private void loadLoginURL() {
        String url = getIntent().getStringExtra(EXTRA_LOGIN_URL);

        loginWebview.loadUrl(url);
    }

    /**
     * Returns false until a page has started or when the login extra is absent. Scheme and host
     * compare case-insensitively and ports compare exactly, where getPort gives -1 when no port is
     * written; so a page on the login host in other letter case matches, but an explicit :443 on
     * only one side compares 443 with -1 and fails.
     */
    private boolean isFromLoginOrigin() {
        String page = currentPageUrl;
        String login = getIntent().getStringExtra(EXTRA_LOGIN_URL);
        if (page == null || login == null) {
            return false;
        }
        Uri p = Uri.parse(page);
        Uri l = Uri.parse(login);
        return p.getHost() != null && p.getHost().equalsIgnoreCase(l.getHost())
                && p.getScheme() != null && p.getScheme().equalsIgnoreCase(l.getScheme())
                && p.getPort() == l.getPort();
    }

    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        /**
         * Calls from a page outside the login origin are dropped silently; otherwise the token is
         * returned as RESULT_OK and the activity finishes.
         */
        @JavascriptInterface
        public void sendToken(String token) {
            Log.d("JavascriptInterface", "sendToken");
            if (!isFromLoginOrigin()) {
                return;
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra(RESULT_TOKEN, token);
            setResult(RESULT_OK, resultIntent);
            LoginActivity.this.finish();
        }

        /**
         * Same origin check as sendToken; the log line records the state but never the code.
         */
        @JavascriptInterface
        public void sendCode(String code, String state) {
            Log.d("JavascriptInterface", "sendCode, state=" + state);
            if (!isFromLoginOrigin()) {
                return;
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra(RESULT_CODE, code);
            resultIntent.putExtra(RESULT_STATE, state);
            setResult(RESULT_OK, resultIntent);
            LoginActivity.this.finish();
        }
    }
}
