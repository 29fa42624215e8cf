/*
 * Requests the app configuration with time zone, media source and campaign. It then unpacks the
 * JSON reply into tab ids, several URL strings, privacy-policy settings, two feature flags, an app
 * version type and a list of ABTest objects. Every reply key is optional: updateWithJson assigns
 * each field either the parsed value or null, so each call fully overwrites the previous reply's
 * state. Unlike the other messages here, mustAuth returns false while needAuth stays true.
 */
package com.mirivex.generatedAPI.api.config;

import com.mirivex.generatedAPI.api.model.ABTest;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAppConfigMessage extends APIBase implements APIDefinition, Serializable {

    protected List<Integer> tabList;
    protected String agreementUrl;
    protected String shareAppUrl;
    protected String dataManagentUrl;
    protected String privacyPolicyUrl;
    protected Integer privacyPolicyVersion;
    protected Boolean enablePrivacyPolicyPopup;
    protected Boolean enableInitVipPage;
    protected Integer appVersionType;
    protected List<ABTest> abTests;
    protected String timeZone;
    protected String mediaSource;
    protected String campaign;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Fields are filled in source order, so a JSONException aborts part-way. This happens, for
        // example, on a non-numeric tab_list entry or an ab_tests element that is not an object.
        // Earlier fields then hold the new reply, later ones the old, and _response_at is not
        // updated.
        if( json.has("tab_list") ){
            JSONArray tabListArray = json.getJSONArray("tab_list");
            // A fresh list is built on every call, so a list handed out earlier by getTabList is
            // not changed by a later reply. An empty JSON array gives an empty list, not null.
            this.tabList = new ArrayList<>();
            for(int i = 0; i < tabListArray.length(); i++){
                this.tabList.add(tabListArray.getInt(i));
            }
        } else this.tabList = null;
        if( json.has("agreement_url") )
            this.agreementUrl = json.getString("agreement_url");
        else this.agreementUrl = null;
        if( json.has("share_app_url") )
            this.shareAppUrl = json.getString("share_app_url");
        else this.shareAppUrl = null;
        if( json.has("data_managent_url") )
            this.dataManagentUrl = json.getString("data_managent_url");
        else this.dataManagentUrl = null;
        if( json.has("privacy_policy_url") )
            this.privacyPolicyUrl = json.getString("privacy_policy_url");
        else this.privacyPolicyUrl = null;
        if( json.has("privacy_policy_version") )
            this.privacyPolicyVersion = json.getInt("privacy_policy_version");
        else this.privacyPolicyVersion = null;
        // Both feature flags go through the inherited parseBoolean helper rather than getBoolean.
        if( json.has("enable_privacy_policy_popup") )
            this.enablePrivacyPolicyPopup = parseBoolean(json, "enable_privacy_policy_popup");
        else this.enablePrivacyPolicyPopup = null;
        if( json.has("enable_init_vip_page") )
            this.enableInitVipPage = parseBoolean(json, "enable_init_vip_page");
        else this.enableInitVipPage = null;
        if( json.has("app_version_type") )
            this.appVersionType = json.getInt("app_version_type");
        else this.appVersionType = null;
        if( json.has("ab_tests") ){
            JSONArray abTestsArray = json.getJSONArray("ab_tests");
            this.abTests = new ArrayList<>();
            for(int i = 0; i < abTestsArray.length(); i++){
                this.abTests.add(new ABTest(abTestsArray.getJSONObject(i)));
            }
        } else this.abTests = null;
        _response_at = new Date();
    }

    public GetAppConfigMessage(String timeZone, String mediaSource, String campaign){
        this.timeZone = timeZone;
        this.mediaSource = mediaSource;
        this.campaign = campaign;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Only non-null request values are sent; with all three null the map is empty and the
        // request carries no parameters.
        if( timeZone != null ) params.put("time_zone", timeZone);
        if( mediaSource != null ) params.put("media_source", mediaSource);
        if( campaign != null ) params.put("campaign", campaign);
        return params;
    }

    @Override
    public Map<String, File> getFiles() {
        Map<String, File> files = new HashMap<>();
        return files;
    }

    @Override
    public boolean binaryResponse() {
        return false;
    }

    @Override
    public boolean needAuth() {
        return true;
    }

    @Override
    public boolean mustAuth() {
        return false;
    }

    @Override
    public String api() {
        return GetAppConfigMessage.getApi();
    }

    /**
     * The list getters return the stored lists directly, so a caller's edits change this message's
     * state.
     */
    public List<Integer> getTabList(){ return this.tabList; }
    public String getAgreementUrl(){ return this.agreementUrl; }
    public String getShareAppUrl(){ return this.shareAppUrl; }
    public String getDataManagentUrl(){ return this.dataManagentUrl; }
    public String getPrivacyPolicyUrl(){ return this.privacyPolicyUrl; }
    /**
     * privacyPolicyVersion is null when the key is absent, which is distinct from a version of 0.
     */
    public Integer getPrivacyPolicyVersion(){ return this.privacyPolicyVersion; }
    /**
     * The Boolean getters return the wrapper type, so a null (key absent) must be checked before
     * unboxing to avoid a NullPointerException.
     */
    public Boolean isEnablePrivacyPolicyPopup(){ return this.enablePrivacyPolicyPopup; }
    public Boolean isEnableInitVipPage(){ return this.enableInitVipPage; }
    public Integer getAppVersionType(){ return this.appVersionType; }
    public List<ABTest> getAbTests(){ return this.abTests; }

    @Override
    public String[] methods() {
        String[] methods = new String[1];
        methods[0] = "post";
        return methods;
    }

    @Override
    public boolean forceHttps() {
        return false;
    }

    public static String getApi(){
        return "v2_2/config/get_app_config";
    }
}
