/*
 * Models one POST request flagged needAuth and mustAuth, together with its JSON reply. The
 * constructor stores the request fields, getParams turns the non-null ones into the parameter map,
 * and updateWithJson later fills the comment field from the reply and stamps _response_at.
 * getComment returns null until updateWithJson has run, and also after a reply that has no comment
 * key.
 */
package com.mirivex.generatedAPI.api.comment;

import com.mirivex.generatedAPI.api.model.Comment;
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

public class AddCommentMessage extends APIBase implements APIDefinition, Serializable {

    protected Comment comment;
    protected Long toUserId;
    protected Long itemId;
    protected Long toCommentId;
    protected List<String> imageUrls;
    protected String content;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // A comment key that holds JSON null still passes has(), then makes getJSONObject throw,
        // leaving _response_at unstamped.
        if( json.has("comment") )
            this.comment = new Comment(json.getJSONObject("comment"));
        else this.comment = null;
        _response_at = new Date();
    }

    public AddCommentMessage(Long toUserId, Long itemId, Long toCommentId, List<String> imageUrls, String content){
        this.toUserId = toUserId;
        this.itemId = itemId;
        this.toCommentId = toCommentId;
        this.imageUrls = imageUrls;
        this.content = content;
    }

    @Override
    public Map<String, Object> getParams() {
        // Null fields are left out rather than sent as null. For example, new
        // AddCommentMessage(5L, null, null, null, "hi") yields only to_user_id=5 and content=hi.
        // imageUrls goes in as the List object itself.
        Map<String, Object> params = new HashMap<>();
        if( toUserId != null ) params.put("to_user_id", toUserId);
        if( itemId != null ) params.put("item_id", itemId);
        if( toCommentId != null ) params.put("to_comment_id", toCommentId);
        if( imageUrls != null ) params.put("image_urls", imageUrls);
        if( content != null ) params.put("content", content);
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
        return AddCommentMessage.getApi();
    }

    public Comment getComment(){ return this.comment; }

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
        return "v2_2/comment/add_comment";
    }
}
