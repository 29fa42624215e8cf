/*
 * Sends a report about an item or user as a POST flagged needAuth and mustAuth. It carries the
 * reason, item id, uid, description, contact, screenshot URL and image URLs, each only when
 * non-null. The reply body is ignored: updateWithJson only stamps _response_at, and the class
 * offers no response getters.
 */
package com.mirivex.generatedAPI.api.config;

import com.mirivex.generatedAPI.api.enums.ReportReasonType;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportMessage extends APIBase implements APIDefinition, Serializable {

    protected ReportReasonType reason;
    protected Long itemId;
    protected String uid;
    protected String des;
    protected String contact;
    protected String screenShotUrl;
    protected List<String> imageUrls;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Any JSON object is accepted without inspection.
        _response_at = new Date();
    }

    /**
     * The constructor keeps the caller's imageUrls list without copying it, so later edits to that
     * list change what getParams sends.
     */
    public ReportMessage(ReportReasonType reason, Long itemId, String uid, String des, String contact, String screenShotUrl, List<String> imageUrls){
        this.reason = reason;
        this.itemId = itemId;
        this.uid = uid;
        this.des = des;
        this.contact = contact;
        this.screenShotUrl = screenShotUrl;
        this.imageUrls = imageUrls;
    }

    @Override
    public Map<String, Object> getParams() {
        // For example, new ReportMessage(TypeOthers, 9L, null, "spam", null, null, null) yields
        // reason=TypeOthers, item_id=9 and des=spam, and nothing else.
        Map<String, Object> params = new HashMap<>();
        // The reason travels as its constant name, so TypeMisidentification is sent as the string
        // TypeMisidentification, not as its getValue() of 2.
        if( reason != null ) params.put("reason", reason.name());
        if( itemId != null ) params.put("item_id", itemId);
        if( uid != null ) params.put("uid", uid);
        if( des != null ) params.put("des", des);
        if( contact != null ) params.put("contact", contact);
        if( screenShotUrl != null ) params.put("screen_shot_url", screenShotUrl);
        // imageUrls is put in as the List object itself, not joined into a string.
        if( imageUrls != null ) params.put("image_urls", imageUrls);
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
        return true;
    }

    @Override
    public String api() {
        return ReportMessage.getApi();
    }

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
        return "v2_2/config/report";
    }
}
