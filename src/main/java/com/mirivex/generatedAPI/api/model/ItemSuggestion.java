/*
 * Parses one name suggestion attached to an Item: the proposed flower name, the integer num, the
 * voted flag and the nested user, each null when its key is missing or null. Item builds its
 * itemSuggestions list from these, and there are no setters, so each suggestion stays as parsed.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class ItemSuggestion implements Serializable {

    protected String flowerName;
    protected Integer num;
    protected Boolean voted;
    protected User user;

    public ItemSuggestion() {
    }

    public ItemSuggestion(JSONObject json) throws JSONException {
        this.flowerName = ModelJson.str(json, "flower_name");
        this.num = ModelJson.integer(json, "num");
        this.voted = ModelJson.bool(json, "voted");
        this.user = ModelJson.obj(json, "user", User::new);
    }

    public String getFlowerName(){ return this.flowerName; }
    public Integer getNum(){ return this.num; }
    // callers read both voted and isVoted
    public Boolean getVoted(){ return this.voted; }
    public Boolean isVoted(){ return this.voted; }
    public User getUser(){ return this.user; }
}
