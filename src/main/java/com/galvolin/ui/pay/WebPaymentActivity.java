package com.galvolin.ui.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.Order;
import com.galvolin.entity.OrderStoreHolder;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CheckOrderRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.WebviewRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.Md5Util;
import com.galvolin.utils.SignUtil;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPaymentActivity extends Activity {

    /**
     * Copied into every Order that verifyOrder builds.
     */
    private final int paymentType = 3;
    /**
     * Deserialized from the "request" extra in onCreate and read by verifyOrder; if the extra is
     * absent this stays null, and verifyOrder's getServerId call then throws inside its try, so no
     * Order is stored.
     */
    private PaymentManager.PaymentRequest paymentRequest = null;
    /**
     * Portrait until onCreate sets it from the controller (0 gives landscape, any other value
     * portrait); it is also passed to the token app as the "screen_orientation" extra.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Overwritten on every startTokenApp call from the link's query string, then handed to
     * handleMissingApp as an argument.
     */
    private String packageDownloadUrl;

    /**
     * Copies in 1024-byte chunks until read returns -1, so a 2500-byte asset is written as 1024,
     * 1024 and 452 bytes; neither stream is closed here, so the caller closes both.
     */
    private void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[1024];
        int len;

        while ((len = from.read(buf)) != -1) {
            to.write(buf, 0, len);
        }
    }

    /**
     * 请求安装 assets/gavegame.apk
     */
    private void installGameApk(final Intent intent, final String url) {

        InputStream from;
        OutputStream to;
        Intent installIntent;
        // Copies assets/gavegame.apk to Download/assetgavegame.apk on external storage, which
        // needs write permission (startTokenApp only calls the prompt for this path when it is
        // granted), then hands the copy to the system installer.
        final AssetManager manager = this.getAssets();

        try {
            from = manager.open("gavegame.apk");
            String gameDir = Environment.getExternalStorageDirectory() + "/Download/";
            File dirFile = new File(gameDir);
            if (!dirFile.exists()) {
                // mkdir creates only the last path element and its result is ignored; if it fails,
                // the FileOutputStream below throws and the catch handles it.
                dirFile.mkdir();
            }

            File toFile = new File(gameDir, "assetgavegame.apk");

            // Replaces any copy left by an earlier attempt.
            to = new FileOutputStream(toFile);
            copyStream(from, to);
            from.close();
            to.flush();
            to.close();

            installIntent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so it has to run before the addFlags call below or
                // NEW_TASK would be cleared.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予读取权限
                fileUri = FileProvider.getUriForFile
                        (this, getApplicationInfo().packageName + ".fileProvider", toFile);
            } else {
                fileUri = Uri.fromFile(toFile);
            }

            // The Android package MIME type is what routes this ACTION_VIEW to the system
            // installer.
            installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(installIntent);

            // The installer runs on its own, so the app is looked up again when the user retries.
            AlertDialog.Builder dialog = buildRetryDialog(intent, url);
            dialog.create().show();
        } catch (IOException e) {
            // Any IOException above lands here and is only logged, so neither the installer nor
            // the retry dialog appears.
            Debug.w(e);
        }
    }

    /**
     * 检测 assets 中是否包含指定的apk文件
     */
    private boolean hasAssetApk(String name) {
        final AssetManager manager = this.getAssets();
        try {
            // Lists only the asset root, so an APK in a subfolder is not found; the name is
            // trimmed, but each listed name must then match it exactly. An IOException gives
            // false.
            String[] fileNames = manager.list("");
            for (int i = 0; i < fileNames.length; i++) {
                String tempName = fileNames[i];
                if (tempName.equals(name.trim())) {
                    return true;
                }
            }
        } catch (IOException el) {
            el.printStackTrace();
        }
        return false;
    }

    /**
     * 检测到 assets/gavegame.apk 的dialog
     */
    protected AlertDialog.Builder buildInstallPromptDialog(String message, final Intent intent, final String url) {
        // Not cancelable, so the user must choose: cancel ends the activity, and confirm copies
        // and installs the bundled APK, keeping the intent and url so the retry dialog can
        // relaunch the app afterwards.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        builder.setNegativeButton(TR.string.gg_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebPaymentActivity.this.finish();
            }

        });

        builder.setPositiveButton(TR.string.gg_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                installGameApk(intent, url);
            }

        });

        builder.setCancelable(false);
        return builder;

    }

    /**
     * 请求安装 gavegame.apk 的dialog
     */
    protected AlertDialog.Builder buildDownloadDialog(String message, final Intent intent, final String url, final String openUrl) {
        // On confirm the download URL opens in an outside viewer and the retry dialog appears
        // right away, waiting for the user to come back after installing; cancel ends the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(TR.string.gg_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebPaymentActivity.this.finish();
            }

        });
        builder.setPositiveButton(TR.string.gg_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUrl(openUrl);
                AlertDialog.Builder retryDialog = buildRetryDialog(intent, url);
                retryDialog.create().show();
            }

        });
        builder.setCancelable(false);
        return builder;
    }

    /**
     * 退出当前页面
     */
    protected void finishSafely() {
        // Posts finish through the controller so this can be called from any thread; if posting
        // throws, the error is logged and the activity stays open.
        try {
            GalvolinController.getInstance().post2MainThread(new Runnable() {
                @Override
                public void run() {
                    Debug.w("WebPaymentActivity", "safe finish");
                    WebPaymentActivity.this.finish();
                }
            });
        } catch (Exception e) {

            Debug.w("WebPaymentActivity", "safe finish exception :");
            Debug.w("WebPaymentActivity", e.toString());
        }
    }

    /**
     * 启动签名匹配的token app，找不到时提示安装
     */
    protected void startTokenApp(final Intent intent, String url) {
        // setSelector exists from API 15; clearing it makes the query and launch match the intent
        // itself.
        if (Build.VERSION.SDK_INT >= 15) {
            intent.setSelector(null);
        }
        // Each activity that can handle the intent is returned, so the signature check below picks
        // among all of them.
        List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(intent, 0);

        Uri uri = Uri.parse(url);
        // All link data (download URL, package_sign, inclusions_signature) comes from the query
        // string of the URL the page tried to open.
        packageDownloadUrl = uri.getQueryParameter("packgae_download_url");
        Debug.d("WebPaymentActivity", "UrlLoading packgae_download_url " + packageDownloadUrl);
        Debug.d("WebPaymentActivity", "UrlLoading package = " + uri.getQueryParameter("package") + ", package_sign = " + uri.getQueryParameter("package_sign"));
        Debug.d("WebPaymentActivity", "UrlLoading resolves.size = " + resolves.size());
        if (resolves.size() > 0) {
            for (ResolveInfo resolve : resolves) {
                String packageName = resolve.activityInfo.packageName;
                // Each candidate's signature hash is MD5-hashed and compared with package_sign;
                // the first match is launched by explicit class name. With two candidates where
                // only the second matches, the second is started. If package_sign is absent,
                // equals(null) is false and nothing launches.
                String packageSign = Md5Util.md5(SignUtil.getSignatureHash(WebPaymentActivity.this, packageName));
                Debug.d("WebPaymentActivity", "UrlLoading resolves packageName = " + packageName);
                Debug.d("WebPaymentActivity", "UrlLoading resolves packageSign = " + packageSign);
                if (packageSign.equals(uri.getQueryParameter("package_sign"))) {
                    intent.setClassName(packageName, resolve.activityInfo.name);
                    // This request code must match the check in onActivityResult, or the result is
                    // ignored.
                    startActivityForResult(intent, 16800);
                    return;
                }
            }
        }
        /**
         * 检查是否具有磁盘存储权限
         */
        int hasPremiss = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only the install-prompt branch returns early: a missing permission shows a toast and
        // still falls through to handleMissingApp, as does a missing asset or a signature
        // mismatch.
        if (hasPremiss != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, GalvolinString.token_app_url_not_authorize, Toast.LENGTH_LONG).show();
        } else if (hasAssetApk("gavegame.apk")
                && GalvolinController.getInstance().getSign().equals(uri.getQueryParameter("inclusions_signature"))) {
            AlertDialog.Builder builder = buildInstallPromptDialog(GalvolinString.token_app_url_not_exist_please_install, intent, url);
            builder.create().show();
            return;
        }
        handleMissingApp(intent, url, packageDownloadUrl);
    }

    /**
     * 处理没有安装token app的情况
     */
    protected void handleMissingApp(Intent intent, String url, final String packageDownloadUrl) {
        // A null or empty download URL ends with a toast and finishSafely; otherwise the user is
        // offered the download.
        if (packageDownloadUrl != null && !packageDownloadUrl.equals("")) {
            AlertDialog.Builder dialog = buildDownloadDialog(GalvolinString.token_app_not_installed_tips, intent, url, packageDownloadUrl);
            dialog.create().show();
        } else {
            Toast.makeText(this, TR.string.gg_token_app_url_not_exist, Toast.LENGTH_LONG).show();
            finishSafely();
        }
    }

    /**
     * 打开一个url
     */
    protected void openUrl(final String url) {
        // Runs on the UI thread so it can be called from a dialog callback or another thread; with
        // no handler for the URI, startActivity throws ActivityNotFoundException.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }

        });
    }

    /**
     * 校验订单
     */
    protected void verifyOrder(final String orderId, final PaymentManager.PaymentRequest req) {
        // Asks the server for the order's state; the callbacks fill in the rest.
        new CheckOrderRequest(orderId, null) {

            @Override
            protected void onCheckOrderSuccess(JSONObject json) {

                try {
                    Debug.d("WebPaymentActivity", "onCheckOrderSuccess");
                    // Server values from the response are merged with the server and player fields
                    // of the original request.
                    Order order = new Order();
                    order.setOrderId(orderId);
                    order.setPayWay(json.optString("payment_type"));
                    order.setPaymentType(paymentType);
                    order.setPaySum(json.optDouble("pay_sum"));
                    order.setServerId(req.getServerId());
                    order.setServerName(req.getServerName());
                    order.setGameUserId(req.getGameUserId());
                    order.setGameUsername(req.getGameUsername());
                    // optString yields "" for a missing key, and parseInt("") throws
                    // NumberFormatException, so a response missing create_at, update_at, amount or
                    // count stores nothing and only logs.
                    order.setCreatedAt(Integer.parseInt(json.optString("create_at")));
                    order.setUpdatedAt(Integer.parseInt(json.optString("update_at")));

                    order.setAmount(Float.parseFloat(json.optString("amount")));
                    order.setProductId(json.optString("product_id"));
                    order.setProductName(json.optString("product_name"));
                    order.setProductDescription(json.optString("product_description"));
                    order.setCurrency(json.optString("currency"));
                    order.setCount(Integer.parseInt(json.optString("count")));
                    order.setCreatedAt(Integer.parseInt(json.optString("create_at")));
                    order.setUpdatedAt(Integer.parseInt(json.optString("update_at")));
                    // Reached only when every field above parsed.
                    OrderStoreHolder.getStore().putOrder(order);

                    // Status 100 or higher counts as finished: "100" emits FINISH_ORDER, "99" does
                    // not. A non-numeric status throws after the order is already stored.
                    if (Integer.valueOf(json.optString("status")) >= 100) {
                        Debug.d("WebPaymentActivity", "track finish event");
                        GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("FINISH_ORDER")
                                .addParam("orderId", orderId));
                    }

                } catch (Exception e) {
                    Debug.w("WebPaymentActivity", "checkPurchase throw exception");
                    Debug.w(e);
                }
            }

            @Override
            protected void onCheckOrderFailed(int code, String errorMessage) {
                // Failure is only logged; no dialog is shown and the activity state is not
                // touched.
                Debug.w("WebPaymentActivity", "checkPurchase : failed to checkPurchase " + code + ", " + errorMessage);
            }
        }.connect();
    }

    /**
     * Shared by the close button and the back key: confirm ends the activity, cancel only
     * dismisses the dialog so the payment page stays open.
     */
    protected AlertDialog.Builder buildCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(TR.string.gg_pay_cancel_tips);
        builder.setPositiveButton(TR.string.gg_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebPaymentActivity.this.finish();
            }
        });

        builder.setNegativeButton(TR.string.gg_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder;
    }

    /**
     * 重新尝试启动token app 的dialog
     */
    protected AlertDialog.Builder buildRetryDialog(final Intent intent, final String url) {

        // Confirm reruns startTokenApp with the same intent and url, which queries the package
        // manager again so a newly installed app is found; cancel ends the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(TR.string.gg_token_retry_tips);

        builder.setNegativeButton(TR.string.gg_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebPaymentActivity.this.finish();
            }

        });

        builder.setPositiveButton(TR.string.gg_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startTokenApp(intent, url);
            }

        });

        builder.setCancelable(false);
        return builder;
    }


    /**
     * Used by payResult to show the page's message; confirm ends the activity.
     */
    public AlertDialog.Builder buildMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(TR.string.gg_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebPaymentActivity.this.finish();
            }

        });
        return builder;
    }

    /**
     * Called from page script as js2java.closeDialog(); bridge calls arrive off the UI thread,
     * hence runOnUiThread.
     */
    @JavascriptInterface
    public void closeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Debug.d("WebPaymentActivity", "close dialog");
                finishSafely();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.d("WebPaymentActivity", "onActivityResult  requestCode = " + requestCode + " resultCode " + resultCode);
        // Only the token app launched by startTokenApp is handled; other request codes leave the
        // activity open.
        if (requestCode == 16800) {
            try {
                Debug.d("WebPaymentActivity", "onActivityResult token app return");
                // If the token app returns no Intent, data is null, this throws, and the catch
                // still finishes.
                int resultcode = data.getIntExtra("code", -1);
                String message = data.getStringExtra("message");
                String orderID = data.getStringExtra("orderID");
                String productId = data.getStringExtra("productID");
                Debug.d("WebPaymentActivity", "onActivityResult  code = " + resultcode + " , message = " + message
                        + " , orderID = " + orderID + " , productID = " + productId);
                // Both the activity result and the "code" extra must signal success: RESULT_OK
                // with code 1, or RESULT_CANCELED with code 0, finishes without verifying.
                if (resultCode == Activity.RESULT_OK && resultcode == 0) {
                    verifyOrder(orderID, paymentRequest);
                }
                // The activity ends whether or not the payment succeeded.
                finish();
            } catch (Exception e) {
                Debug.w("WebPaymentActivity", "onActivityResult throw exception :");
                Debug.w("WebPaymentActivity", e.toString());
                finish();
            }


        }
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        screenOrientation = (GalvolinController.getInstance().getScreenOrientation() == 0) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this.setRequestedOrientation(screenOrientation);
        this.setContentView(TR.layout.gg_payment_activity);

        Intent intent = getIntent();
        paymentRequest = (PaymentManager.PaymentRequest) intent.getSerializableExtra("request");

        // The "url" extra is a path relative to the SDK base URL; if it is absent, string
        // concatenation appends "null".
        String url = NetworkUtil.getBaseUrl() + "/" + intent.getStringExtra("url");

        final WebView webView = (WebView) findViewById(TR.id.gg_webview_payment);
        Button close = (Button) findViewById(TR.id.gg_btn_close);
        // Closing goes through the cancel confirmation instead of finishing at once.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = buildCancelDialog();
                dialog.create().show();
            }
        });

        // JavaScript must be on for the page and for the js2java bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);    //支持js
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error stops the load instead of continuing.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.d("WebPaymentActivity", "UrlLoading url = " + url);

                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        if (url.startsWith("intent://")) {
                            //判断是否是intent可识别的APP地址
                            Debug.d("WebPaymentActivity", "UrlLoading start with intent");
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            // The component is cleared so the link cannot target a specific class;
                            // the signature check in startTokenApp picks the target.
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= 15) {
                                intent.setSelector(null);
                            }
                            String scheme = intent.getScheme();
                            // getScheme can return null, which throws here; the generic catch then
                            // ends the page.
                            if (scheme.startsWith("gavegame")) {
                                Debug.d("WebPaymentActivity", "UrlLoading intent start with gavegame");
                                intent.putExtra("screen_orientation", screenOrientation);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // The original link string is passed so its query parameters
                                // (package_sign, download URL) can be read.
                                startTokenApp(intent, url);
                                return true;
                            } else {
                                // Other schemes start directly; if nothing handles them, the
                                // exception is caught below and the page ends.
                                startActivity(intent);
                            }
                        }
                    } catch (URISyntaxException e) {
                        Debug.w("WebPaymentActivity", "UrlLoading throw URISyntaxException exception :");
                        Debug.w("WebPaymentActivity", e.toString());
                        finishSafely();   //退出当前页面
                    } catch (Exception e) {
                        Debug.w("WebPaymentActivity", "UrlLoading throw exception :");
                        Debug.w("WebPaymentActivity", e.toString());
                        finishSafely();   //退出当前页面
                    }
                } else {
                    Debug.d("WebPaymentActivity", "UrlLoading start with http or https");
                    // http(s) links load in this same WebView; returning true tells the WebView
                    // the load has been handled here.
                    webView.loadUrl(url);
                }
                return true;
            }
        });
        // The methods annotated @JavascriptInterface can then be called from page script under the
        // name js2java.
        webView.addJavascriptInterface(this, "js2java");

        // The HTML is fetched here with the payment request rather than by the WebView; both
        // callbacks post to the main thread because the WebView and Toast must be used there.
        new WebviewRequest(url, paymentRequest) {

            @Override
            protected void onFailed(int errCode, final String errorMessage) {
                Debug.w("WebPaymentActivity", "onSelectFailed errCode = " + errCode + " , errorMessage = " + errorMessage);
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WebPaymentActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        WebPaymentActivity.this.finish();
                    }
                });
            }

            @Override
            protected void onSucceeded(final String html) {
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request URL serves as the base so relative links and scripts in the
                        // fetched HTML resolve against it.
                        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);

                    }
                });

            }


        }.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the controller's activity manager this screen is gone.
        GalvolinController.getInstance().getActivityManager().onActivityDestroyed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back asks for confirmation; returning true consumes the key so the activity is not
        // closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = buildCancelDialog();
            dialog.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
    }

    @JavascriptInterface
    public void payResult(final String json) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    // Expects keys ret, msg and orderId; any missing one throws JSONException,
                    // which is only logged, so nothing is verified and no dialog appears. ret is
                    // only logged.
                    JSONObject payResultObj = new JSONObject(json);
                    Debug.w("WebPaymentActivity", "ret = " + payResultObj.getInt("ret"));
                    String msg = payResultObj.getString("msg");
                    String orderId = payResultObj.getString("orderId");
                    // Verification is requested before the message dialog appears; confirming that
                    // dialog ends the activity.
                    verifyOrder(orderId, paymentRequest);
                    AlertDialog.Builder dialog = buildMessageDialog(msg);
                    dialog.create().show();
                } catch (JSONException e) {
                    Debug.w("WebPaymentActivity", "payResult throw exception: ");
                    Debug.w(e);
                }
            }
        });
    }

}
