/*
 * Fetches a page of messages from v2_2/message/get_messages with an authenticated POST and parses
 * the required messages array plus an optional unread notice count. The constructor takes a
 * dynamic flag and a page number, and getParams forwards whichever is non-null. updateWithJson
 * builds the messages list first, then the count, then stamps _response_at; the getters return
 * null until that has run.
 */
package com.mirivex.generatedAPI.api.message;

import com.mirivex.generatedAPI.api.model.Message;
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

public class GetMessagesMessage extends APIBase implements APIDefinition, Serializable {

    /**
     * Rebuilt on every parsed reply, never appended to.
     */
    protected List<Message> messages;
    protected Integer notReadNoticeCount;
    protected Boolean dynamic;
    protected Integer page;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Throws before any field changes, so a reply without messages leaves the old list, count
        // and timestamp intact.
        if(!json.has("messages")) throw new ParameterCheckFailException("messages is missing in api GetMessages");
        JSONArray messagesArray = json.getJSONArray("messages");
        this.messages = new ArrayList<>();
        for(int i = 0; i < messagesArray.length(); i++){
            this.messages.add(new Message(messagesArray.getJSONObject(i)));
        }
        // Optional: absent gives null rather than 0, so callers must null-check before unboxing;
        // getInt throws a JSONException on a non-numeric value.
        if( json.has("not_read_notice_count") )
            this.notReadNoticeCount = json.getInt("not_read_notice_count");
        else this.notReadNoticeCount = null;
        _response_at = new Date();
    }

    public GetMessagesMessage(Boolean dynamic, Integer page){
        this.dynamic = dynamic;
        this.page = page;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // A false dynamic is still sent; only null is dropped, so (null, 2) gives {page=2}.
        if( dynamic != null ) params.put("dynamic", dynamic);
        if( page != null ) params.put("page", page);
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
        return GetMessagesMessage.getApi();
    }

    public List<Message> getMessages(){ return this.messages; }
    public Integer getNotReadNoticeCount(){ return this.notReadNoticeCount; }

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
        return "v2_2/message/get_messages";
    }
}
