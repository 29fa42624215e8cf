/*
 * Builds a login request from a third-party account: its SnsType, uid and token, plus channel,
 * device token, DeviceType, nickname, Sex and avatar URL. getParams sends the three enums by
 * constant name and skips every null argument, so the request can carry any subset of the nine
 * keys. Unlike LoginAsGuestMessage and LoginWithEmailMessage, updateWithJson reads no user or
 * session from the reply, and the class has no getters for them; only the response time is
 * recorded.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.api.enums.DeviceType;
import com.mirivex.generatedAPI.api.enums.Sex;
import com.mirivex.generatedAPI.api.enums.SnsType;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyLoginMessage extends APIBase implements APIDefinition, Serializable {

    protected SnsType snsType;
    protected String snsUid;
    protected String channel;
    protected String deviceToken;
    protected DeviceType deviceType;
    protected String nickname;
    protected Sex sex;
    protected String avatarUrl;
    protected String snsToken;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        _response_at = new Date();
    }

    /**
     * The constructor takes nine positional arguments, several of them String. Swapping two of the
     * String arguments, for example snsUid and channel, still compiles and sends each value under
     * the other's key.
     */
    public ThirdPartyLoginMessage(SnsType snsType, String snsUid, String channel, String deviceToken, DeviceType deviceType, String nickname, Sex sex, String avatarUrl, String snsToken){
        this.snsType = snsType;
        this.snsUid = snsUid;
        this.channel = channel;
        this.deviceToken = deviceToken;
        this.deviceType = deviceType;
        this.nickname = nickname;
        this.sex = sex;
        this.avatarUrl = avatarUrl;
        this.snsToken = snsToken;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // sns_type, device_type and sex all use name(), so the value sent is the exact Java
        // constant spelling.
        if( snsType != null ) params.put("sns_type", snsType.name());
        if( snsUid != null ) params.put("sns_uid", snsUid);
        if( channel != null ) params.put("channel", channel);
        if( deviceToken != null ) params.put("device_token", deviceToken);
        if( deviceType != null ) params.put("device_type", deviceType.name());
        if( nickname != null ) params.put("nickname", nickname);
        if( sex != null ) params.put("sex", sex.name());
        if( avatarUrl != null ) params.put("avatar_url", avatarUrl);
        if( snsToken != null ) params.put("sns_token", snsToken);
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
        // mustAuth is false here, as with the other login messages.
        return false;
    }

    @Override
    public String api() {
        return ThirdPartyLoginMessage.getApi();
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
        return "v2_2/user/third_party_login";
    }
}
