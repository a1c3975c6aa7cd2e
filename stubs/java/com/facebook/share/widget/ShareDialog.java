// Stand-in for the Facebook SDK (com.facebook.share.widget): starts intent action
// com.facebook.stand-in.SHARE for result (request code 64207) carrying extra content_url (a link)
// or photos (an ArrayList of Bitmap); a RESULT_OK answers with extra post_id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity, 64207);
    }

    @Override
    protected Intent createIntent(ShareContent content) {
        Intent intent = new Intent("com.facebook.stand-in.SHARE");
        if (content instanceof ShareLinkContent) {
            intent.putExtra("content_url", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra("photos", photos);
        }
        return intent;
    }

    @Override
    public Sharer.Result read(Bundle extras) {
        return new Sharer.Result(extras.getString("post_id"));
    }
}
