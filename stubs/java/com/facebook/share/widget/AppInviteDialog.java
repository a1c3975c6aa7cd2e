// Stand-in for the Facebook SDK (com.facebook.share.widget): starts intent action
// com.facebook.stand-in.APP_INVITE for result (request code 64213) carrying extras applink_url and
// preview_image_url; a RESULT_OK answers with the data bundle (its extras).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public AppInviteDialog(Activity activity) {
        super(activity, 64213);
    }

    @Override
    protected Intent createIntent(AppInviteContent content) {
        return new Intent("com.facebook.stand-in.APP_INVITE")
                .putExtra("applink_url", content.getApplinkUrl())
                .putExtra("preview_image_url", content.getPreviewImageUrl());
    }

    @Override
    public Result read(Bundle extras) {
        return new Result(extras);
    }

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
