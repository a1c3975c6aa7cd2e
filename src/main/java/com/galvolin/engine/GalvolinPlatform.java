/*
 * Connects a game to the SDK through one static entry point. The static init reads the run config
 * and sets up the controller. It then makes either the built-in platform or a reflection-loaded
 * proxy subclass the singleton, and starts a background server check whose outcome (update
 * prompts, retry dialog, init result) ends at the caller's callback. The static request methods
 * forward to managers held by that singleton and only log failures, so init must come first or
 * those calls do nothing. Activity and application hooks turn host lifecycle calls into events on
 * the controller's event manager and show or hide the float icon after login. The exit flow shows
 * a dialog and dispatches an ExitEvent to registered handlers.
 */
package com.galvolin.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.FacebookInvitationManagerImpl;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerlmpl;
import com.galvolin.engine.manager.impl.ShareManagerImpl;
import com.galvolin.engine.manager.impl.ToolBarManagerImpl;
import com.galvolin.engine.manager.impl.UserManagerImpl;
import com.galvolin.entity.ShareInfo;
import com.galvolin.event.ExitEvent;
import com.galvolin.event.exevent.ActivityBackPressedEvent;
import com.galvolin.event.exevent.ActivityConfigurationChangedEvent;
import com.galvolin.event.exevent.ActivityNewIntentEvent;
import com.galvolin.event.exevent.ActivityPauseEvent;
import com.galvolin.event.exevent.ActivityRequestPermissionsResultEvent;
import com.galvolin.event.exevent.ActivityRestartEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.exevent.ActivityResumeEvent;
import com.galvolin.event.exevent.ActivityStartEvent;
import com.galvolin.event.exevent.ActivityStopEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.IdentityHandler;
import com.galvolin.event.handler.InvitationHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.ShareHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.InvitationManager;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.ShareManager;
import com.galvolin.manager.ToolBarManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.manager.UserManager;
import com.galvolin.network.CheckRequest;
import com.galvolin.network.NetworkCode;
import com.galvolin.service.FloatIcon;
import com.galvolin.ui.CheckVersionActivity;
import com.galvolin.ui.ExitDialogHelper;
import com.galvolin.ui.pay.WebPaymentActivity;
import com.galvolin.ui.share.ShareWebActivity;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.NotProguard;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * only public Api
 */
public class GalvolinPlatform implements NotProguard {

    /**
     * Singleton set by the static init and cleared by release. Every static request method
     * dereferences it inside a try block, so before init those calls throw a NullPointerException
     * that is caught and logged, and the caller's handler is never told.
     */
    protected static GalvolinPlatform instance;
    /**
     * Set true only by notifyPlatformInitComplete, on SUCCESS with a non-null callback.
     * onActivityResume reads it to decide whether to reset the scene tag. release does not clear
     * it.
     */
    protected static boolean initSuccess;

    /**
     * Filled once by createManager from the constructor. A proxy subclass can supply different
     * managers by overriding createManager.
     */
    protected UserManager userManager;
    protected PaymentManager paymentManager;
    protected ToolBarManager toolbarManager;
    protected ShareManager shareManager;
    protected InvitationManager invitationManager;

    /**
     * Kept so the asynchronous server check can report its result after init has returned.
     */
    protected PlatformInitCompleteCallback callback;

    public static boolean isLoginSuccess = false;

    /**
     * Read only on the server-check success path, where true stops the SUCCESS report. This is a
     * separate flag from the controller's third-platform flag that init sets.
     */
    public static boolean isThirdPlatform = false;

    /**
     * Result codes passed to the game. Within this class only SUCCESS and INIT_FAILED are
     * reported.
     */
    public interface PlatformInitCompleteCallback extends NotProguard {
        int SUCCESS = 0;
        int NETWORK_FAILED = -1;
        int INIT_FAILED = -2;
        int WRONG_CONFIG = -3;

        void onPlatformInitComplete(int result);
    }

    /**
     * must invoke on app starts
     *
     * @param context
     * @param callback
     */
    public static void init(Context context, PlatformInitCompleteCallback callback) {
        // The cast of context to Activity is inside this try, so passing a non-Activity context
        // throws ClassCastException and ends as INIT_FAILED, just like a bad config or a
        // reflection failure.
        try {
            //设置SceneTag
            BuglyHelper.setUserSceneTag(context, PackConfig.SCENE_TAG_SDK_INIT);

            // init config
            GalvolinRunConfig runConfig = GalvolinRunConfig.initFromXML(context);
            // init controller in singleton mode
            GalvolinController.init(runConfig);

            // The caller's activity is registered before the platform object is built, so the
            // managers created in the constructor can already reach it through the controller.
            GalvolinController.getInstance().getActivityManager().setCurrentActivity((Activity) context);
            init(runConfig, callback);
            // Runs after the platform instance exists and its check thread has started. If it
            // throws, the catch below still reports INIT_FAILED, even though the check may report
            // later.
            GalvolinController.getInstance().requestNotify(15);
        } catch (Exception e) {
            Debug.e(e);
            Debug.e("GalvolinPlatform", "init failed ");
            // Goes through the null-checked helper, so a null callback here only leaves the
            // failure in the log.
            notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.INIT_FAILED);
        }
    }

    /**
     * Entry point that takes an already-built config. It does not initialize the controller or
     * register an activity, yet both branches touch GalvolinController, so GalvolinController.init
     * must already have run when this is called directly.
     */
    public static void init(GalvolinRunConfig config,
            PlatformInitCompleteCallback callback) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {

        // This attribute alone picks the implementation. A null return is handled by the test
        // below.
        String extraSDK = config.getExtraAttribute("extraSDK");


        // A missing or blank extraSDK, or the value "Galvolin" in any letter case, selects the
        // built-in platform. Any other value selects a proxy class.
        if (extraSDK == null || extraSDK.trim().equals("") || extraSDK.equalsIgnoreCase("Galvolin")) {
            // general init
            instance = new GalvolinPlatform(config, callback);
        } else {
            // third platform sdk
            // check target platform sdk exists
            try {
                // init valid third platform sdk
                GalvolinController.getInstance().setThirdPlatform(true);
                // The proxy class name is built from the extraSDK value:
                // "com.galvolin.engine.sdkproxy." + extraSDK + "PlatformProxy". The class must
                // have a constructor taking (GalvolinRunConfig, PlatformInitCompleteCallback) and
                // must extend GalvolinPlatform. The third-platform flag on the controller is set
                // before reflection runs, so it stays true even when loading the proxy fails.
                instance = (GalvolinPlatform) Class.forName("com.galvolin.engine.sdkproxy." + extraSDK + "PlatformProxy")
                        .getConstructor(GalvolinRunConfig.class, PlatformInitCompleteCallback.class)
                        .newInstance(config, callback);
            } catch (Exception e) {
                // This catch covers a missing class or constructor, a class that does not extend
                // GalvolinPlatform (ClassCastException), and any exception the proxy constructor
                // throws (wrapped in InvocationTargetException).
                Debug.w("GalvolinPlatform", "Init SDK Failed : " + extraSDK);
                Debug.w(e);
                // Here the callback is called directly rather than through
                // notifyPlatformInitComplete, so a null callback throws at this point. When the
                // proxy cannot be built, init ends here without a server check.
                callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
                return;
            }
        }

        // Both successful branches end here. check only starts a thread, so init returns before
        // any result reaches the callback.
        instance.check();
    }

    /**
     * Reports an init result. It does nothing when the callback is null, and it always forwards
     * failures. SUCCESS is withheld when the controller is in third-platform mode. For example,
     * SUCCESS with third platform set makes initSuccess true with no callback, while INIT_FAILED
     * calls the callback with -2.
     */
    protected static void notifyPlatformInitComplete(
            PlatformInitCompleteCallback callback, int result) {
        if (callback != null) {
            if (result == PlatformInitCompleteCallback.SUCCESS) initSuccess = true;
            if (result != PlatformInitCompleteCallback.SUCCESS || !GalvolinController.getInstance().isThirdPlatform()) {
                //异常通知主项目 或者 第三方情况 SDK自行处理
                callback.onPlatformInitComplete(result);
            }
        }
    }

    /**
     * Signature that reflection requires of proxy subclasses. It builds the managers at once, so
     * the controller must be initialized before any instance is made.
     */
    protected GalvolinPlatform(GalvolinRunConfig config,
            PlatformInitCompleteCallback callback) {
        this.callback = callback;

        createManager();

    }

    /**
     * Runs the server check on a new thread. A failure leads to a retry or exit dialog and never
     * reaches the callback. A success applies server settings, may prompt for an update, and then
     * decides whether to report SUCCESS.
     */
    protected void check() {
        new Thread() {
            @Override
            public void run() {
                Debug.d("GalvolinPlatform", "check");
                new CheckRequest() {

                    @Override
                    protected void onCheckFailed(int errorCode, String text) {
                        Debug.d("onCheckFailed : " + errorCode);
                        // On failure the callback gets no result. The user's choice in the dialog
                        // either restarts the check or exits.
                        GalvolinPlatform.this.showCheckFailedDialog(errorCode, text);
                    }

                    @Override
                    protected void onCheckSuccess(int code, JSONObject data) {
                        try {
                            Debug.d("onCheckSuccess : " + code);
                            //设置FaceBook
                            if (data != null) {
                                // The Facebook URL falls back to an empty string when the key is
                                // absent. guest_bind_email is applied only when present, otherwise
                                // the controller keeps its current value.
                                GalvolinController.getInstance().setFacebookUrl(data.has("facebook_page_url") ? data.getString("facebook_page_url") : "");
                                //设置绑定匿名选项
                                if (data.has("guest_bind_email"))
                                    GalvolinController.getInstance().setGuestBindEmail(data.getInt("guest_bind_email"));
                            }
                            // Any key missing from update_version makes the org.json getters throw
                            // JSONException, which the catch below turns into INIT_FAILED.
                            if (data != null && data.has("update_version")) {
                                JSONObject update_version = data.getJSONObject("update_version");
                                int updateType = update_version.getInt("update_type");
                                String forceUpdateUrl = update_version.getString("force_update");
                                String descriptionUrl = update_version.getString("description_url");

                                // Update type 1 hands both values to CheckVersionActivity. Any
                                // other type shows the native dialog built by showUpdateDialog.
                                if (updateType == 1) {
                                    Intent openWebActivity = new Intent(GalvolinController.getInstance().getContext(), CheckVersionActivity.class);
                                    openWebActivity.putExtra("force_update", forceUpdateUrl);
                                    openWebActivity.putExtra("description_url", descriptionUrl);
                                    GalvolinController.getInstance().getContext().startActivity(openWebActivity);


                                    // The same force_update key was read as a string for the
                                    // intent and is read here as an int. org.json converts between
                                    // numbers and numeric strings, so either JSON form gives both
                                    // reads. Example: force_update 1 returns here and the callback
                                    // never gets SUCCESS. With 0 and no third platform, the code
                                    // falls through and reports SUCCESS while the activity opens.
                                    boolean needForceUpdate = update_version.getInt("force_update") == 1;
                                    if (needForceUpdate || GalvolinPlatform.isThirdPlatform) return;
                                } else {
                                    boolean needForceUpdate = update_version.getInt("force_update") == 1;
                                    // The dialog is posted to the main thread and not awaited, so
                                    // an optional update reports SUCCESS at once, whatever the
                                    // user picks later.
                                    GalvolinPlatform.this.showUpdateDialog(
                                            needForceUpdate,
                                            update_version.getString("url"),
                                            update_version.getString("description"));
                                    if (needForceUpdate || GalvolinPlatform.isThirdPlatform) return;
                                }
                            } else {
                                // With no update data, an instance whose static third-platform
                                // flag is set stops here without reporting.
                                if (GalvolinPlatform.isThirdPlatform) return;
                            }

                            // Reached only when there is no update or the update is optional, and
                            // the static third-platform flag is false.
                            notifyPlatformInitComplete(GalvolinPlatform.this.callback, PlatformInitCompleteCallback.SUCCESS);
                        } catch (Exception e) {
                            // Any exception here, from the JSON shape or from starting the
                            // activity, clears the Facebook URL and reports INIT_FAILED. A guest
                            // bind value that was already applied stays in place.
                            GalvolinController.getInstance().setFacebookUrl("");
                            notifyPlatformInitComplete(GalvolinPlatform.this.callback, PlatformInitCompleteCallback.INIT_FAILED);
                            Debug.w("GalvolinPlatform", "onCheckSuccess");
                            Debug.w(e);
                        }
                    }
                }.connect();
            }
        }.start();

    }

    /**
     * Called from the check's failure path, so the title and message are chosen here and the
     * dialog is built and shown on the main thread.
     */
    protected void showCheckFailedDialog(int errorCode, String text) {
        // -1 marks a network error
        final String title = (errorCode == NetworkCode.NETWORK_NOT_AVAILABLE ?
                GalvolinString.update_check_title_net_error :
                GalvolinString.update_check_title_failed);

        // Uses the same test as the title, so a network error always gets the matching title and
        // message.
        final String content = (errorCode == NetworkCode.NETWORK_NOT_AVAILABLE ?
                GalvolinString.update_check_content_net_error :
                GalvolinString.update_check_content_failed);

        GalvolinController.getInstance().post2MainThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(GalvolinController.getInstance().getContext()).setTitle(title).setMessage(content)
                        .setPositiveButton(TR.string.gg_update_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry calls check again on this instance, which starts a new
                                // thread and request. Each further failure shows another dialog.
                                check();
                            }
                        })
                        .setNegativeButton(TR.string.gg_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirm gives the init callback no result and asks the
                                // controller to exit.
                                GalvolinController.getInstance().requestExitContext();
                            }
                        }).create();

                alertDialog.show();
            }
        });

    }

    /**
     * Protected so a proxy can replace the exit UI. Both outcomes become ExitEvents that reach the
     * handlers registered through exit.
     */
    protected void doExit(Activity activity) {
        new ExitDialogHelper().showExitDialog(activity, new ExitDialogHelper.ExitCallback() {

            @Override
            public void onConfirm() {
                notifyExitSuccess();
            }

            @Override
            public void onCancel() {
                notifyCancelExit();
            }
        });
    }

    /**
     * Called from the superclass constructor. A subclass override therefore runs before that
     * subclass's own field initializers and constructor body.
     */
    protected void createManager() {
        userManager = new UserManagerImpl();
        // The managers read the controller's context, so GalvolinController.init must have run
        // first, as the static init does.
        paymentManager = new GaveGamePaymentManagerlmpl(GalvolinController.getInstance().getContext());
        toolbarManager = new ToolBarManagerImpl(GalvolinController.getInstance().getContext());
        shareManager = new ShareManagerImpl();
        invitationManager = new FacebookInvitationManagerImpl();
    }

    /**
     * Returns null when init has not run. The log line does not stop that, so callers must check
     * the result.
     */
    public static GalvolinPlatform getInstance() {
        if (instance == null) {
            Debug.e("GalvolinPlatform", "GalvolinPlatform has not init");
        }
        return instance;
    }

    /**
     * With no instance this still releases the controller.
     */
    public static void release() {
        // The float icon is destroyed while the controller still exists, and only when a toolbar
        // manager was created; the controller is released after it.
        if (instance != null) {
            if (instance.toolbarManager != null) {
                try {
                    // A failure to destroy the float icon is logged and does not stop the instance
                    // or the controller from being released.
                    FloatIcon.getInstance().destroy();
                } catch (Exception e) {
                    Debug.e(e);
                }
            }
            instance = null;
        }
        GalvolinController.release();
        Debug.i("GalvolinPlatform", "release");
    }

    public static void requestLogin(Activity activity,
            UserLoginHandler loginHandler) {
        // Any failure is only logged, including a null instance or manager, and loginHandler then
        // receives nothing. The other request methods below follow the same pattern.
        try {
            //设置SceneTag
            BuglyHelper.setUserSceneTag(activity, PackConfig.SCENE_TAG_SDK_LOGIN);

            instance.userManager.requestLogin(activity,
                    loginHandler);
        } catch (Exception e) {
            Debug.e("requestLogin");
            Debug.e(e);
        }
    }

    public static void requestLogout(
            UserLogoutHandler logoutHandler) {
        try {
            // No scene tag is set for logout, unlike login, pay and exit.
            instance.userManager.requestLogout(logoutHandler);
        } catch (Exception e) {
            Debug.e("requestLogout");
            Debug.e(e);
        }
    }

    public static void requestPay(Activity activity, PaymentManager.PaymentRequest request,
            PaymentHandler paymentHandler) {
        try {
            //设置SceneTag
            BuglyHelper.setUserSceneTag(activity, PackConfig.SCENE_TAG_SDK_PAYMENT);

            // The payment scene tag set above is not reset here. onActivityResume or a cancelled
            // exit sets the game tag again.
            instance.paymentManager.requestPay(activity, request, paymentHandler);
        } catch (Exception e) {
            Debug.e("requestPay");
            Debug.e(e);
        }
    }

    public static void requestShare(Activity activity, String platformName, ShareManager.ShareRequest request,
            ShareHandler shareHandler) {
        try {
            // platformName is passed through unchanged; this class does not check it.
            instance.shareManager.requestShare(activity, platformName, request, shareHandler);
        } catch (Exception e) {
            Debug.e("requestPay");
            Debug.e(e);
        }
    }

    public static void requestInvitation(Activity activity, String title, String content,
            InvitationHandler invitationHandler) {
        try {
            // Forwarded to the invitation manager created in createManager, unless a proxy
            // replaced it.
            instance.invitationManager.requestInvitation(activity, title, content, invitationHandler);
        } catch (Exception e) {
            Debug.e("requestPay");
            Debug.e(e);
        }
    }

    public static void registerAccountEvent(Activity activity,
            AccountEventHandler handler) {
        try {
            // Goes to the toolbar manager, which is the same object whose presence release checks
            // before destroying the float icon.
            instance.toolbarManager.registerAccountEvent(activity, handler);
        } catch (Exception e) {
            Debug.e("registerAccountEvent");
            Debug.e(e);
        }
    }

    public static void updateGameUserInfo(UserManager.GameUserInfo gameUserInfo) {
        try {
            // Forwarded as is; this class neither checks nor stores the game user info.
            instance.userManager.updateGameUserInfo(gameUserInfo);
        } catch (Exception e) {
            Debug.e("updateGameUserInfo");
            Debug.e(e);
        }
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    public ToolBarManager getToolbarManager() {
        return toolbarManager;
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    public InvitationManager getInvitationManager() {
        return invitationManager;
    }

    /**
     * Comes from the controller, not from this instance, so it works only once the controller is
     * initialized.
     */
    public ExceptionManager getExceptionManager() {
        return GalvolinController.getInstance().getExceptionManager();
    }

    /**
     * Also read through the controller on each call, not held by this instance.
     */
    public TrackManager getTrackManager() {
        return GalvolinController.getInstance().getTrackManager();
    }

    /********************* exit *********************/

    public static void exit(Activity activity, ExitHandler handler) {
        try {
            //设置SceneTag
            BuglyHelper.setUserSceneTag(activity, PackConfig.SCENE_TAG_SDK_EXIT);

            // The handler is registered before the dialog appears, so it is in place when the
            // confirm or cancel ExitEvent is dispatched. It stays registered afterwards.
            if (handler != null) {
                GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            }
            // When instance is null, the handler has already been registered but no dialog
            // appears, and the exception is only logged.
            instance.doExit(activity);
        } catch (Exception e) {
            Debug.e("exit");
            Debug.e(e);
        }
    }

    /**
     * Only registers the handler with the event manager. Nothing is requested or shown here.
     */
    public static void Identity(Activity activity, IdentityHandler handler) {
        try {
            if (handler != null) {
                GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            }
        } catch (Exception e) {
            Debug.e("exit");
            Debug.e(e);
        }
    }

    protected void notifyExitSuccess() {
        // The login flag is cleared before EXIT is dispatched, so a later onActivityResume or
        // onActivityPause no longer touches the float icon.
        GalvolinController.getInstance().setLoginSuccess(false);
        GalvolinController.getInstance().getEventManager()
                .dispatchEvent(new ExitEvent(ExitEvent.EXIT));
    }

    protected void notifyCancelExit() {
        //设置SceneTag
        BuglyHelper.setUserSceneTag(GalvolinController.getInstance().getContext(), PackConfig.SCENE_TAG_SDK_GAME);

        GalvolinController.getInstance().getEventManager()
                .dispatchEvent(new ExitEvent(ExitEvent.CANCEL));
    }

    /**
     * Instance method, unlike most of the API, so it needs getInstance() first. Registration goes
     * straight to the controller's event manager.
     */
    public void registerEventHandler(EventHandler handler) {
        GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        Debug.i("GalvolinPlatform", "registerEventHandler");
    }

    /**
     * Removes a handler from the controller's event manager, the counterpart of
     * registerEventHandler.
     */
    public void unRegisterEventHandler(EventHandler handler) {
        GalvolinController.getInstance().getEventManager().unregisterEventHandler(handler);
        Debug.i("GalvolinPlatform", "unRegisterEventHandler");
    }

    /**
     * Each activity hook wraps one event in a try block, so calling these before the controller
     * exists only logs.
     */
    public static void onActivityBackPressed() {
        Debug.i("onActivityBackPressed");
        try {
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityBackPressedEvent());
        } catch (Exception e) {
            Debug.e("onActivityBackPressed throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityPause() {
        Debug.i("onActivityPause");
        try {
            // The float icon is handled only after login, and through the main thread. Pause hides
            // it and resume shows it.
            if (GalvolinController.getInstance().getLoginSuccess()) {
                GalvolinController.getInstance().post2MainThread(new Runnable() {

                    @Override
                    public void run() {
                        FloatIcon.getInstance().hide();

                    }
                });
            }
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityPauseEvent());
            // Posted after the event dispatch, so if the dispatch throws, this stat is skipped.
            GalvolinController.getInstance().postLifeStats(3);
        } catch (Exception e) {
            Debug.e("onActivityPause throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityConfigurationChanged(
            Configuration newConfig) {
        Debug.i("onActivityConfigurationChanged");
        try {
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityConfigurationChangedEvent(newConfig));
        } catch (Exception e) {
            Debug.e("onActivityConfigurationChanged throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityRestart() {
        Debug.i("onActivityRestart");
        try {
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityRestartEvent());
        } catch (Exception e) {
            Debug.e("onActivityRestart throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Debug.i("onActivityResult");
        try {
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityResultEvent(requestCode, resultCode, intent));
        } catch (Exception e) {
            Debug.e("onActivityResult throw exception");
            Debug.e(e);
        }
    }

    @SuppressLint("NewApi")
    public static void onActivityResume() {
        Debug.i("onActivityResume");
        try {
            // Before a successful init the scene tag is left alone, so the init tag stays in place
            // while init is running.
            if (initSuccess) {
                //设置SceneTag
                BuglyHelper.setUserSceneTag(GalvolinController.getInstance().getContext(), PackConfig.SCENE_TAG_SDK_GAME);
            }

            if (GalvolinController.getInstance().getLoginSuccess()) {
                GalvolinController.getInstance().post2MainThread(new Runnable() {

                    @Override
                    public void run() {
                        FloatIcon.getInstance().show();
                    }
                });
            }
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityResumeEvent());
            // Like pause, the stat is posted only when the event dispatch above succeeded.
            GalvolinController.getInstance().postLifeStats(2);
        } catch (Exception e) {
            Debug.e("onActivityResume throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityStart() {
        Debug.i("onActivityStart");
        try {
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityStartEvent());
        } catch (Exception e) {
            Debug.e("onActivityStart throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityStop() {
        Debug.i("onActivityStop");
        try {
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityStopEvent());
        } catch (Exception e) {
            Debug.e("onActivityStop throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityNewIntent(Intent intent) {
        Debug.i("onActivityNewIntent");
        try {
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityNewIntentEvent(intent));
        } catch (Exception e) {
            Debug.e("onActivityNewIntent throw exception");
            Debug.e(e);
        }
    }

    /**
     * Only logs; no SDK state is set up at this point.
     */
    public static void onApplicationAttachBaseContext(Context base) {
        Debug.i("onApplicationAttachBaseContext");
    }

    public static void onApplicationCreate(Context context) {
        Debug.i("onApplicationCreate");
        // The cast is not caught here, so a context that is not an Application throws into the
        // host's onCreate.
        GalvolinController.preInit((Application) context);
    }

    public static void onApplicationTerminate(Context context) {
        Debug.i("onApplicationTerminate");
        // Releases only the controller. The static instance stays set, unlike in release.
        GalvolinController.release();
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Debug.i("onRequestPermissionsResult");
        try {
            GalvolinController.getInstance().getEventManager()
                    .dispatchEvent(new ActivityRequestPermissionsResultEvent(requestCode, permissions, grantResults));
        } catch (Exception e) {
            Debug.e("onRequestPermissionsResult throw exception");
            Debug.e(e);
        }
    }

    public static String getAppID() {
        // Stays null when reading from the controller fails, so callers get null instead of an
        // exception.
        String appID = null;
        try {
            appID = GalvolinController.getInstance().getAppId();

            Debug.i("GalvolinPlatform", "getAppID = " + appID);
        } catch (Exception e) {
            Debug.e("getAppID");
            Debug.e(e);
        }
        return appID;
    }

    public static String getChannel() {
        String channelId = null;
        try {
            channelId = GalvolinController.getInstance().getChannelId();
        } catch (Exception e) {
            Debug.e("getChannelID");
            Debug.e(e);
        }
        // Logged after the catch, so a failed lookup is logged as null.
        Debug.i("GalvolinPlatform", "getChannelID = " + channelId);
        return channelId;
    }

    /**
     * Alias of getChannel with the same result.
     */
    public static String getChannelID() {
        return getChannel();
    }

    public static String getDeviceID() {
        // Not wrapped in a try block, so this throws when the controller or its system info is not
        // ready.
        return GalvolinController.getInstance().getSystemInfo().udid;
    }

    public static String getPackageID() {
        String packageID = null;
        try {
            // Returns null on failure, the same as getAppID.
            packageID = GalvolinController.getInstance().getPackageID();

            Debug.i("GalvolinPlatform", "packageID = " + packageID);
        } catch (Exception e) {
            Debug.e("packageID");
            Debug.e(e);
        }
        return packageID;
    }

    public void sendActionInfo(String eventSource, String eventName, Map<String, String> parameters) {
        // The whole parameter map becomes one JSON string under event_detail. For example,
        // {level=3} is sent as event_detail = {"level":"3"}. Nothing here is caught, so failures
        // reach the caller.
        JSONObject jsonObject = new JSONObject(parameters);
        Map<String, String> newParams = new HashMap<String, String>();
        newParams.put("event_detail", jsonObject.toString());
        GalvolinController.getInstance().getStatisticManager().sendEvent(
                eventSource, eventName,
                newParams);
    }

    public static void openWebViewWithUrl(Activity activity, String url, PaymentManager.PaymentRequest request) {
        try {
            // only with an active user or a stored account
            if (GalvolinController.getInstance().getUserSession().getActiveUser() != null || VerifyUtil.notEmpty(GalvolinController.getInstance().getUserSession().getAccountName())) {
                Intent openWebActivity = new Intent(activity, WebPaymentActivity.class);
                // The payment request and URL travel as extras for WebPaymentActivity to read.
                openWebActivity.putExtra("request", request);
                openWebActivity.putExtra("url", url);
                activity.startActivity(openWebActivity);
            }
        } catch (Exception e) {
            Debug.w("GalvolinPlatform", "openWebViewWithUrl throws Exception : ");
            Debug.w(e);
        }
    }


    public static void openShareWebView(Activity activity, ShareInfo shareInfo) {
        try {
            // Unlike openWebViewWithUrl, this needs no logged-in user.
            Intent openWebActivity = new Intent(activity, ShareWebActivity.class);
            openWebActivity.putExtra("shareInfo", shareInfo);
            activity.startActivity(openWebActivity);
        } catch (Exception e) {
            Debug.w("GalvolinPlatform", "openWebViewWithUrl throws Exception : ");
            Debug.w(e);
        }
    }

    /**
     * Shows the description as HTML with clickable links. For a forced update, every way of
     * leaving the dialog (update, cancel or back) asks the controller to exit. For an optional
     * update, the dialog only closes, except that update also opens the URL.
     */
    protected void showUpdateDialog(boolean needForceUpdate, final String url, String description) {
        Context context = GalvolinController.getInstance().getContext();
        final TextView textView = new TextView(context);
        textView.setPadding(50, 20, 50, 20);
        textView.setText(Html.fromHtml(description));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Copied to a final local so the anonymous listeners below can read it.
        final boolean forceUpdate = needForceUpdate;
        GalvolinController.getInstance().post2MainThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog alertDialog = new AlertDialog.Builder(GalvolinController.getInstance().getContext())
                        .setTitle(TR.string.gg_check_update)
                        .setView(textView)
                        .setPositiveButton(TR.string.gg_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 跳转到更新页面
                                Context context = GalvolinController.getInstance().getContext();
                                Intent it = new Intent();
                                // Implicit VIEW intent, so the system picks the app that opens the
                                // URL.
                                it.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                it.setData(content_url);
                                context.startActivity(it);

                                // For a forced update the exit follows the launch, so the user
                                // leaves the game for the update page.
                                if (forceUpdate) {
                                    GalvolinController.getInstance().requestExitContext();
                                }

                            }
                        })
                        .setNegativeButton(TR.string.gg_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (forceUpdate) {
                                    GalvolinController.getInstance().requestExitContext();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling with back or a touch outside counts as declining, so
                                // a forced update still exits.
                                if (forceUpdate) {
                                    GalvolinController.getInstance().requestExitContext();
                                }
                            }
                        })
                        .create();

                alertDialog.show();

            }
        });


    }

}
