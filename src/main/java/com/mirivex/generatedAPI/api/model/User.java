/*
 * Parses a user account from JSON: numeric id, nickname, avatar address, cid, contact email, guest
 * flag and optional VIP details. All fields come through ModelJson, so absent keys are null, and
 * there are no setters, so a User stays as parsed.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class User implements Serializable {

    protected Long userId;
    protected String nickname;
    protected String headImgUrl;
    protected String cid;
    protected String contactEmail;
    protected Boolean guestUser;
    protected VipInfo vipInfo;

    public User() {
    }

    public User(JSONObject json) throws JSONException {
        this.userId = ModelJson.lng(json, "user_id");
        this.nickname = ModelJson.str(json, "nickname");
        this.headImgUrl = ModelJson.str(json, "head_img_url");
        this.cid = ModelJson.str(json, "cid");
        this.contactEmail = ModelJson.str(json, "contact_email");
        this.guestUser = ModelJson.bool(json, "guest_user");
        // vip_info is null for users whose JSON lacks it, so callers must check getVipInfo before
        // reading VIP state.
        this.vipInfo = ModelJson.obj(json, "vip_info", VipInfo::new);
    }

    public Long getUserId(){ return this.userId; }
    public String getNickname(){ return this.nickname; }
    public String getHeadImgUrl(){ return this.headImgUrl; }
    public String getCid(){ return this.cid; }
    public String getContactEmail(){ return this.contactEmail; }
    public Boolean getGuestUser(){ return this.guestUser; }
    public VipInfo getVipInfo(){ return this.vipInfo; }
}
