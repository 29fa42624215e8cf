/*
 * Fetches a credential set in a POST flagged needAuth and mustAuth that has no parameters. It
 * keeps the access key, secret key and session token from the reply. All three keys are required:
 * updateWithJson checks them in order and throws ParameterCheckFailException naming the first one
 * missing. The values are held in plain String fields and returned unchanged by the getters.
 */
package com.mirivex.generatedAPI.api.config;

import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetAwsCredentialMessage extends APIBase implements APIDefinition, Serializable {

    protected String awsAccessKey;
    protected String awsSecretKey;
    protected String sessionToken;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Checks and assignments alternate. A reply with only aws_access_key overwrites
        // awsAccessKey and then throws about awsSecretKey, so sessionToken keeps its previous
        // value and _response_at is not stamped.
        if(!json.has("aws_access_key")) throw new ParameterCheckFailException("awsAccessKey is missing in api GetAwsCredential");
        this.awsAccessKey = json.getString("aws_access_key");
        if(!json.has("aws_secret_key")) throw new ParameterCheckFailException("awsSecretKey is missing in api GetAwsCredential");
        this.awsSecretKey = json.getString("aws_secret_key");
        if(!json.has("session_token")) throw new ParameterCheckFailException("sessionToken is missing in api GetAwsCredential");
        this.sessionToken = json.getString("session_token");
        _response_at = new Date();
    }

    public GetAwsCredentialMessage(){
    }

    @Override
    public Map<String, Object> getParams() {
        // No parameters are sent; getParams returns a new empty map on every call.
        Map<String, Object> params = new HashMap<>();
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
        return GetAwsCredentialMessage.getApi();
    }

    /**
     * Each getter returns null before a successful updateWithJson.
     */
    public String getAwsAccessKey(){ return this.awsAccessKey; }
    public String getAwsSecretKey(){ return this.awsSecretKey; }
    public String getSessionToken(){ return this.sessionToken; }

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
        return "v2_2/config/get_aws_credential";
    }
}
