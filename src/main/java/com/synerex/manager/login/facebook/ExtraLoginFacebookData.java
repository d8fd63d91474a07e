/*
 * Holds the result of a Facebook login (id, name, email and friends) and turns it into a
 * JSONObject with the keys AccountType, Id, Name, Email and FriendList. The FriendList array is
 * built from each FacebookFriend's own convertToJSON.
 */
package com.synerex.manager.login.facebook;

import com.synerex.manager.login.ExtraLoginData;
import com.synerex.manager.login.Friend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraLoginFacebookData extends ExtraLoginData {
    public String id="";
    public String name="";
    public String email="";
    public final ArrayList<FacebookFriend> friendList = new ArrayList<>();

    @Override
    public int getAccountType() {
        return Friend.ACCOUNT_TYPE_FACEBOOK;
    }

    @Override
    public JSONObject convertToJSON() {
        JSONObject jsFacebookData = new JSONObject();
        try {
            // AccountType is always the Facebook constant from getAccountType, so a reader of the
            // JSON can tell this account type from others.
            jsFacebookData.put("AccountType", getAccountType());
            jsFacebookData.put("Id", id);
            jsFacebookData.put("Name", name);
            jsFacebookData.put("Email", email);

            JSONArray jsFriendList = new JSONArray();
            for(int i=0; i<friendList.size(); i++) {
                jsFriendList.put(friendList.get(i).convertToJSON());
            }
            jsFacebookData.put("FriendList", jsFriendList);

        } catch (JSONException e) {
            // A JSONException is only printed, and the object is returned as filled so far, so it
            // can lack the keys after the failing put.
            e.printStackTrace();
        }
        return jsFacebookData;
    }
}
