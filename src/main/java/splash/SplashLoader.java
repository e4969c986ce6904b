/*
 * Fetches a JSON object by GET, stores the raw text under "exit_json" or "splash_json" depending
 * on isExit, and copies privacy_link and ac_link into AppConfig. It then parses the "data" array
 * into AppInfo objects and passes them, with isExit, to the context, which must implement
 * SplashCallback. On each failure path shown, the callback gets null instead of a list.
 */
package splash;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import config.AppConfig;

import model.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashLoader {
    SplashCallback callback;

    public interface SplashCallback {
        void onSplashResult(ArrayList<AppInfo> obj,boolean isExit);
    }

    /**
     * Returns an empty list for an empty array, but null if any entry lacks one of the three keys,
     * not a partial list.
     */
    public ArrayList<AppInfo> parseApps(JSONArray jsonArray) {

        ArrayList<AppInfo> appInfoArrayList = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                AppInfo appInfo = new AppInfo();
                appInfo.setName(jsonArray.getJSONObject(i).getString("application_name"));
                appInfo.setLink(jsonArray.getJSONObject(i).getString("application_link"));
                appInfo.setIcon(jsonArray.getJSONObject(i).getString("icon_link"));
                appInfoArrayList.add(appInfo);
            }
        } catch (Exception e) {
            return null;
        }


        return appInfoArrayList;
    }

    public void fetchSplash( final Context context,final String postFix,final boolean isExit) {
        try {

            // Each call starts its own queue, stopped once its one request has been answered.
            final RequestQueue httpQueue = Volley.newRequestQueue(context);
            // With postFix "p" the address is AppConfig.baseUrl + "p/" + AppConfig.endpoint.
            String url = AppConfig.baseUrl + postFix+"/"+ AppConfig.endpoint;
            httpQueue.add(new JsonObjectRequest(Request.Method.GET,
                    url,
                    new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Stopping the queue first ends it whether parsing succeeds or fails.
                            httpQueue.stop();
                            try {

                                Log.e("reponse v splash", "" + response.toString());

                                if (response != null) {

                                    if(isExit)
                                        AppConfig.saveString(context,"exit_json",response.toString());
                                    else
                                        AppConfig.saveString(context,"splash_json",response.toString());

                                    // getString throws when a key is missing, which reaches the
                                    // catch and reports null after the JSON was already saved.
                                    AppConfig.privacyLink=response.getString("privacy_link");
                                    AppConfig.acLink=response.getString("ac_link");

                                    JSONArray jsonArray = response.getJSONArray("data");

                                    if (jsonArray != null) {

                                        // The context must implement SplashCallback, or this cast
                                        // throws.
                                        callback = (SplashCallback) context;
                                        callback.onSplashResult(parseApps(jsonArray),isExit);

                                    }
                                } else {
                                    callback = (SplashCallback) context;
                                    callback.onSplashResult(null,isExit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback = (SplashCallback) context;
                                callback.onSplashResult(null,isExit);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors also report null, so callers handle one
                            // failure value.
                            httpQueue.stop();
                            Log.e("Error", "Error: " + error.getMessage());
                            callback = (SplashCallback) context;
                            callback.onSplashResult(null,isExit);
                        }
                    }
            ));

        } catch (Exception e) {
            // Covers failures while building the queue or request, before any response arrives.
            e.printStackTrace();
            callback = (SplashCallback) context;
            callback.onSplashResult(null,isExit);
        }
    }


}
