/*
 * Parses one leaderboard row: its rank index, whether it belongs to the current user, the ranked
 * User and a count, each null when absent.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class RankItem implements Serializable {

    protected Integer rankIndex;
    protected Boolean isMine;
    protected User user;
    protected Integer count;

    public RankItem() {
    }

    public RankItem(JSONObject json) throws JSONException {
        this.rankIndex = ModelJson.integer(json, "rank_index");
        // The flag is read from the key mine, not is_mine, and both accessors below return this
        // same field.
        this.isMine = ModelJson.bool(json, "mine");
        this.user = ModelJson.obj(json, "user", User::new);
        this.count = ModelJson.integer(json, "count");
    }

    public Integer getRankIndex(){ return this.rankIndex; }
    // callers read both isMine (Kotlin property) and isIsMine()
    public Boolean isMine(){ return this.isMine; }
    public Boolean isIsMine(){ return this.isMine; }
    public User getUser(){ return this.user; }
    public Integer getCount(){ return this.count; }
}
