package com.syterel.com.android.migym.plist;

import android.content.Context;
import android.util.Xml;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's build configuration, the Apple XML property list Config.plist in the assets,
 * into GymConfig. The root dict holds the app selection (SELECT_APP), the chain (chain_name,
 * chain_id) and the chain's default features under their chain-feature keys. Every top-level
 * entry is also kept, as text, in GymConfig's chain features map, the same form in which the
 * chain_features API answer is stored.
 */
public class XMLPropertyListConfiguration {

    public static final String KEY_SELECT_APP = "SELECT_APP";
    public static final String KEY_CLOUD_DB_DIRECTORY = "cloud_db_directory";
    public static final String KEY_MEMBER_PERKS_LABEL = "member_perks_label";
    public static final String KEY_MEMBER_PERKS_URL = "member_perks_url";
    public static final String KEY_BRAND_COLOR_RED = "brand_color_red";
    public static final String KEY_BRAND_COLOR_GREEN = "brand_color_green";
    public static final String KEY_BRAND_COLOR_BLUE = "brand_color_blue";

    private XMLPropertyListConfiguration() {
    }

    /**
     * Parses Config.plist from the assets and applies it to the shared GymConfig.
     */
    public static void readPlist(Context context) throws IOException, XmlPullParserException {
        InputStream in = context.getAssets().open(GymConstants.CONFIG_PLIST);
        Map<String, Object> plist;
        try {
            plist = parse(in);
        } finally {
            in.close();
        }
        apply(plist, GymConfig.getInstance());
    }

    private static void apply(Map<String, Object> plist, GymConfig config) {
        HashMap<String, String> features = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : plist.entrySet()) {
            features.put(entry.getKey(), asText(entry.getValue()));
        }
        config.setChainFeaturesStringMap(features);

        String selectApp = features.get(KEY_SELECT_APP);
        config.setSelectApp(selectApp != null ? selectApp : "");
        if (features.containsKey(GymConstants.CHAIN_NAME)) {
            config.currentChainName(features.get(GymConstants.CHAIN_NAME));
        }
        if (features.containsKey(GymConstants.CHAIN_ID)) {
            config.chain_ID(features.get(GymConstants.CHAIN_ID));
        }
        if (features.containsKey(KEY_CLOUD_DB_DIRECTORY)) {
            config.setCloud_db_directory(features.get(KEY_CLOUD_DB_DIRECTORY));
        }
        if (features.containsKey(GymConstants.YOUTUBE_ENABLED)) {
            config.youtube_enabled("true".equalsIgnoreCase(features.get(GymConstants.YOUTUBE_ENABLED)));
        }
        if (features.containsKey(KEY_MEMBER_PERKS_LABEL)) {
            config.setMember_perks_label(features.get(KEY_MEMBER_PERKS_LABEL));
        }
        if (features.containsKey(KEY_MEMBER_PERKS_URL)) {
            config.setMember_perks_url(features.get(KEY_MEMBER_PERKS_URL));
        }
        if (features.containsKey(GymConstants.FLURRY_PRODUCT_KEY_ANDROID)) {
            config.flurry_product_key(features.get(GymConstants.FLURRY_PRODUCT_KEY_ANDROID));
        }
        config.setBrand_color_red(asInt(features.get(KEY_BRAND_COLOR_RED), config.getBrand_color_red()));
        config.setBrand_color_green(asInt(features.get(KEY_BRAND_COLOR_GREEN), config.getBrand_color_green()));
        config.setBrand_color_blue(asInt(features.get(KEY_BRAND_COLOR_BLUE), config.getBrand_color_blue()));
    }

    /** Parses a plist document whose root element is a dict. */
    static Map<String, Object> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                Object root = readValue(parser);
                if (!(root instanceof Map)) {
                    throw new XmlPullParserException("The plist root is not a dict", parser, null);
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> dict = (Map<String, Object>) root;
                return dict;
            }
            event = parser.next();
        }
        throw new XmlPullParserException("Empty plist", parser, null);
    }

    /** Reads the value element the parser stands on, up to and including its end tag. */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            Map<String, Object> dict = new LinkedHashMap<String, Object>();
            String key = null;
            while (nextElement(parser)) {
                if ("key".equals(parser.getName())) {
                    key = parser.nextText();
                } else {
                    if (key == null) {
                        throw new XmlPullParserException("A dict value without a key", parser, null);
                    }
                    dict.put(key, readValue(parser));
                    key = null;
                }
            }
            return dict;
        } else if ("array".equals(tag)) {
            List<Object> array = new ArrayList<Object>();
            while (nextElement(parser)) {
                array.add(readValue(parser));
            }
            return array;
        } else if ("true".equals(tag) || "false".equals(tag)) {
            parser.nextText();
            return Boolean.valueOf(tag);
        } else if ("integer".equals(tag)) {
            return Long.valueOf(parser.nextText().trim());
        } else if ("real".equals(tag)) {
            return Double.valueOf(parser.nextText().trim());
        } else {
            // string, date and data are kept as their text
            return parser.nextText();
        }
    }

    /** Moves to the next child element; false at the end tag of the current container. */
    private static boolean nextElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event;
        do {
            event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                return false;
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of plist", parser, null);
            }
        } while (event != XmlPullParser.START_TAG);
        return true;
    }

    /** Text form of a value: strings as they are, numbers and booleans as text, containers as JSON. */
    private static String asText(Object value) {
        if (value instanceof Map || value instanceof List) {
            return toJson(value).toString();
        }
        return String.valueOf(value);
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (org.json.JSONException e) {
                    // keys are never null here
                }
            }
            return object;
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value;
    }

    private static int asInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
