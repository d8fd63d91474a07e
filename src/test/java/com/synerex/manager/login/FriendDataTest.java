/*
 * Checks the JSON round trips and copy rules of the login data classes: Friend, FriendLocation,
 * and ExtraLoginFacebookData with its FacebookFriend list. Friends must survive convertToJSON and
 * createFromJSON, compare equal by user id, and copy their location as a new object. Locations
 * must keep their epoch time whatever time zone the JSON names.
 */
package com.synerex.manager.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.synerex.manager.Global;
import com.synerex.manager.login.facebook.ExtraLoginFacebookData;
import com.synerex.manager.login.facebook.FacebookFriend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendDataTest {

    @Test
    public void friendsGoToJsonAndBackAreCopiedDeeplyAndEqualByUserId() throws Exception {
        Friend friend = new Friend();
        friend.userId = "10001";
        friend.name = "Ada";
        friend.imei = "10001";
        friend.accountType = Friend.ACCOUNT_TYPE_FACEBOOK;
        // lastLocation is used without being created here, so a new Friend already holds a
        // location object.
        friend.lastLocation.setLatitude(35.0);

        Friend parsed = Friend.createFromJSON(Friend.convertToJSON(friend));
        assertEquals("Ada", parsed.name);
        assertEquals(Friend.ACCOUNT_TYPE_FACEBOOK, parsed.accountType);
        // The parsed friend equals the original, yet a friend with the same name but no user id
        // does not, so equality rests on the user id.
        assertEquals(friend, parsed);
        Friend other = new Friend();
        other.name = "Ada";
        assertFalse(friend.equals(other));

        Friend copy = Friend.copyOf(friend);
        // copyOf gives the copy its own location object holding the same latitude, so setting
        // values on the copy's location leaves the original's object unchanged.
        assertNotSame(friend.lastLocation, copy.lastLocation);
        assertEquals(35.0, copy.lastLocation.getLatitude(), 0);

        // a Facebook account without an avatar gets the Graph picture address
        assertEquals("", parsed.avatarUrl);
        // The Graph address is built from userId 10001 only while avatarUrl is empty; once
        // avatarUrl is set, it is returned as is.
        assertEquals("http://graph.facebook.com/10001/picture?type=large", parsed.getTrueAvatarUrl());
        parsed.avatarUrl = "http://example.org/a.png";
        assertEquals("http://example.org/a.png", parsed.getTrueAvatarUrl());
    }

    @Test
    public void aLocationsTimeIsKeptWhateverTheSendersZone() throws Exception {
        FriendLocation location = new FriendLocation("gps");
        location.setLatitude(48.85);
        location.setTime(1000000);
        JSONObject json = location.convertToJSON();
        // A time of 1000000 ms comes back unchanged when the zone is the current one.
        assertEquals(1000000, FriendLocation.createFromJSON(json).getTime());

        // epoch time is the same instant in every zone
        json.put("LastUpdateTimeZone", Global.currentTimeZone - 3);
        // A LastUpdateTimeZone three units away from the current zone must not shift the stored
        // time, latitude or provider.
        FriendLocation parsed = FriendLocation.createFromJSON(json);
        assertEquals(1000000, parsed.getTime());
        assertEquals(48.85, parsed.getLatitude(), 0);
        assertEquals("gps", parsed.getProvider());
    }

    @Test
    public void facebookLoginDataListsItsFriends() throws Exception {
        ExtraLoginFacebookData data = new ExtraLoginFacebookData();
        data.id = "10001";
        FacebookFriend friend = new FacebookFriend();
        friend.id = "10002";
        friend.name = "Charles";
        data.friendList.add(friend);

        JSONObject json = data.convertToJSON();
        // ExtraLoginFacebookData writes AccountType 3 and capitalised keys (Id, FriendList, Name).
        assertEquals(3, json.getInt("AccountType"));
        assertEquals("10001", json.getString("Id"));
        assertEquals("Charles", json.getJSONArray("FriendList").getJSONObject(0).getString("Name"));
        // An empty friend list still writes a FriendList array of length 0 rather than leaving the
        // key out.
        assertEquals(0, new ExtraLoginFacebookData().convertToJSON().getJSONArray("FriendList").length());
    }
}
