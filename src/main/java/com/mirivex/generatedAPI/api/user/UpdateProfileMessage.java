/*
 * Describes a profile update posted to "v2_2/user/update_profile". Each constructor argument that
 * is not null becomes a form field and the image becomes a file part. Every null argument is left
 * out, so the server receives only the fields being changed. The connector reads getParams and
 * getFiles separately, then passes the reply to updateWithJson, which only stamps _response_at.
 * Sign-in is both used and required.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.api.enums.Sex;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateProfileMessage extends APIBase implements APIDefinition, Serializable {

    protected String nickname;
    protected Sex sex;
    protected String signature;
    /**
     * This goes out through getFiles as the "image" part, never among the text parameters.
     */
    protected File image;
    protected Long birthday;
    protected String backgroundUrl;
    protected Boolean resetBackground;
    protected String contactEmail;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        _response_at = new Date();
    }

    public UpdateProfileMessage(String nickname, Sex sex, String signature, File image, Long birthday, String backgroundUrl, Boolean resetBackground, String contactEmail){
        this.nickname = nickname;
        this.sex = sex;
        this.signature = signature;
        this.image = image;
        this.birthday = birthday;
        this.backgroundUrl = backgroundUrl;
        this.resetBackground = resetBackground;
        this.contactEmail = contactEmail;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Keys are snake_case while the fields are camelCase, so backgroundUrl goes out as
        // "background_url". With only nickname "Ann" set, the map holds just {nickname=Ann}.
        if( nickname != null ) params.put("nickname", nickname);
        // The enum's name() is sent, so renaming a Sex constant changes what the server receives.
        if( sex != null ) params.put("sex", sex.name());
        if( signature != null ) params.put("signature", signature);
        if( birthday != null ) params.put("birthday", birthday);
        if( backgroundUrl != null ) params.put("background_url", backgroundUrl);
        if( resetBackground != null ) params.put("reset_background", resetBackground);
        if( contactEmail != null ) params.put("contact_email", contactEmail);
        return params;
    }

    @Override
    public Map<String, File> getFiles() {
        Map<String, File> files = new HashMap<>();
        // A null image gives an empty map, and the request then carries no file part.
        if( image != null ) files.put("image", image);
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
        return UpdateProfileMessage.getApi();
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
        return "v2_2/user/update_profile";
    }
}
