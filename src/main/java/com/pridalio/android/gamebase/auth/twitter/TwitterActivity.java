/*
 * Hosts a WebView that loads a login page with the caller's OAuth token appended, then returns
 * either a verifier or a PIN code to the calling activity through setResult. onCreate reads the
 * intent extras, sets up the views and clients, optionally clears cookies, and loads the URL. The
 * WebViewClient hides the page while it loads and passes each finished URL to handleAuthPage. In
 * PIN mode, a script injected into the page calls back through the JavaScript bridge; otherwise
 * the oauth_verifier query parameter is read from the finished URL. Back, the close button, a
 * "denied" query parameter and main-frame load errors each end the activity with their own result
 * code.
 */
package com.pridalio.android.gamebase.auth.twitter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.log.Logger;

import java.net.URI;
import java.net.URISyntaxException;

import jp.nyangrila.game.R;

/**
 * Twitter로그인 요청 시 OAuth 및 기타 작업이 이루어지는 WebView.
 */

public class TwitterActivity extends Activity
{
    /**
     * Shown while a page loads and filled from the chrome client's progress values (0 to 100).
     */
    private ProgressBar progressBar;
    private WebView     webView;

    private View     closeButton;
    private TextView titleView;

    private WebViewClient  webViewClient;
    private WebChromeClient webChromeClient;

    private boolean isDebugMode          = false;
    private boolean shouldClearSession   = false;
    /**
     * Chooses how handleAuthPage reads the result: scraping the page through the JS bridge when
     * true, or the oauth_verifier URL parameter when false.
     */
    private boolean isUsingPinCode       = false;

    /**
     * Back is treated as a user cancellation, so it finishes with result 101 instead of the
     * default back behaviour.
     */
    @Override
    public void onBackPressed()
    {
        cancelLogin();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_layout);

        Intent intent = getIntent();

        String twitterLoginUrl  = intent.getStringExtra("twitterLoginUrl");
        String oAuthToken       = intent.getStringExtra("oAuthToken");

        isDebugMode         = intent.getBooleanExtra("isDebugMode",         false);
        shouldClearSession  = intent.getBooleanExtra("shouldClearSession",  false);
        isUsingPinCode      = intent.getBooleanExtra("isUsingPinCode",      false);

        initTitleView();
        initCloseButton();
        initWebView();
        // setWebContentsDebuggingEnabled is a static WebView switch, so it applies to every
        // WebView in the process, not only this one.
        setWebDebugging(isDebugMode);
        // Attached before loadUrl so that the script injected in handleAuthPage can reach
        // window.twitterJsInterface on the loaded page.
        attachPinCodeInterface(webView);
        // The clients read progressBar only in load callbacks, which start after loadUrl below, so
        // it is assigned before first use.
        initProgressBar();

        if(shouldClearSession)
        {
            // Removing cookies before the load keeps the login page from reusing an earlier
            // session.
            clearCookies();
        }

        String tempUrl = buildLoginUrl(twitterLoginUrl, oAuthToken);
        Logger.d("TwitterActivity", "Twitter Login URL: " + tempUrl);
        webView.loadUrl(tempUrl);
    }

    private String buildLoginUrl(String loginUrl, String oAuthToken)
    {
        Uri.Builder uriBuilder = Uri.parse(loginUrl).buildUpon();

        // oAuth Token
        uriBuilder.appendQueryParameter("oauth_token",   oAuthToken);

        return uriBuilder.build().toString();
    }

    private void initTitleView()
    {
        titleView = (TextView)findViewById(R.id.title_view);
        titleView.setText("Twitter Login");
    }

    /**
     * Every exit from the activity goes through here, so the result code and intent are always set
     * before finish.
     */
    private void finishWithResult(int activityResultCode, Intent activityResultIntent)
    {
        setResult(activityResultCode, activityResultIntent);
        finish();
    }

    /**
     * Error exit: result code 102 with an "error" extra holding the text from buildErrorMessage.
     */
    private void finishWithError(int errorCode, String errorDescription)
    {
        String errorMessage = buildErrorMessage(errorCode, errorDescription);

        Intent intent = new Intent();
        intent.putExtra("error", errorMessage);

        finishWithResult(102, intent);
    }

    private void attachPinCodeInterface(WebView webView)
    {
        webView.addJavascriptInterface(new TwitterGetPinCodeJavaScriptInterface(), "twitterJsInterface");
    }

    /**
     * Runs on every finished page, including intermediate ones, so it must ignore pages that carry
     * no result.
     */
    private void handleAuthPage(WebView view, String finishedUrl)
    {
        if(isUsingPinCode)
        {
            // The script passes the innerHTML of '#oauth_pin > p > kbd > code', or null when that
            // element is absent, to getPinCode, which decides whether a PIN was found.
            String javaScriptCode = "window.twitterJsInterface.getPinCode((function() { var ele_code = document.querySelector('#oauth_pin > p > kbd > code'); if(ele_code === null) return null; var code = ele_code.innerHTML; return code;})())";
            view.loadUrl("javascript:" + javaScriptCode);
        }
        else
        {
            // For ".../cb?oauth_token=t&oauth_verifier=v" this yields "v"; pages without the
            // parameter give null and are skipped.
            String oAuthVerifier = extractVerifier(finishedUrl);
            if(oAuthVerifier != null)
            {
                view.setVisibility(View.INVISIBLE);
                finishWithVerifier(oAuthVerifier);
            }
        }
    }

    private void finishWithPinCode(String pinCode)
    {
        Intent intent = new Intent();
        intent.putExtra("pinCode", pinCode);

        finishWithResult(100,  intent);
    }

    private void setWebDebugging(boolean isDebugging)
    {
        // setWebContentsDebuggingEnabled exists only from API 19, so older devices skip the call.
        if(Build.VERSION.SDK_INT >= 19)
        {
            Logger.d("TwitterActivity", "Set WebView Debugging(" + (isDebugging ? "true" : "false") + ")");
            WebView.setWebContentsDebuggingEnabled(isDebugging);
        }
    }

    /**
     * Maps known WebViewClient error constants to text and appends the raw code and description,
     * e.g. a timeout with "timed out" becomes "WebView Client Timeout(WebViewClient ErrorCode:
     * <code>, Error Description: timed out)".
     */
    private String buildErrorMessage(int errorCode, String errorDescription)
    {
        StringBuilder sb = new StringBuilder();

        if (errorCode == WebViewClient.ERROR_AUTHENTICATION)
        {
            sb.append("User authentication failed on server");
        }
        else if (errorCode == WebViewClient.ERROR_CONNECT)
        {
            sb.append("Failed to connect to the server");
        }
        else if (errorCode == WebViewClient.ERROR_BAD_URL)
        {
            sb.append("Malformed URL");
        }
        else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE)
        {
            sb.append("Failed to perform SSL handshake");
        }
        else if (errorCode == WebViewClient.ERROR_TIMEOUT)
        {
            sb.append("WebView Client Timeout");
        }
        else
        {
            sb.append("Unknown Error.");
        }

        sb.append("(WebViewClient ErrorCode: " + errorCode + ", ");
        sb.append("Error Description: " + errorDescription + ")");

        return sb.toString();
    }

    private void initCloseButton()
    {
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelLogin();
            }
        });
    }

    /**
     * Uses the same result code, 100, as finishWithPinCode; the caller tells the two apart by the
     * extra key, "oAuthVerifier" or "pinCode".
     */
    private void finishWithVerifier(String oAuthVerifier)
    {
        Intent intent = new Intent();
        intent.putExtra("oAuthVerifier", oAuthVerifier);

        finishWithResult(100,  intent);
    }

    private String extractVerifier(String url)
    {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("oauth_verifier");
    }

    private void initProgressBar()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private class TwitterGetPinCodeJavaScriptInterface
    {
        @JavascriptInterface
        public void getPinCode(final String pinCode)
        {
            // Empty, "undefined" and "null" mean the page is not the PIN page, so the hidden
            // WebView is shown again for the user to interact with.
            if(TextUtils.isEmpty(pinCode) || pinCode.equalsIgnoreCase("undefined") || pinCode.equalsIgnoreCase("null"))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            }
            else
            {
                if(pinCode.length() > 0)
                {
                    Logger.d("TwitterActivity", "Twitter pinCode: " + pinCode);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            webView.setVisibility(View.INVISIBLE);
                            finishWithPinCode(pinCode);
                        }
                    });
                }
            }
        }
    }

    /**
     * User cancellation: result code 101 with error "userCanceled". It is reached from back, the
     * close button and isDenied.
     */
    private void cancelLogin()
    {
        Intent intent = new Intent();
        intent.putExtra("error", "userCanceled");

        finishWithResult(101, intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void clearCookies()
    {
        // From Lollipop on, removal is asynchronous and reports through the callback. Older APIs
        // create the CookieSyncManager singleton first and then clear synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.removeAllCookies(new ValueCallback<Boolean>()
            {
                @Override
                public void onReceiveValue(Boolean aBoolean)
                {
                    Logger.d("TwitterActivity", "aBoolean : " + aBoolean);
                }
            });
        }
        else
        {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        webView         = (WebView)findViewById(R.id.webview);
        webViewClient   = new TwitterWebViewClient();
        webChromeClient = new TwitterChromeClient();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        WebSettings webSettings = webView.getSettings();
        // The PIN-mode script and the JS bridge both depend on JavaScript being enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    private class TwitterChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);

            progressBar.setProgress(newProgress);
        }
    }

    private class TwitterWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            // Each new page starts hidden. Only getPinCode's no-PIN path makes the WebView visible
            // again.
            webView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            Logger.d("TwitterActivity", "onPageStarted(" + url + ")");
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.INVISIBLE);
            // Passes the activity's webView; it is the same instance as view, because this client
            // is attached only to it.
            handleAuthPage(webView, url);
        }

        /**
         * Splits the query on "&" and matches by prefix, so "?a=1&denied=x", and even a key like
         * "deniedFoo", cancel the login. A URISyntaxException is logged and counts as not denied.
         */
        private boolean isDenied(String url)
        {
            try
            {
                URI uri = new URI(url);
                String query = uri.getQuery();

                if(null != query && !query.isEmpty())
                {
                    String tempQuery[] = query.split("&");
                    for(String tempString : tempQuery)
                    {
                        if(tempString.startsWith("denied"))
                        {
                            //Twitter App로 Auth 접근 시 차단한 경우.
                            cancelLogin();
                            return true;
                        }
                    }
                }
            }
            catch(URISyntaxException e)
            {
                Logger.e("TwitterActivity", "Error is occured when twitter logged-in process.(" + e.toString() + ")");
                return false;
            }


            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // When the URL is denied, cancelLogin has already started finishing the activity;
            // returning false lets the WebView handle the URL itself.
            if (isDenied(url))
                return false;

            // The base WebViewClient returns false, so every other URL also loads inside this
            // WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // The API 24+ overload reduces the request to its URL string so that both overloads
            // share one denial check.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            // Errors from subresources such as images or scripts are ignored; only the main
            // document can end the login.
            if(!request.isForMainFrame())
                return;

            String failingUrl = request.getUrl().toString();
            // This API 23+ overload forwards main-frame errors to the older signature so both share one error path.
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Logger.w("TwitterActivity", description + "(errorCode:" + errorCode + ", failingUrl:" + failingUrl + ")");

            // A failure on the login callback URL does not count as a login error. The page is
            // only hidden, and the activity stays open.
            if(failingUrl.startsWith("gamebase://twitterLoginCallback"))
                webView.setVisibility(View.INVISIBLE);
            else
                finishWithError(errorCode, description);
        }
    }
}
