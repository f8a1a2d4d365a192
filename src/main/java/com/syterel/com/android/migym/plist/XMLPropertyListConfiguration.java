package com.syterel.com.android.migym.plist;

import android.content.Context;
import android.util.Xml;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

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
        // The config is applied only after a complete parse. The stream is closed in finally, even
        // when parsing throws.
        InputStream in = context.getAssets().open(GymConstants.CONFIG_PLIST);
        HashMap<String, String> features;
        try {
            features = parse(in);
        } finally {
            in.close();
        }
        apply(features, GymConfig.getInstance());
    }

    private static void apply(HashMap<String, String> features, GymConfig config) {
        // The whole map is stored first, including the keys handled below, so every entry is also
        // readable as text.
        config.setChainFeaturesStringMap(features);

        String selectApp = features.get(KEY_SELECT_APP);
        // A missing SELECT_APP becomes an empty string, never null.
        config.setSelectApp(selectApp != null ? selectApp : "");
        // Each setting below changes only when its key is present; a missing key leaves
        // GymConfig's current value.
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
            // Any text other than "true" in any case, "yes" or "1" for example, turns YouTube off.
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
        // A color falls back to its current value when missing or not a whole number. " 200 "
        // gives 200, while "200.5" keeps the old value.
        config.setBrand_color_red(asInt(features.get(KEY_BRAND_COLOR_RED), config.getBrand_color_red()));
        config.setBrand_color_green(asInt(features.get(KEY_BRAND_COLOR_GREEN), config.getBrand_color_green()));
        config.setBrand_color_blue(asInt(features.get(KEY_BRAND_COLOR_BLUE), config.getBrand_color_blue()));
    }

    /** Parses a plist document whose root dict holds string values: key -> string. */
    static HashMap<String, String> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        HashMap<String, String> dict = new HashMap<String, String>();
        String key = null;
        // This is a flat scan of every tag. Each string goes under the last key seen, wherever it
        // is nested, so strings in nested dicts or arrays land in the same map. Non-string values
        // such as true or integer are not stored. A string with no key before it goes in under a
        // null key, and a repeated key keeps its last string.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("key".equals(parser.getName())) {
                // nextText moves on to the end tag, so the loop's next() continues after this
                // element.
                key = parser.nextText();
            } else if ("string".equals(parser.getName())) {
                dict.put(key, parser.nextText());
            }
        }
        return dict;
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
