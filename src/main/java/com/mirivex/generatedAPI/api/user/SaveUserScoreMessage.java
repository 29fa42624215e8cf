/*
 * Posts a single Integer score to v2_2/user/save_user_score, with needAuth and mustAuth both true.
 * It ignores the reply body apart from recording when it arrived.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaveUserScoreMessage extends APIBase implements APIDefinition, Serializable {

    protected Integer score;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Nothing in the reply is checked, so an empty JSON object is treated like any other
        // answer.
        _response_at = new Date();
    }

    public SaveUserScoreMessage(Integer score){
        this.score = score;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The score goes in as an Integer object, so 0 is sent as 0, while null leaves out the
        // score key. Negative or very large values pass through without any range check.
        if( score != null ) params.put("score", score);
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
        return SaveUserScoreMessage.getApi();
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
        return "v2_2/user/save_user_score";
    }
}
