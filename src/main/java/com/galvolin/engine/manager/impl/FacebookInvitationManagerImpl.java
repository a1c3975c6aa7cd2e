/*
 * Shows a Facebook game request dialog so the player can invite friends, and reports the outcome
 * as an InvitationEvent through the controller's event manager. requestInvitation swaps the
 * caller's InvitationHandler in for the previous one and records the activity as active. It then
 * makes sure init has created the shared CallbackManager, and only then opens the dialog. Activity
 * results reach the SDK only through the ActivityResultEvent handler that init registers. The
 * dialog callback turns them into SUCCESS with the recipient list, USER_CANCEL or FAILED.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.Handle;
import com.galvolin.event.InvitationEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.InvitationHandler;
import com.galvolin.manager.InvitationManager;
import com.galvolin.utils.Debug;

import java.util.List;

public class FacebookInvitationManagerImpl implements InvitationManager {
    private static String TAG = "TP-FacebookInvitationManagerImpl";
    /**
     * Null until the first init, then kept, so that only one ActivityResultEvent handler ever
     * feeds it.
     */
    private CallbackManager callbackManager;
    /**
     * Handler registered by the latest call that passed one; it is unregistered at the start of
     * the next requestInvitation.
     */
    protected InvitationHandler lastHandler;

    private void inviteFriends(Activity activity, String title, String msg)
    {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        // Each dialog adds its own callback to the shared callbackManager; that callback fires
        // only once init's handler forwards the matching activity result.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                handleResult(result);
            }
            public void onCancel() {
                // Cancel and error carry null data, so listeners get a recipient list only on
                // SUCCESS.
                GalvolinController.getInstance().getEventManager().dispatchEvent(new InvitationEvent(InvitationEvent.USER_CANCEL,null));
            }
            public void onError(FacebookException error) {
                GalvolinController.getInstance().getEventManager().dispatchEvent(new InvitationEvent(InvitationEvent.FAILED,null));
            }
            public void handleResult(GameRequestDialog.Result result) {
                List<String> requestRecipients = result.getRequestRecipients();
                GalvolinController.getInstance().getEventManager().dispatchEvent(new InvitationEvent(InvitationEvent.SUCCESS,requestRecipients));
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(msg)
                .setTitle(title)
                .build();
        requestDialog.show(content);

    }

    public void init(){
        Debug.i(TAG,"init");
        // The result handler is registered once; later requests reuse its callbackManager.
        if (callbackManager != null) {
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        // Every ActivityResultEvent is handed to callbackManager with its request code, result
        // code and data, and the SDK picks which registered callback, if any, it belongs to.
        GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent evt) {
                Debug.i(TAG,"onActivityResult "+evt.getRequestCode());
                callbackManager.onActivityResult(evt.getRequestCode(),evt.getResultCode(),evt.getData());
            }
        });

    }

    @Override
    public void requestInvitation(Activity activity,String title,String msg, InvitationHandler handler) {
        // With a null handler the previous one is still removed and none is added, so no handler
        // from this class listens for that request.
        if(lastHandler!=null)
            GalvolinController.getInstance().getEventManager().unregisterEventHandler(lastHandler);
        if(handler!=null){
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            lastHandler = handler;
        }
        GalvolinController.getInstance().getActivityManager().setActiveActivity(activity);
        // Each dialog registers its callback on the one callbackManager set up by the first init.
        init();
        inviteFriends(activity,title,msg);
    }


}
