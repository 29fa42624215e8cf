/*
 * Wraps the session_key string from a response; RestoreMessage builds one from its user_session
 * object, and the key is null when absent.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class UserSession implements Serializable {

    protected String sessionKey;

    public UserSession() {
    }

    public UserSession(JSONObject json) throws JSONException {
        this.sessionKey = ModelJson.str(json, "session_key");
    }

    public String getSessionKey(){ return this.sessionKey; }
}
