/*
 * Logs in or registers with an email and password, sending the device token, DeviceType and
 * channel along with them, and parses a User and a UserSession from the JSON reply. The same class
 * and path carry both cases, told apart only by the is_register parameter. Reply handling matches
 * LoginAsGuestMessage: both objects are required, and a missing one raises
 * ParameterCheckFailException.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.api.enums.DeviceType;
import com.mirivex.generatedAPI.api.model.User;
import com.mirivex.generatedAPI.api.model.UserSession;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginWithEmailMessage extends APIBase implements APIDefinition, Serializable {

    protected Boolean isRegister;
    protected String email;
    protected String password;
    protected String deviceToken;
    protected DeviceType deviceType;
    protected String channel;
    protected User user;
    protected UserSession userSession;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // user is assigned before user_session is checked, so a failure on the second key leaves a
        // new user next to the old userSession, with no response time recorded.
        if(!json.has("user")) throw new ParameterCheckFailException("user is missing in api LoginWithEmail");
        this.user = new User(json.getJSONObject("user"));
        if(!json.has("user_session")) throw new ParameterCheckFailException("userSession is missing in api LoginWithEmail");
        this.userSession = new UserSession(json.getJSONObject("user_session"));
        _response_at = new Date();
    }

    public LoginWithEmailMessage(Boolean isRegister, String email, String password, String deviceToken, DeviceType deviceType, String channel){
        this.isRegister = isRegister;
        this.email = email;
        this.password = password;
        this.deviceToken = deviceToken;
        this.deviceType = deviceType;
        this.channel = channel;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // is_register goes in as a Boolean object, not a string. A null isRegister omits the key
        // rather than sending false.
        if( isRegister != null ) params.put("is_register", isRegister);
        if( email != null ) params.put("email", email);
        if( password != null ) params.put("password", password);
        if( deviceToken != null ) params.put("device_token", deviceToken);
        // device_type is the DeviceType constant name, so a renamed constant changes what is sent.
        if( deviceType != null ) params.put("device_type", deviceType.name());
        if( channel != null ) params.put("channel", channel);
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
        return LoginWithEmailMessage.getApi();
    }

    /**
     * Both getters return null before a successful updateWithJson. After a failed one, user may be
     * new while userSession is null or left from an earlier reply.
     */
    public User getUser(){ return this.user; }
    public UserSession getUserSession(){ return this.userSession; }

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
        return "v2_2/user/login_with_email";
    }
}
