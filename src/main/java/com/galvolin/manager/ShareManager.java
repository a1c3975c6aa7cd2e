/*
 * Describes how content is shared to named platforms: a caller can query which platform names are
 * enabled, fill a ShareRequest through chained setters, and hand it with an activity and a
 * ShareHandler to requestShare. The request is a plain mutable value object; every setter stores
 * its argument and returns the same instance, so one expression can build the whole request.
 */
package com.galvolin.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galvolin.event.handler.ShareHandler;
import com.galvolin.utils.NotProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ShareManager extends NotProguard {

	/**
	 * 單次的分享資訊
	 *
	 */
	static class ShareRequest implements NotProguard {

		/**
		 * Holds one ShareRequest in a public static field that starts as null; nothing in this
		 * class assigns it, so whichever code stores a request there decides what it refers to.
		 */
		public static class ShareRequestHolder {
			public static ShareRequest instance;
		}

		/**
		 * Normal share
		 */
		public static final int NORMAL = 0;
		/**
		 * Invite friends
		 */
		public static final int INVITE_FRIEND = 1;

		/**
		 * Starts as NORMAL; setShareMode stores any int without checking it against NORMAL or
		 * INVITE_FRIEND.
		 */
		private int shareMode = NORMAL;
		private String message;
		private String appName;
		private String caption;
		private String description;
		private String pictureLink;
		private String targetLink;
		private Bitmap pictureSource;
		private String data;

		/**
		 * Created with the object, so getExtraParam works before any setExtraParams call and
		 * returns null for a key that was never stored.
		 */
		private Map<String, String> extraParams = new HashMap<String, String>();

		public String getAppName() {
			return appName;
		}

		public String getCaption() {
			return caption;
		}

		public String getData() {
			return data;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * 讓開發商傳入一些分享平台有的自訂參數
		 * 
		 * @param key
		 *            參數名
		 * @return 回傳自訂參數之值
		 */
		public String getExtraParam(String key) {
			return extraParams.get(key);
		}

		public String getMessage() {
			return message;
		}

		public String getPictureLink() {
			return pictureLink;
		}

		public Bitmap getPictureSource() {
			return pictureSource;
		}

		public int getShareMode() {
			return shareMode;
		}

		public String getTargetLink() {
			return targetLink;
		}

		public ShareRequest setAppName(String appName) {
			this.appName = appName;
			return this;
		}

		public ShareRequest setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		public ShareRequest setData(String data) {
			this.data = data;
			return this;
		}

		public ShareRequest setDescription(String description) {
			this.description = description;
			return this;
		}

		/**
		 * 讓開發商傳入一些分享平台有的自訂參數
		 * 
		 * @param key
		 *            參數名
		 * @param value
		 *            參數值
		 */
		public ShareRequest setExtraParams(String key, String value) {
			// A repeated key replaces the earlier value, e.g. setting "tag" to "a" then "b" leaves
			// getExtraParam("tag") returning "b".
			extraParams.put(key, value);

			return this;
		}

		public ShareRequest setMessage(String message) {
			this.message = message;
			return this;
		}

		public ShareRequest setPictureLink(String pictureLink) {
			this.pictureLink = pictureLink;
			return this;
		}

		/**
		 * A Bitmap and a pictureLink can both be set; this class keeps them independently and does
		 * not choose between them.
		 */
		public ShareRequest setPictureSource(Bitmap pictureSource) {
			this.pictureSource = pictureSource;
			return this;
		}

		public ShareRequest setShareMode(int shareMode) {
			this.shareMode = shareMode;
			return this;
		}

		public ShareRequest setTargetLink(String targetLink) {
			this.targetLink = targetLink;
			return this;
		}
	}

	/**
	 * 取得那些分享功能有啟用
	 * 
	 * @return 有啟用的分享平台集合
	 */
	public List<String> getEnabledPlatformNames();

	/**
	 * 查詢此分享平台是否支援
	 * 
	 * @param platformName
	 *            Platform name
	 * @return true if platform name is enabled
	 */
	public boolean isPlatformEnabled(String platformName);

	/**
	 * 開始呼叫分享功能
	 * 
	 * @param activity
	 *            app 之 activity
	 * @param platformName
	 *            欲分享至的平台
	 * @param params
	 *            分享的內容資訊
	 * @param handler
	 *            處理介面
	 */
	public void requestShare(Activity activity, String platformName,
			ShareRequest params, ShareHandler handler);

}
