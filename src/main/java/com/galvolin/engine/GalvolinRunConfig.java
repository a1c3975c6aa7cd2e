/*
 * Reads the game's settings from an asset file with a pull parser in one pass, then serves them
 * through getters. initFromXML fills a new instance: each start tag either sets a property, adds
 * an extra, or opens a new platform or tracker whose param map later param tags fill. Settings
 * absent from the file keep Java defaults: null strings, orientation 0, debug false and no locale.
 */
package com.galvolin.engine;

import android.content.Context;
import android.util.Xml;

import com.galvolin.engine.thirdplatform.PlatformConfig;
import com.galvolin.engine.track.TrackerConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The game's settings, read from assets/galvolin_config.xml: property, extra, platform and tracker
 * elements, the last two holding param elements.
 */
public class GalvolinRunConfig {

    /**
     * Opened from the app's assets, so a missing file makes initFromXML throw an IOException.
     */
    public static final String CONFIG_FILE = "galvolin_config.xml";

    private Context context;
    private String appId;
    private String appKey;
    private String channelId;
    private String platformId;
    private String packageId;
    private String sign;
    private int screenOrientation;
    private boolean debug;
    private Locale locale;
    private Map<String, String> extraAttributeMap = new HashMap<String, String>();
    private List<PlatformConfig> thirdPlatformList = new ArrayList<PlatformConfig>();
    private List<TrackerConfig> trackerList = new ArrayList<TrackerConfig>();

    public static GalvolinRunConfig initFromXML(Context context) throws IOException, XmlPullParserException {
        GalvolinRunConfig config = new GalvolinRunConfig();
        config.context = context;
        InputStream in = context.getAssets().open(CONFIG_FILE);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // params fill the platform or tracker element they sit in
            Map<String, String> params = null;
            // Only start tags matter, and end tags do not reset params. A param that follows a
            // platform's end tag therefore still goes to that platform until another platform or
            // tracker starts.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // getAttributeValue gives null for a missing attribute. setProperty then matches
                // no name, while extra and param store the null in their HashMap.
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                if ("property".equals(tag)) {
                    config.setProperty(name, value);
                } else if ("extra".equals(tag)) {
                    // A repeated extra name replaces the earlier value.
                    config.extraAttributeMap.put(name, value);
                } else if ("platform".equals(tag)) {
                    params = new HashMap<String, String>();
                    // The list keeps file order, and the PlatformConfig holds the same map that
                    // later param tags fill, so those params show up in it.
                    config.thirdPlatformList.add(new PlatformConfig(parser.getAttributeValue(null, "class"), params));
                } else if ("tracker".equals(tag)) {
                    params = new HashMap<String, String>();
                    // Trackers are keyed by their name attribute instead of a class attribute.
                    config.trackerList.add(new TrackerConfig(name, params));
                } else if ("param".equals(tag) && params != null) {
                    params.put(name, value);
                }
            }
        } finally {
            // Closed even when parsing throws. The XmlPullParserException or IOException still
            // propagates to the caller.
            in.close();
        }
        return config;
    }

    /**
     * Unknown names are ignored, and a repeated name keeps the last value.
     */
    private void setProperty(String name, String value) {
        if ("appId".equals(name)) {
            appId = value;
        } else if ("appKey".equals(name)) {
            appKey = value;
        } else if ("channelId".equals(name)) {
            channelId = value;
        } else if ("platformId".equals(name)) {
            platformId = value;
        } else if ("packageId".equals(name)) {
            packageId = value;
        } else if ("sign".equals(name)) {
            sign = value;
        } else if ("screenOrientation".equals(name)) {
            // A non-numeric value throws a NumberFormatException, which nothing here catches, so
            // initFromXML fails.
            screenOrientation = Integer.parseInt(value);
        } else if ("debug".equals(name)) {
            // Only "true", in any letter case, gives true; any other text, or null, gives false.
            debug = Boolean.parseBoolean(value);
        } else if ("locale".equals(name) && value != null && value.length() > 0) {
            // "en" or "zh_TW"
            String[] parts = value.split("_");
            // Parts past the second are ignored: "zh_TW_x" splits into three parts and still
            // yields the zh, TW locale.
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPackeageId() {
        return packageId;
    }

    public String getSign() {
        return sign;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * null when the file names none, and the device's locale is used.
     */
    public Locale getLocale() {
        return locale;
    }

    public String getExtraAttribute(String key) {
        return extraAttributeMap.get(key);
    }

    public Map<String, String> getExtraAttributeMap() {
        // Returns the config's own map rather than a copy, so a caller's changes alter the config.
        return extraAttributeMap;
    }

    public List<PlatformConfig> getThirdPlatformList() {
        // Like the maps, the two lists are the config's own and are not copied.
        return thirdPlatformList;
    }

    public List<TrackerConfig> getTrackerList() {
        return trackerList;
    }

}
