/*
 * Holds one comment: its id, the author, the user it replies to, its text, a display time string
 * and its attached images. The JSON constructor reads every field through ModelJson helpers,
 * building nested users and images from sub-objects, while the no-argument constructor leaves
 * every field null.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {

    protected Long commentId;
    protected User user;
    protected User toUser;
    protected String content;
    protected String displayTime;
    protected List<CommentImage> images;

    public Comment() {
    }

    public Comment(JSONObject json) throws JSONException {
        this.commentId = ModelJson.lng(json, "comment_id");
        // User::new and CommentImage::new are passed as constructor references, so the helpers
        // build the nested models from their JSON sub-objects with the same parsing rules as a
        // top-level User or CommentImage.
        this.user = ModelJson.obj(json, "user", User::new);
        this.toUser = ModelJson.obj(json, "to_user", User::new);
        this.content = ModelJson.str(json, "content");
        this.displayTime = ModelJson.str(json, "display_time");
        this.images = ModelJson.list(json, "images", CommentImage::new);
    }

    public Long getCommentId(){ return this.commentId; }
    public User getUser(){ return this.user; }
    public User getToUser(){ return this.toUser; }
    public String getContent(){ return this.content; }
    public String getDisplayTime(){ return this.displayTime; }
    public List<CommentImage> getImages(){ return this.images; }
}
