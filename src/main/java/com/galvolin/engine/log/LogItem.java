/*
 * Holds a log entry as a string-to-string map that can be turned into JSON text and filled back
 * from it. Subclasses such as LifeCycleItem keep their own typed fields beside the map, and only
 * the map passes through toJson and fromJson.
 */
package com.galvolin.engine.log;

import com.galvolin.utils.Debug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LogItem implements Serializable {
    protected HashMap<String, String> fields;

    public LogItem (){
        fields = new HashMap<>();
    }

    /**
     * Returns the value the key held before, or null.
     */
    public String putValue(String key,String value){

        return fields.put(key, value);
    }

    public String getValue(String key){
        return fields.get(key);
    }

    /**
     * Merges into the existing map: duplicate keys are overwritten, other keys are kept, and
     * non-string values are stored as text. Returns false on malformed JSON.
     */
    public boolean fromJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<?> i = jsonObject.keys();
            while (i.hasNext()) {
                String key = i.next()
                        .toString();
                String value = jsonObject.getString(key);
                this.fields.put(key, value);
            }
            return true;
        } catch (JSONException e) {
            Debug.w("LogItem", "getJson");
            Debug.w(e);
        }
        return false;
    }

    public String toJson() throws JSONException {
        // Every map entry becomes a JSON string member.
        JSONObject jsonObject = new JSONObject(fields);
        return jsonObject.toString();
    }
}
