/*
 * Sends advice content, with optional contact, name, a CommitType and a list of image URLs, as one
 * POST to v2_2/user/commit_advice. Any null argument is simply absent from getParams. The reply
 * body is not read; only the response time is recorded. No files are attached even though image
 * references are sent, because getFiles always returns an empty map.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.api.enums.CommitType;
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

public class CommitAdviceMessage extends APIBase implements APIDefinition, Serializable {

    protected String content;
    protected String contact;
    protected String name;
    protected CommitType type;
    protected List<String> imageUrls;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        _response_at = new Date();
    }

    public CommitAdviceMessage(String content, String contact, String name, CommitType type, List<String> imageUrls){
        this.content = content;
        this.contact = contact;
        this.name = name;
        this.type = type;
        this.imageUrls = imageUrls;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        if( content != null ) params.put("content", content);
        if( contact != null ) params.put("contact", contact);
        if( name != null ) params.put("name", name);
        // type is sent as the CommitType constant name.
        if( type != null ) params.put("type", type.name());
        // The caller's List is placed in the map as is, not turned into a string. Whatever encodes
        // the params therefore sees the same list object, including any change the caller makes to
        // it in the meantime.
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
        return CommitAdviceMessage.getApi();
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
        return "v2_2/user/commit_advice";
    }
}
