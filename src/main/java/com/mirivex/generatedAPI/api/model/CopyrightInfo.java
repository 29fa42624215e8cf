package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class CopyrightInfo implements Serializable {

    protected String detailUrl;
    protected String signature;
    protected String authorUrl;
    protected String license;
    protected String certUrl;

    public CopyrightInfo() {
    }

    /**
     * Each key fills the matching camelCase field, e.g. "cert_url" fills certUrl. Any
     * JSONException raised while reading goes to the caller.
     */
    public CopyrightInfo(JSONObject json) throws JSONException {
        this.detailUrl = ModelJson.str(json, "detail_url");
        this.signature = ModelJson.str(json, "signature");
        this.authorUrl = ModelJson.str(json, "author_url");
        this.license = ModelJson.str(json, "license");
        this.certUrl = ModelJson.str(json, "cert_url");
    }

    public String getDetailUrl(){ return this.detailUrl; }
    public String getSignature(){ return this.signature; }
    public String getAuthorUrl(){ return this.authorUrl; }
    public String getLicense(){ return this.license; }
    public String getCertUrl(){ return this.certUrl; }
}
