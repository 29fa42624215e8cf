package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class FlowerImage implements Serializable {

    protected String imageUrl;
    protected String thumbnailUrl;
    protected CopyrightInfo copyrightInfo;

    public FlowerImage() {
    }

    public FlowerImage(JSONObject json) throws JSONException {
        this.imageUrl = ModelJson.str(json, "image_url");
        this.thumbnailUrl = ModelJson.str(json, "thumbnail_url");
        this.copyrightInfo = ModelJson.obj(json, "copyright_info", CopyrightInfo::new);
    }

    public String getImageUrl(){ return this.imageUrl; }
    public String getThumbnailUrl(){ return this.thumbnailUrl; }
    public CopyrightInfo getCopyrightInfo(){ return this.copyrightInfo; }
}
