package com.bralefen.school.parser;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.bralefen.school.bean.SchoolBean;
import com.bralefen.utils.LivingLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the schools: the full list from an xml resource of &lt;school name="..."/&gt; elements, and the
 * hot schools from the "hot_schools_config" cloud-control value.
 */
public class AllSchoolsParser {

    private static final String TAG = "AllSchoolsParser";

    /** Every named school of the xml resource, with its section letter; null when the resource can't be read. */
    public static List<SchoolBean> parseSchools(Context context, int xmlResId) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xmlResId);
            List<SchoolBean> schools = new ArrayList<SchoolBean>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "school".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    if (!TextUtils.isEmpty(name)) {
                        SchoolBean bean = new SchoolBean();
                        bean.setName(name.trim());
                        bean.setFirstchar(SchoolBean.letterOf(bean.getPinYin()));
                        schools.add(bean);
                    }
                }
            }
            return schools;
        } catch (Exception e) {
            LivingLog.e(TAG, "parseSchools failed: " + e);
            return null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * The hot school names of the config value: a JSON array of names, or an object holding it
     * under "list" or "schools". Null when the value is not such JSON.
     */
    public static List<String> parseHotSchools(String value) {
        try {
            String text = value.trim();
            JSONArray array;
            if (text.startsWith("[")) {
                array = new JSONArray(text);
            } else {
                JSONObject obj = new JSONObject(text);
                array = obj.optJSONArray("list");
                if (array == null) {
                    array = obj.optJSONArray("schools");
                }
            }
            if (array == null) {
                return null;
            }
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                String name = array.optString(i, "").trim();
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
            return names;
        } catch (Exception e) {
            LivingLog.e(TAG, "parseHotSchools failed: " + e);
            return null;
        }
    }
}
