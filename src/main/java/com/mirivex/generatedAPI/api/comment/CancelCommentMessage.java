/*
 * Builds a POST, flagged needAuth and mustAuth, that carries only comment_id. The reply body is
 * never read, so a successful updateWithJson does nothing but stamp _response_at with the current
 * time.
 */
package com.mirivex.generatedAPI.api.comment;

import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelCommentMessage extends APIBase implements APIDefinition, Serializable {

    protected Long commentId;

    /**
     * Replies are handled only as JSON; a binary reply ends in ParameterCheckFailException.
     */
    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Any JSON object, even an empty one, is accepted without inspection.
        _response_at = new Date();
    }

    public CancelCommentMessage(Long commentId){
        this.commentId = commentId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // A null commentId leaves the map empty, so the request then carries no comment_id at all.
        if( commentId != null ) params.put("comment_id", commentId);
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
        return CancelCommentMessage.getApi();
    }

    @Override
    public String[] methods() {
        // Each call allocates a new one-element array, so a caller that edits the result does not
        // change later calls.
        String[] methods = new String[1];
        methods[0] = "post";
        return methods;
    }

    @Override
    public boolean forceHttps() {
        return false;
    }

    public static String getApi(){
        return "v2_2/comment/cancel_comment";
    }
}
