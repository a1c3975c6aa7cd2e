package com.galvolin.engine.pingback;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.network.GalvolinRequest;
import com.galvolin.network.NetworkCode;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.Response;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends statistics records to the server, one request each, without a progress dialog.
 */
public class StatisticManager {

    private static final String TAG = "StatisticManager";

    public void report(int type, Map<String, String> data) {
        // Reports carry an empty source and name.
        send(new PingbackData(type, "", "", data));
    }

    public void sendEvent(String source, String name, Map<String, String> data) {
        send(new PingbackData(PingbackData.TYPE_EVENT, source, name, data));
    }

    public void logEvent(String source, String name, Map<String, String> data) {
        send(new PingbackData(PingbackData.TYPE_LOG, source, name, data));
    }

    /**
     * Posted, so a record made while the controller is still being set up (the open action comes
     * from SystemInfo's constructor) is built once the device info is in place.
     */
    protected void send(final PingbackData record) {
        GalvolinController.getInstance().post2MainThread(new Runnable() {

            @Override
            public void run() {
                // The request is built when the runnable runs, so user_id is that of the user
                // active then, not when the record was made.
                new PingbackRequest(record).connect();
            }
        });
    }

    static class PingbackRequest extends GalvolinRequest {

        PingbackRequest(final PingbackData record) {
            showProgress = false;
            setRequestAddress(NetworkUtil.getBaseUrl() + "/api/stat/report");
            addParam("type", record.getType() + "");
            addParam("source", record.getSource());
            addParam("name", record.getName());
            // null data is sent as an empty object
            Map<String, String> data = record.getData() == null ? new HashMap<String, String>() : record.getData();
            addParam("data", new JSONObject(data).toString());
            User user = GalvolinController.getInstance().getUserSession().getActiveUser();
            // user_id is sent only while a user is logged in.
            if (user != null) {
                addParam("user_id", user.getUserId());
            }

            setResponse(new Response() {

                @Override
                public void onResponse(Result result) {
                    // A failed report is only logged and not sent again.
                    if (result.getCode() != NetworkCode.NO_ERROR) {
                        Debug.w(TAG, "report " + record.getType() + " " + record.getName() + " failed : " + result.getCode());
                    }
                }
            });
        }
    }
}
