/*
 * Declares login data that reports an integer account type and converts itself to a JSONObject.
 */
package com.synerex.manager.login;

import org.json.JSONObject;

public abstract class ExtraLoginData {
    public abstract int getAccountType();
    public abstract JSONObject convertToJSON();
}
