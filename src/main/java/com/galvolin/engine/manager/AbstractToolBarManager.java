/*
 * Base for toolbar managers that routes account notifications through the controller's event
 * manager. registerAccountEvent adds a handler to that manager and then calls the
 * doRegisterAccountEvent hook, which is empty here. notifyAccountChange dispatches an
 * ACCOUNT_CHANGE event to the registered handlers. getActivityContext prefers the softly
 * referenced activity and falls back to the controller's context.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.AccountEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.manager.ToolBarManager;
import com.galvolin.utils.Debug;

import java.lang.ref.SoftReference;

public abstract class AbstractToolBarManager implements ToolBarManager {

    /**
     * May be null or cleared by the garbage collector.
     */
    protected SoftReference<Activity> activityRef;

    protected Activity getActivityContext() {
        // The fallback is used when the reference is unset or cleared, and the cast requires the
        // controller's context to be an Activity.
        return activityRef == null || activityRef.get() == null ? (Activity) GalvolinController.getInstance().getContext() : activityRef.get();
    }
    public void notifyAccountChange() {
        Debug.i("AbstractToolBarManager", "notify Account Change");

        GalvolinController.getInstance().getEventManager().dispatchEvent(
                new AccountEvent(AccountEvent.ACCOUNT_CHANGE));

    }

    @Override
    public void registerAccountEvent(Activity activity, AccountEventHandler accountEventHandler) {

        // A null handler is skipped, but the hook still runs.
        if (accountEventHandler != null) {
            GalvolinController.getInstance().getEventManager().registerEventHandler(accountEventHandler);
        }
        doRegisterAccountEvent();
    }

    /**
     * Subclass hook that runs after handler registration.
     */
    protected void doRegisterAccountEvent() {

    }


}
