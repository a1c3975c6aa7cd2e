/*
 * Shows a full-screen web page whose address comes from a remote check, and links that page to the
 * Galvolin platform. Once the platform has started, a CheckRequest response gives the page URL for
 * this app's package and version code. A retry/close dialog covers failed lookups, and selfInit
 * builds the WebView and exposes this activity to page scripts as JsPlatform. Page calls arrive
 * through request and the other bridge methods and go to platform login, payment, logout, share
 * and user-info calls; results return to the page through javaCallJS. URL_STRING is shared state:
 * it is both the page to load and the one origin every bridge call is checked against.
 */
package com.galvolin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.ShareInfo;
import com.galvolin.entity.User;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;
import com.galvolin.network.CheckRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class H5Activity extends Activity {

    /**
     * Assigned only in selfInit and null before that; request checks for null, and javaCallJS
     * catches the failure.
     */
    private WebView loadContentWebview;
    /**
     * Set from the "login_url" field of the check response. selfInit and reload load it, and
     * isContentOrigin uses it as the only origin the bridge answers.
     */
    public String URL_STRING;
    public String jsonData;
    /**
     * Method names the page passes as the first argument of request; the switch there ignores any
     * other name.
     */
    public static final String REQUEST_LOGIN = "requestLogin";         //登录
    public static final String REQUEST_PAY = "requestPay";         //支付
    public static final String REQUEST_SHARE = "requestOpenShare";     //分享
    public static final String REQUEST_LOGOUT = "requestLogout";       //登出
    public static final String REQUEST_UPDATE_GAME_USER_INFO = "updateGameUserInfo";   //上报玩家信息

    /**
     * Callback names sent back to the page through javaCallJS as the first argument of its
     * callback function.
     */
    public static final String SCENE_TAG_SDK_ON_LOGIN_SUCCESS = "onLoginSuccess";
    public static final String SCENE_TAG_SDK_ON_LOGIN_FAILED = "onLoginFailed";
    public static final String SCENE_TAG_SDK_ON_TP_LOGIN_FAILED = "onTPLoginFailed";
    public static final String SCENE_TAG_SDK_ON_USER_CANCEL = "onLoginCancel";
    public static final String SCENE_TAG_SDK_ON_PAYMENT_SUCCESS = "onPaymentSuccess";
    public static final String SCENE_TAG_SDK_ON_PAYMENT_FAILED = "onPaymentFailed";
    public static final String SCENE_TAG_SDK_ON_PAYMENT_USER_CANCEL = "onPaymentCancel";
    /**
     * Holds the same string as the logout-success tag, so the page receives "onLogoutSuccess" both
     * when the account changes and when a logout completes.
     */
    public static final String SCENE_TAG_SDK_ON_ACCOUNT_CHANGE = "onLogoutSuccess";
    public static final String SCENE_TAG_SDK_ON_LOGOUT_SUCCESS = "onLogoutSuccess";
    public static final String SCENE_TAG_SDK_ON_USER_NO_TLOGIN = "onUserNotLogin";
    public static final String SCENE_TAG_SDK_ON_USER_TOKEN_UNAVAILABLE = "onUserTokenUnavailable";
    public static final String SCENE_TAG_SDK_ON_SERVER_ERROR = "onServerError";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before any content view is set, because requestWindowFeature throws once
        // content exists; the content view is set only later, in selfInit.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("Main", "onCreate");
        // The page URL is requested only after the platform reports that init is complete. A
        // nonzero errorCode shows a toast and leaves the activity empty, with no retry.
        GalvolinPlatform.init(this, new GalvolinPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int errorCode) {
                if (errorCode != 0) {
                    Toast.makeText(H5Activity.this, "initError", Toast.LENGTH_LONG).show();
                } else {
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            getLoadContentURLRequest();
                        }
                    });
                }
            }
        });
    }


    /**
     * Fetches the remote config and picks the page URL keyed by package name and version code; for
     * package a.b at versionCode 12 the key is "a.b_12". The Retry button in alertDialog also
     * calls this.
     */
    protected void getLoadContentURLRequest() {
        new CheckRequest() {
            @Override
            protected void onCheckSuccess(int buildVersion, JSONObject result) {
                try {
                    String packageName = getPackageName();
                    PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
                    // A null result or a missing key falls through silently: no dialog is shown
                    // and no page loads.
                    if (result != null &&
                            result.has(packageName + "_" + info.versionCode)) {
                        JSONObject obj = result.getJSONObject(packageName + "_" + info.versionCode);
                        // getString throws JSONException when login_url is absent, which reaches
                        // the catch below and shows the retry dialog; an empty string takes the
                        // else branch to the same dialog.
                        URL_STRING = obj.getString("login_url");
                        if (!URL_STRING.equals("")) {
                            {
                                GalvolinController.getInstance().post2MainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // selfInit is queued through post2MainThread rather than
                                        // run inside the check callback, so view creation happens
                                        // on the controller's queue.
                                        selfInit();
                                    }
                                });
                            }

                        } else {
                            alertDialog();
                        }
                    }
                } catch (JSONException e) {
                    alertDialog();
                    Debug.w(e);
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed package lookup is only printed; no dialog appears and no page
                    // loads.
                    e.printStackTrace();
                }
            }

            @Override
            protected void onCheckFailed(int errorCode, String errorMessage) {
                alertDialog();
            }
        }.connect();
    }

    /**
     * Used for every load failure. Retry calls getLoadContentURLRequest again and Close finishes
     * the activity, so the user can repeat until a URL is obtained.
     */
    protected void alertDialog() {
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(H5Activity.this)
                        .setTitle(TR.string.gg_load_content_title)
                        .setMessage(TR.string.gg_load_content_message)
                        .setNegativeButton(TR.string.gg_load_content_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).setPositiveButton(TR.string.gg_load_content_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getLoadContentURLRequest();

                    }
                }).create().show();
            }
        });
    }


    /**
     * Builds the WebView once the URL is known. setContentView must come before findViewById, and
     * the JS interface is added before loadUrl is posted so the first page can see JsPlatform.
     */
    private void selfInit() {
        setContentView(TR.layout.gg_h5_load_content);
        // Only onAccountChange reaches the page; the login and logout events from this handler
        // produce no callback.
        GalvolinPlatform.registerAccountEvent(this, new AccountEventHandler() {
            @Override
            protected void onAccountChange() {
                javaCallJS(SCENE_TAG_SDK_ON_ACCOUNT_CHANGE, null);

            }

            @Override
            protected void onAccountLogout() {

            }

            @Override
            protected void onAccountLogin() {

            }
        });
        loadContentWebview = (WebView) findViewById(TR.id.gg_webview_load_content);
        loadContentWebview.getSettings().setJavaScriptEnabled(true);
        loadContentWebview.getSettings().setDomStorageEnabled(true);
        loadContentWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        loadContentWebview.getSettings().setDefaultTextEncodingName("utf-8");
        loadContentWebview.getSettings().setBlockNetworkImage(false);
        loadContentWebview.setWebChromeClient(new WebChromeClient());
        loadContentWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page stays blank, and only a log
                // line records it.
                handler.cancel();
                Debug.e("on ssl error");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL beginning with "http", which includes "https", loads in this same
                // WebView.
                if (url.startsWith("http") || url.startsWith("https")) {
                    loadContentWebview.loadUrl(url);
                    return true;
                }
                // non-web schemes are handed to other apps
                try {
                    // ACTION_VIEW with CATEGORY_BROWSABLE and a null component lets the system
                    // choose the handling app, for example for a tel: link.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    startActivity(i);
                    return true;
                } catch (Exception e) {

                }
                // Returning true on every path means the WebView never handles the navigation
                // itself; when no app can open the link, the exception is swallowed and nothing
                // happens.
                return true;
            }
        });
        // Exposes every @JavascriptInterface method of this activity to page scripts under the
        // name JsPlatform.
        loadContentWebview.addJavascriptInterface(this, "JsPlatform");
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                loadContentWebview.loadUrl(URL_STRING);
            }
        });
    }

    private boolean isContentOrigin(String url) {
        if (url == null || URL_STRING == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri content = Uri.parse(URL_STRING);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(content.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(content.getHost())
                && page.getPort() == content.getPort();
    }

    @JavascriptInterface
    public String init() {
        Debug.i("message", "jsonData=" + jsonData);
        return jsonData;
    }


    @JavascriptInterface
    public void request(String methodName, String data) {
        Debug.i("message", "methodname=" + methodName);
        Debug.i("message", "data=" + data);
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                if (loadContentWebview == null || !isContentOrigin(loadContentWebview.getUrl())) {
                    Debug.w("request from unexpected page ignored");
                    return;
                }
                switch (methodName) {
                    case REQUEST_LOGIN:
                        // Each outcome of the platform login maps to one scene tag, and only
                        // success carries data.
                        GalvolinPlatform.requestLogin(H5Activity.this, new UserLoginHandler() {
                            @Override
                            protected void onLoginSuccess(User user) {
                                try {
                                    // The success payload looks like
                                    // {"userId":"42","loginToken":"abc"}; its key order follows
                                    // the HashMap and is not fixed.
                                    Map<String, String> paramsMap = new HashMap<String, String>();
                                    paramsMap.put("userId", user.getUserId());
                                    paramsMap.put("loginToken", user.getToken());
                                    JSONObject loginObject = new JSONObject(paramsMap);
                                    String loginJson = loginObject.toString();
                                    Debug.e("dddddd", "jsonData=" + loginJson);
                                    javaCallJS(SCENE_TAG_SDK_ON_LOGIN_SUCCESS, loginJson);
                                } catch (Exception e) {
                                    Debug.w(e);
                                }
                            }

                            @Override
                            protected void onUserCancel() {
                                showToast("onUserCancel");
                                javaCallJS(SCENE_TAG_SDK_ON_USER_CANCEL, null);
                            }

                            @Override
                            protected void onLoginFailed() {
                                javaCallJS(SCENE_TAG_SDK_ON_LOGIN_FAILED, null);
                            }

                            @Override
                            protected void onTPLoginFailed(String errorMsg) {
                                // errorMsg is not forwarded; the page receives the tag with null
                                // data.
                                javaCallJS(SCENE_TAG_SDK_ON_TP_LOGIN_FAILED, null);
                            }
                        });
                        break;
                    case REQUEST_PAY:
                        try {
                            // A null data means the request is dropped without any callback to the
                            // page. A missing field or an amount that is not a number fails the
                            // payment.
                            if (data != null) {
                                JSONObject obj = new JSONObject(data);
                                PaymentManager.PaymentRequest newrequest = new PaymentManager.PaymentRequest();
                                newrequest.setProductId(obj.getString("productId"));
                                newrequest.setProductName(obj.getString("productName"));
                                newrequest.setProductDescription(obj.getString("productDescription"));
                                // The amount arrives as a string, for example "6.00", which
                                // becomes 6.0f.
                                newrequest.setAmount(Float.parseFloat(obj.getString("amount")));
                                newrequest.setServerId(obj.getString("serverId"));
                                newrequest.setServerName(obj.getString("serverName"));
                                newrequest.setGameUserId(obj.getString("gameUserId"));
                                newrequest.setGameUsername(obj.getString("gameUserName"));
                                newrequest.setCurrency(obj.getString("currency"));
                                newrequest.setGameExtra(obj.getString("gameExtra"));
                                GalvolinPlatform.requestPay(H5Activity.this, newrequest, new PaymentHandler() {
                                    @Override
                                    protected void onPaymentSuccess(PaymentEvent paymentEvent) {
                                        try {
                                            // The payload carries only the order id, for example
                                            // {"orderId":"1001"}; the toast follows the page
                                            // callback.
                                            Map<String, String> paramsMap = new HashMap<String, String>();
                                            paramsMap.put("orderId", paymentEvent.getOrderId());
                                            JSONObject paymentObject = new JSONObject(paramsMap);
                                            String paymentJson = paymentObject.toString();
                                            javaCallJS(SCENE_TAG_SDK_ON_PAYMENT_SUCCESS, paymentJson);
                                            showToast("支付成功 : 订单号为 " + paymentEvent.getOrderId());
                                        } catch (Exception e) {
                                            Debug.w(e);
                                        }
                                    }

                                    @Override
                                    protected void onPaymentProcessing() {

                                    }

                                    @Override
                                    protected void onPaymentFailed() {
                                        javaCallJS(SCENE_TAG_SDK_ON_PAYMENT_FAILED, null);
                                    }

                                    @Override
                                    protected void onUserTokenUnavailable() {
                                        javaCallJS(SCENE_TAG_SDK_ON_USER_TOKEN_UNAVAILABLE, null);
                                    }

                                    @Override
                                    protected void onServerError() {
                                        javaCallJS(SCENE_TAG_SDK_ON_SERVER_ERROR, null);
                                    }

                                    @Override
                                    protected void onUserCancel() {
                                        javaCallJS(SCENE_TAG_SDK_ON_PAYMENT_USER_CANCEL, null);
                                    }
                                });

                            }
                        } catch (JSONException | NumberFormatException e) {
                            Debug.e(e);
                            e.printStackTrace();
                            // Parse failures reach the page as a payment failure, the same tag a
                            // platform-side failure uses.
                            javaCallJS(SCENE_TAG_SDK_ON_PAYMENT_FAILED, null);
                        }
                        break;
                    case REQUEST_UPDATE_GAME_USER_INFO:
                        try {
                            // No callback reaches the page, whether the update is sent or a
                            // missing field stops it; the failure is only logged.
                            if (data != null) {
                                JSONObject obj = new JSONObject(data);
                                UserManager.GameUserInfo gameUserInfo = new UserManager.GameUserInfo();
                                gameUserInfo.setGameUserId(obj.getString("gameUserId"));
                                gameUserInfo.setGameUserName(obj.getString("gameUserName"));
                                gameUserInfo.setGameServerId(obj.getString("serverId"));
                                gameUserInfo.setGameServerName(obj.getString("serverName"));
                                gameUserInfo.setGameUserLevel(obj.getString("gameUserLevel"));
                                gameUserInfo.setGameRoleCreateAt(obj.getString("roleCreateAt"));
                                gameUserInfo.setGameUserVipLevel(obj.getString("vipLevel"));
                                gameUserInfo.setType(obj.getString("type"));
                                GalvolinPlatform.updateGameUserInfo(gameUserInfo);
                            }
                        } catch (JSONException e) {
                            Debug.w(e);
                            e.printStackTrace();
                        }
                        break;

                    case REQUEST_LOGOUT:
                        // Logout has two outcomes reported to the page: not logged in, or logout
                        // succeeded.
                        GalvolinPlatform.requestLogout(new UserLogoutHandler() {
                            @Override
                            protected void onUserNotLogin() {
                                javaCallJS(SCENE_TAG_SDK_ON_USER_NO_TLOGIN, null);
                            }

                            @Override
                            protected void onLogoutSuccess(User user) {
                                javaCallJS(SCENE_TAG_SDK_ON_LOGOUT_SUCCESS, null);
                            }
                        });
                        break;
                    case REQUEST_SHARE:
                        try {
                            // Any failure, including a missing field, ends this case silently;
                            // sharing has no callback to the page.
                            if (data != null) {
                                JSONObject obj = new JSONObject(data);
                                ShareInfo shareInfo = new ShareInfo();
                                shareInfo.setGameUserId(obj.getString("gameUserId"));
                                shareInfo.setGameUserName(obj.getString("gameUserName"));
                                shareInfo.setServerId(obj.getString("serverId"));
                                shareInfo.setServerName(obj.getString("serverName"));
                                shareInfo.setGameExtra(obj.getString("gameExtra"));
                                GalvolinPlatform.openShareWebView(H5Activity.this, shareInfo);
                            }
                        } catch (Exception e) {
                            break;
                        }
                        break;
                }
            }
        });
    }


    /**
     * Sends a result to the page by loading a javascript: URL that builds GaveGamePlatform and
     * calls its callback with the tag and data as single-quoted literals. A null data is joined as
     * the text null, so javaCallJS("onLoginFailed", null) runs
     * gave.callback('onLoginFailed','null'). Results go out only while the WebView shows the
     * content origin; a null WebView throws inside the try and is only logged.
     */
    protected void javaCallJS(final String method, final String data) {
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isContentOrigin(loadContentWebview.getUrl())) {
                        return;
                    }
                    loadContentWebview.loadUrl("javascript:" + "var gave=new GaveGamePlatform(); gave.callback('" + method + "','" + data + "')");
                } catch (Exception e) {
                    Debug.e(e);
                }
            }
        });

    }


    /**
     * Posted through the controller so that bridge threads and SDK callbacks can both call it.
     */
    protected void showToast(final String msg) {
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(H5Activity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @JavascriptInterface
    public void message(String str) {
        Debug.i("Main", "str=" + str);
        showToast(str);
    }

    @JavascriptInterface
    public String getChannelID() {
        return GalvolinPlatform.getChannelID();
    }

    @JavascriptInterface
    public String getPackageID() {
        return GalvolinPlatform.getPackageID();
    }


    @JavascriptInterface
    public void reload() {
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                loadContentWebview.loadUrl(URL_STRING);
            }
        });
    }


    @Override
    protected void onPause() {
        // Each lifecycle callback below calls super, then forwards the event to the platform.
        super.onPause();
        Log.i("Main", "onPause");
        GalvolinPlatform.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Main", "onResume");
        GalvolinPlatform.onActivityResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("Main", "onStart");
        GalvolinPlatform.onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Main", "onStop");
        GalvolinPlatform.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("Main", "onDestroy");
        GalvolinPlatform.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("Main", "onRestart");
        GalvolinPlatform.onActivityRestart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("Main", "onNewIntent");
        GalvolinPlatform.onActivityNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The platform sees the result before super handles it.
        GalvolinPlatform.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Main", "onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GalvolinPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onBackPressed() {
        GalvolinPlatform.onActivityBackPressed();
        GalvolinPlatform.exit(this, new ExitHandler() {
            @Override
            protected void onExit() {
                finish();
                System.exit(0);
            }

            @Override
            protected void onCancel() {

            }
        });
    }

}
