// Stand-in for the Weibo SDK's User model (its open API part; not served): the fields the app reads
// from users/show's JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String screen_name;
    public String profile_image_url;

    public static User parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            User user = new User();
            user.screen_name = json.optString("screen_name");
            user.profile_image_url = json.optString("profile_image_url");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
