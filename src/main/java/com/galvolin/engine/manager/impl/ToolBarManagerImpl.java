package com.galvolin.engine.manager.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.galvolin.engine.manager.AbstractToolBarManager;

import java.lang.ref.SoftReference;

/**
 * Show, hide and release are no-ops; account events register through AbstractToolBarManager. The
 * constructor only keeps a soft reference to the activity.
 */
public final class ToolBarManagerImpl extends AbstractToolBarManager{

	@SuppressLint("NewApi")
	public ToolBarManagerImpl(Context context) {
		super();
		// The cast throws ClassCastException when the context is not an Activity, so callers must
		// pass one.
		activityRef = new SoftReference<Activity> ((Activity) context);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void release() {

	}


	
}
