/*
 * Shares content through Facebook SDK dialogs and reports each outcome as a ShareEvent on the
 * controller's event manager. The constructor creates one CallbackManager and subscribes to
 * ActivityResultEvent, so activity results reach the SDK, which then calls whichever dialog
 * callback was registered on that manager. requestShare uses a ShareDialog for link or photo
 * shares and an AppInviteDialog for invites. When the request lacks what that mode needs, it
 * dispatches FAILED with "Error Params" instead of showing a dialog.
 */
package com.galvolin.engine.thirdplatform;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.Handle;
import com.galvolin.event.ShareEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.ShareManager;
import com.galvolin.utils.Debug;

import java.util.Map;

public class FacebookPlatform extends BaseThirdPlatform
{
	private final static String TAG = "FacebookPlatform";
	/**
	 * Shared by every dialog this object registers; it receives forwarded activity results and
	 * routes them to the matching dialog callback.
	 */
	private CallbackManager callbackManager;

	public FacebookPlatform(Map<String, String> paramMap)
	{
		super(paramMap);
		Debug.d(TAG, "FacebookPlatform");
		callbackManager = CallbackManager.Factory.create();

		// Forwards the request code, result code and intent data to the CallbackManager, which is
		// how the dialog callbacks below get triggered.
		GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler(){
			@Handle(ActivityResultEvent.class)
			private void onActivityResult(ActivityResultEvent event){
				Debug.i(TAG, "onActivityResult " + event.getRequestCode());
				callbackManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
			}
		});
	}

	@Override
	public int getIconResource()
	{
		return 0;
	}

	@Override
	public String getName()
	{
		return "Facebook";
	}

	@Override
	public void requestLogin() {
	}

	@Override
	public void requestShare(ShareManager.ShareRequest request) {
		Debug.d(TAG, "requestShare");

		// Any mode other than INVITE_FRIEND takes the share-dialog path.
		if(request.getShareMode() != ShareManager.ShareRequest.INVITE_FRIEND){ //link or photo share

			// The active context must be an Activity, otherwise this cast throws
			// ClassCastException.
			final ShareDialog shareDialog = new ShareDialog((Activity) GalvolinController.getInstance().getActiveContext());

			shareDialog.registerCallback(callbackManager, new FacebookCallback() {
				@Override
				public void onSuccess(Object o) {
					// The callback is raw, so the result arrives as Object and is cast to
					// Sharer.Result; its post id becomes the SUCCESS payload.
					onShareSuccess((Sharer.Result)o);
				}

				public void onShareSuccess(Sharer.Result result) {
					Debug.d(TAG, "share success");
					GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(ShareEvent.SUCCESS, result.getPostId()));
				}

				@Override
				public void onCancel() {
					Debug.d(TAG, "share cancel");
					GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(ShareEvent.USER_CANCEL, null));
				}

				@Override
				public void onError(FacebookException e) {
					Debug.d(TAG, "share error"+e.toString());
					GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(ShareEvent.FAILED, e.toString()));
				}
			});

			// When a request carries both a link and a bitmap, only the link is shared and the
			// bitmap is ignored.
			if(request.getTargetLink() != null){ //use target link first, picture is optional
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(request.getTargetLink()))
						.build();
				shareDialog.show(linkContent);
				return;
			}
			else if(request.getPictureSource() != null){ //if no target link, use picture , must have picture
				SharePhoto sharePhoto = new SharePhoto.Builder()
						.setBitmap(request.getPictureSource())
						.build();
				SharePhotoContent photoContent = new SharePhotoContent.Builder()
						.addPhoto(sharePhoto)
						.build();
				shareDialog.show(photoContent);
				return;
			}

			// Reached when neither a target link nor a picture source is set; no dialog is shown.
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(ShareEvent.FAILED, "Error Params"));
		}
		else {
			final AppInviteDialog appInviteDialog = new AppInviteDialog ((Activity) GalvolinController.getInstance().getActiveContext());

			appInviteDialog.registerCallback(callbackManager, new FacebookCallback() {
				@Override
				public void onSuccess(Object o) {
					// Cast to AppInviteDialog.Result; the SUCCESS payload is the string form of
					// its data.
					onShareSuccess((AppInviteDialog.Result)o);
				}

				public void onShareSuccess(AppInviteDialog.Result result) {
					Debug.d(TAG, "share success");
					GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(ShareEvent.SUCCESS, result.getData().toString()));
				}

				@Override
				public void onCancel() {
					Debug.d(TAG, "share cancel");
					GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(ShareEvent.USER_CANCEL, null));
				}

				@Override
				public void onError(FacebookException error) {
					Debug.d(TAG, "share error = " + error.toString());
					GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(ShareEvent.FAILED, error.toString()));
				}
			});

			// Both URLs must be non-null and non-empty; for example, a link with an empty picture
			// link falls through to the FAILED event below.
			if(request.getTargetLink() != null && !request.getTargetLink().isEmpty()
					&& request.getPictureLink() != null && !request.getPictureLink().isEmpty()){
				AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl(request.getTargetLink()) //required
						.setPreviewImageUrl(request.getPictureLink()) //required
						.build();
				appInviteDialog.show(content);
				return;
			}

			GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(ShareEvent.FAILED, "Error Params"));

		}
	}
}
