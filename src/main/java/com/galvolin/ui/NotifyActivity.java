/*
 * Shows a pager of notifications parsed from the "data" extra, with one dot indicator per page and
 * a close button. Each notification flagged for reporting sends a single report event the first
 * time its page is shown. If any notification is not cancelable, closing the screen also asks the
 * controller to exit the context. Empty or unparseable input finishes the activity at once.
 */
package com.galvolin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.ReportEventRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends FragmentActivity {

    protected ViewPager viewPager;
    protected NotificationPagerAdapter pagerAdapter;
    protected LinearLayout indicatorLayout;
    protected Button closeButton;

    private Notification2[] notifications;
    private NotifyFragment[] fragments;
    private int currentPage = 0;
    private boolean cancelable = true;

    /**
     * cancelable is the AND of all notifications, so a single non-cancelable entry makes both
     * close paths, button and back, request the exit before finishing.
     */
    protected void dismiss() {
        Debug.i("cancel??"+cancelable);
        if (!cancelable) {
            GalvolinController.getInstance().requestExitContext();
        }
        finish();
    }

    /**
     * The flag is cleared before sending, so each notification is reported at most once per
     * activity instance, even when its page is selected again.
     */
    protected void reportNotification(Notification2 noti) {
        if (noti.report) {
            noti.report = false;
            new ReportEventTask(noti.id).connect();
        }
    }

    /**
     * The views are looked up first because the loop adds indicators to indicatorLayout. Any parse
     * error, including a null string, finishes the activity.
     */
    protected void loadNotifications(String json) {
        try {
            viewPager = (ViewPager) findViewById(TR.id.gg_vp);
            indicatorLayout = (LinearLayout) findViewById(TR.id.gg_indicator);
            closeButton = (Button) findViewById(TR.id.gg_btn_notify_close);

            JSONArray array = new JSONArray(json);
            if (array.length() == 0) {
                finish();
                return;
            }
            notifications = new Notification2[array.length()];
            fragments = new NotifyFragment[array.length()];
            for (int i = 0; i < array.length(); i++) {
                Notification2 notification2 = new Notification2(array.getJSONObject(i));
                notifications[i] = notification2;
                fragments[i] = new NotifyFragment(notification2);
                cancelable &= notification2.cancelable;

                //add indicator
                View indicator = new View(this);
                indicator.setBackgroundResource(TR.drawable.gg_circle_indicator);
                indicator.setEnabled(false);
                // Dots are 30 by 30 pixels with a 10 pixel gap between them; three notifications
                // give three dots, and only the first starts enabled.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
                if (i != 0) {
                    params.leftMargin = 10;
                }
                indicatorLayout.addView(indicator, params);
            }

        } catch (Exception e) {
            Debug.w(e);
            finish();
            return;
        }

        pagerAdapter = new NotificationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        currentPage = 0;
        // Child 0 exists here because an empty array returned earlier.
        indicatorLayout.getChildAt(currentPage).setEnabled(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs repeatedly during a drag and moves the enabled dot to position each time,
                // so the indicator follows the page at the left edge while scrolling.
                indicatorLayout.getChildAt(currentPage).setEnabled(false);
                indicatorLayout.getChildAt(position).setEnabled(true);
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                Debug.d("onPageSelected "+position+" r = "+notifications[position].report);
                reportNotification(notifications[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // unused
            }
        });

        viewPager.setCurrentItem(0);
        // Page 0 is reported directly here; its cleared report flag keeps it from being sent twice
        // if the listener also fires.
        reportNotification(notifications[0]);
    }

    @Override
    public void onBackPressed() {
        dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation comes from the controller and is applied before the layout is inflated.
        setRequestedOrientation(GalvolinController.getInstance().getScreenOrientation());
        setContentView(TR.layout.gg_notify_activity);
        loadNotifications(getIntent().getStringExtra("data"));
    }

    @Override
    protected void onDestroy() {
        Debug.i("Notify Activity onDestroy"+cancelable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only logs the outcome; a failed report is not retried, and the notification's flag stays
     * cleared.
     */
    static class ReportEventTask extends ReportEventRequest {

        public ReportEventTask(int id) {
            super(id);
        }

        @Override
        protected void onError(int code, String message) {
            Debug.i("reportEvent "+code);
        }

        @Override
        protected void onReportSuccess(JSONObject result) {
            Debug.i("reportEvent "+result.toString());
        }
    }

    public class Notification2 {
        public int id = 0;
        public String subject = "";
        public String content = "";
        public String url = "";
        public boolean report = false;
        public boolean cancelable = true;
        public String action = "";
        public String btnName = "";

        /**
         * Fields are read in order, and the first missing or wrongly typed key stops parsing,
         * leaving the rest at their defaults. Without "action", id through cancelable are set, but
         * action and btnName stay "".
         */
        public Notification2(JSONObject obj) {
            try {
                this.id = obj.getInt("id");
                this.subject = obj.getString("subject");
                this.content = obj.getString("content");
                this.url = obj.getString("url");
                this.report = obj.getBoolean("report");
                this.cancelable = obj.getBoolean("cancelable");
                this.action = obj.getString("action");
                this.btnName = obj.getString("btn_name");
            } catch (JSONException e) {
                Debug.w(e);
            }
        }
    }

    /**
     * Serves the fragments prebuilt in loadNotifications, so it must be created after that array
     * is filled.
     */
    public class NotificationPagerAdapter extends FragmentPagerAdapter {
        public NotificationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
