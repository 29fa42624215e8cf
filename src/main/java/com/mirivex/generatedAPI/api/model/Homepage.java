/*
 * Parses one gallery entry: its id, full and small picture addresses, share address, and whether
 * the current user has collected it along with a collect count. Each key goes through ModelJson,
 * so missing values are null, including collected and collectCount, which callers must guard
 * before unboxing.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// A wallpaper of the gallery.
public class Homepage implements Serializable {

    protected Long homepageId;
    protected Boolean collected;
    protected Integer collectCount;
    protected String picUrl;
    protected String smallPicUrl;
    protected String shareUrl;

    public Homepage() {
    }

    public Homepage(JSONObject json) throws JSONException {
        this.homepageId = ModelJson.lng(json, "homepage_id");
        this.collected = ModelJson.bool(json, "collected");
        this.collectCount = ModelJson.integer(json, "collect_count");
        this.picUrl = ModelJson.str(json, "pic_url");
        this.smallPicUrl = ModelJson.str(json, "small_pic_url");
        this.shareUrl = ModelJson.str(json, "share_url");
    }

    public Long getHomepageId(){ return this.homepageId; }
    public Boolean isCollected(){ return this.collected; }
    /**
     * collected and collectCount are the only mutable fields; nothing here keeps the count in step
     * with the flag, so a caller toggling one must update the other itself.
     */
    public void setCollected(Boolean collected){ this.collected = collected; }
    public Integer getCollectCount(){ return this.collectCount; }
    public void setCollectCount(Integer collectCount){ this.collectCount = collectCount; }
    public String getPicUrl(){ return this.picUrl; }
    public String getSmallPicUrl(){ return this.smallPicUrl; }
    public String getShareUrl(){ return this.shareUrl; }
}
