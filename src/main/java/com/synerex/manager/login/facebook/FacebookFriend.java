/*
 * Holds one friend's id, name and email and converts them to a JSONObject with the keys Id, Name
 * and Email. The Facebook login flow sets only id and name, so email stays empty there.
 */
package com.synerex.manager.login.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend {
    public String id="", name="", email="";

    public JSONObject convertToJSON() {
        JSONObject jsFacebookFriend = new JSONObject();
        try {
            jsFacebookFriend.put("Id", id);
            jsFacebookFriend.put("Name", name);
            jsFacebookFriend.put("Email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsFacebookFriend;
    }
}
