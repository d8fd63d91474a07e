/*
 * Holds one contact's id, name, token, imei, avatar url, account type, state and last known
 * FriendLocation as public mutable fields. Instances come from the constructor and are copied with
 * copyOf or update. They move to and from JSON with createFromJSON and convertToJSON, which share
 * key names except that only convertToJSON handles Location. Identity rests on userId alone:
 * equals compares nothing else, and the constructor fills it from a static counter until a real id
 * is copied in.
 */
package com.synerex.manager.login;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {
    private static final String TAG = Friend.class.getSimpleName();

    public FriendLocation lastLocation;
    public String userId = "";
    public int accountType = -1;
    public String name = "";
    public String token = "";
    public String imei = "";
    public String avatarUrl;
    public int state = 3;
    /**
     * Counts every Friend construction, including those inside copyOf and createFromJSON, and
     * supplies the default userId.
     */
    private static int count = 0;

    public static final int ACCOUNT_TYPE_DEVICE = 0;
    public static final int ACCOUNT_TYPE_EMAIL = 1;
    public static final int ACCOUNT_TYPE_PHONE_NUMBER = 2;
    public static final int ACCOUNT_TYPE_FACEBOOK = 3;


    /**
     * Each new Friend gets a placeholder id from the counter, so the third construction gets
     * userId "3". The field initializer's -1 is replaced by ACCOUNT_TYPE_DEVICE, and the location
     * starts with both coordinates at UNKNOWN.
     */
    public Friend() {
        count++;
        userId = "" + count;
        accountType = ACCOUNT_TYPE_DEVICE;
        lastLocation = new FriendLocation("");
    }

    /**
     * Overwrites every field from friend, which must be non-null, even when the ids differ; the
     * mismatch is only logged. The location is copied into a new object, so later changes to
     * friend's location do not show here.
     */
    public void update(Friend friend) {
        if (!TextUtils.equals(userId, friend.userId)) {
            Log.i(TAG, "update friend with different id");
        } else {
            Log.i(TAG, "update friend with same id");
        }
        lastLocation = FriendLocation.copyOf(friend.lastLocation);
        userId = friend.userId;
        name = friend.name;
        avatarUrl = friend.avatarUrl;
        token = friend.token;
        imei = friend.imei;
        accountType = friend.accountType;
        state = friend.state;
    }

    /**
     * Builds a new Friend and copies each field over, giving it its own FriendLocation. The
     * counter id from the constructor is replaced by the old id.
     */
    public static Friend copyOf(Friend oldFriend) {
        Friend friend = new Friend();
        friend.lastLocation = FriendLocation.copyOf(oldFriend.lastLocation);
        friend.userId = oldFriend.userId;
        friend.name = oldFriend.name;
        friend.avatarUrl = oldFriend.avatarUrl;
        friend.token = oldFriend.token;
        friend.imei = oldFriend.imei;
        friend.accountType = oldFriend.accountType;
        friend.state = oldFriend.state;
        return friend;
    }

    /**
     * Two Friends are equal exactly when their userId strings match, and TextUtils.equals treats
     * two null ids as equal; every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
            Log.i(TAG, "Compare: Equal");
        } else if (!(o instanceof Friend)) {
            Log.i(TAG, "Compare: Not Equal");
            result = false;
        } else {
            Friend c = (Friend) o;
            //compare the data members and return accordingly
            result = TextUtils.equals(userId, c.userId);
            if (result) {
                Log.i(TAG, "Compare: Equal");
            } else {
                Log.i(TAG, "Compare: Not Equal");
            }
        }
        return result;
    }

    /**
     * Reads each key only when it is present and not JSON null. A failed read is printed and
     * leaves the field at its default. A missing Name becomes "?" and a missing AvatarUrl becomes
     * "", while the rest keep constructor defaults, so a payload without UserId keeps the counter
     * id. Location is not read here, so lastLocation stays at UNKNOWN.
     */
    public static Friend createFromJSON(JSONObject jsFriend) {
        Log.i(TAG, "Friend createFromJSON: " + jsFriend);
        Friend friend = new Friend();

        if (!jsFriend.isNull("UserId")) {
            try {
                friend.userId = jsFriend.getString("UserId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON UserId null");
        }

        if (!jsFriend.isNull("Name")) {
            try {
                friend.name = jsFriend.getString("Name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON Name null");
            friend.name = "?";
        }

        if (!jsFriend.isNull("AvatarUrl")) {
            try {
                friend.avatarUrl = jsFriend.getString("AvatarUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON AvatarUrl null");
            friend.avatarUrl = "";
        }

        if (!jsFriend.isNull("Token")) {
            try {
                friend.token = jsFriend.getString("Token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON Token null");
        }

        if (!jsFriend.isNull("Imei")) {
            try {
                friend.imei = jsFriend.getString("Imei");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON Imei null");
        }

        if (!jsFriend.isNull("AccountType")) {
            try {
                friend.accountType = jsFriend.getInt("AccountType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON AccountType null");
        }

        if (!jsFriend.isNull("State")) {
            try {
                friend.state = jsFriend.getInt("State");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "createFromJSON State null");
        }

        return friend;
    }

    /**
     * Writes every field plus the nested location, so lastLocation must be non-null. All puts
     * share one try, so a failure drops the keys after it. org.json's put removes a key whose
     * value is null, so a null avatarUrl leaves AvatarUrl out, and createFromJSON later turns it
     * into "".
     */
    public static JSONObject convertToJSON(Friend tempFriend) {
        JSONObject jsFriend = new JSONObject();
        try {
            jsFriend.put("UserId", tempFriend.userId);
            jsFriend.put("Name", tempFriend.name);
            jsFriend.put("AvatarUrl", tempFriend.avatarUrl);
            jsFriend.put("Token", tempFriend.token);
            jsFriend.put("Imei", tempFriend.imei);
            jsFriend.put("AccountType", tempFriend.accountType);
            jsFriend.put("State", tempFriend.state);
            jsFriend.put("Location", tempFriend.lastLocation.convertToJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsFriend;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Builds a Facebook Graph picture address with imei in its path, but only for Facebook
     * accounts with a null or empty avatarUrl. Otherwise avatarUrl is returned as is, possibly
     * null.
     */
    public String getTrueAvatarUrl() {
        String trueAvatarUrl = avatarUrl;
        if (TextUtils.isEmpty(trueAvatarUrl) && accountType == ACCOUNT_TYPE_FACEBOOK) {
            trueAvatarUrl = "http://graph.facebook.com/" + imei + "/picture?type=large";
        }
        return trueAvatarUrl;
    }
}
