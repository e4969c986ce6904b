package config;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Where the promotion catalogue is fetched from, the links it hands out, and the cache of its
 * answers.
 */
public class AppConfig {
    /**
     * The catalogue server. A setting: it points at this machine, where a stand-in serves the
     * catalogue; a build for a real server sets its address here.
     */
    public static String baseUrl = "http://127.0.0.1:8080/";
    public static String endpoint = "catalogue.json";
    public static String privacyLink;
    public static String acLink;

    public static void saveString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
