package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.InvitationHandler;
import com.galvolin.utils.NotProguard;

/**
 * 邀請朋友
 */
public interface InvitationManager extends NotProguard {

    /**
     * 呼叫邀請功能
     */
    public void requestInvitation(Activity activity, String title, String message, InvitationHandler handler);
}
