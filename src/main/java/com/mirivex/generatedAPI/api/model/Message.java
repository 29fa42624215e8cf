/*
 * Parses one notice: id, read flag, text and thumbnail, creation time, a NoticeType, and
 * optionally the sending User and the Item it concerns. Only the read flag can be changed after
 * parsing, through setRead.
 */
package com.mirivex.generatedAPI.api.model;

import com.mirivex.generatedAPI.api.enums.NoticeType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

// A notice in the message centre.
public class Message implements Serializable {

    protected Long noticeId;
    protected Boolean read;
    protected String thumbnail;
    protected String content;
    protected String title;
    protected Date createTime;
    protected NoticeType type;
    protected User fromUser;
    protected Item item;

    public Message() {
    }

    public Message(JSONObject json) throws JSONException {
        this.noticeId = ModelJson.lng(json, "notice_id");
        this.read = ModelJson.bool(json, "read");
        this.thumbnail = ModelJson.str(json, "thumbnail");
        this.content = ModelJson.str(json, "content");
        this.title = ModelJson.str(json, "title");
        this.createTime = ModelJson.date(json, "create_time");
        // type must match a NoticeType constant name exactly, case included; an unknown name makes
        // valueOf throw IllegalArgumentException, which is not a JSONException, so it escapes the
        // constructor's declared exception and fails the whole Message.
        this.type = json.isNull("type") ? null : NoticeType.valueOf(json.getString("type"));
        this.fromUser = ModelJson.obj(json, "from_user", User::new);
        // item is a full nested Item, so every Item parsing rule applies here, and a malformed
        // item aborts the Message too.
        this.item = ModelJson.obj(json, "item", Item::new);
    }

    public Long getNoticeId(){ return this.noticeId; }
    public Boolean isRead(){ return this.read; }
    public void setRead(Boolean read){ this.read = read; }
    public String getThumbnail(){ return this.thumbnail; }
    public String getContent(){ return this.content; }
    public String getTitle(){ return this.title; }
    public Date getCreateTime(){ return this.createTime; }
    public NoticeType getType(){ return this.type; }
    public User getFromUser(){ return this.fromUser; }
    public Item getItem(){ return this.item; }
}
