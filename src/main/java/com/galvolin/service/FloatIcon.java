package com.galvolin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

/**
 * Drives the float window of SuspensionWindowService, which init starts hidden. The service is
 * reached through its binder; a show or hide asked for before the binder arrives is applied when
 * it does.
 */
public class FloatIcon {

    /**
     * Created lazily by getInstance. destroy clears it, so the next call binds again.
     */
    private static FloatIcon instance;

    private Context context;
    private SuspensionWindowService service;
    /**
     * The wanted state. It is kept even while unbound, so apply can set it once the binder
     * arrives.
     */
    private boolean visible = false;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of any other type is ignored, and service stays null.
            if (binder instanceof SuspensionWindowService.LocalBinder) {
                service = ((SuspensionWindowService.LocalBinder) binder).getService();
                apply();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Until the service connects again, show and hide only record the wanted state.
            service = null;
        }
    };

    public static FloatIcon getInstance() {
        if (instance == null) {
            instance = new FloatIcon();
        }
        return instance;
    }

    private FloatIcon() {
        context = GalvolinController.getInstance().getApplicationContext();
        // No BIND_AUTO_CREATE: the window exists only while init's started service runs.
        context.bindService(new Intent(context, SuspensionWindowService.class), connection, 0);
    }

    private void apply() {
        // Before the binder arrives there is nothing to call; onServiceConnected runs apply then.
        if (service == null) {
            return;
        }
        try {
            // setFloatVisible(true) shows the window only while a user is logged in.
            service.setFloatVisible(visible);
        } catch (Exception e) {
            Debug.w("FloatIcon", "setFloatVisible");
            Debug.w(e);
        }
    }

    public void show() {
        visible = true;
        apply();
    }

    public void hide() {
        visible = false;
        apply();
    }

    /**
     * After a change of account type the window is hidden and shown again, as it is now.
     */
    public void update() {
        // Ends visible whatever the earlier state was; the service gets a false and then a true.
        hide();
        show();
    }

    public void destroy() {
        // service is cleared first, so any later apply does nothing.
        service = null;
        visible = false;
        context.unbindService(connection);
        context.stopService(new Intent(context, SuspensionWindowService.class));
        // Clearing the instance lets getInstance bind afresh, and the next instance starts hidden.
        instance = null;
    }
}
