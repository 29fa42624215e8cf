/*
 * Parses one uploaded entry: identity and pictures, owner, upload time and place, collection
 * state, suggestions and comments, plus the same taxonomy, image and CMS fields that
 * FlowerNameInfo carries. The JSON constructor fills every field through ModelJson, so each absent
 * or null key becomes null, nested values become User, ItemSuggestion, Comment, Field, FlowerImage
 * and CmsContent instances, and a wrongly typed value throws JSONException. Most fields have
 * setters, so name, status, counts, lists and taxonomy can be replaced after parsing, which is how
 * a chosen candidate's data is copied in.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Item implements Serializable {

    /**
     * Boxed Long so that an Item built with the no-argument constructor, or from JSON without
     * item_id, reports null rather than zero.
     */
    protected Long itemId;
    protected String authKey;
    protected String thumbnail;
    protected String picUrl;
    protected String name;
    // 0 unknown, 1 confirmed, 2 default (see ItemExtensionsKt)
    protected Integer status;
    protected User owner;
    /**
     * uploadDate comes from epoch milliseconds in upload_date, while uploadDateDescription is a
     * separate string read as is; neither is derived from the other here.
     */
    protected Date uploadDate;
    protected String uploadDateDescription;
    protected String location;
    /**
     * latitude and longitude are read independently, so one may be null while the other is set;
     * check both before using a position.
     */
    protected Double latitude;
    protected Double longitude;
    /**
     * collected and collectCount have setters and are not tied together here; a caller changing
     * one must adjust the other.
     */
    protected Boolean collected;
    protected Integer collectCount;
    /**
     * itemSuggestions and comments are null when absent and empty when the array is empty;
     * commentCount comes from its own key and the code never compares them, so comments may hold 3
     * entries while commentCount says 10.
     */
    protected List<ItemSuggestion> itemSuggestions;
    protected List<Comment> comments;
    protected Integer commentCount;
    protected List<Field> harmInfo;
    protected List<FlowerImage> gallery;
    /**
     * FlowerNameInfo has no desc field, so a description is not filled in by copying candidate
     * data and must be set separately through setDesc.
     */
    protected String desc;
    protected String wikiUrl;
    protected String latin;
    protected String libKingdom;
    protected String kingdomAlias;
    protected String libPhylum;
    protected String phylumAlias;
    protected String libClass;
    protected String classAlias;
    protected String libOrder;
    protected String orderAlias;
    protected String family;
    protected String familyAlias;
    protected String genus;
    protected String genusAlias;
    protected String nameAlias;
    protected String speciesAlias;
    /**
     * layouts holds raw JSON text as produced by ModelJson.raw, and setLayouts stores whatever
     * string it is given without parsing it.
     */
    protected String layouts;
    protected List<CmsContent> cmsContents;
    protected String shareUrl;

    public Item() {
    }

    /**
     * Reads every key in declaration order; the first one that fails, such as owner holding a
     * string or item_suggestions holding a non-array, throws JSONException, so the constructor
     * never returns a partly filled Item.
     */
    public Item(JSONObject json) throws JSONException {
        this.itemId = ModelJson.lng(json, "item_id");
        this.authKey = ModelJson.str(json, "auth_key");
        this.thumbnail = ModelJson.str(json, "thumbnail");
        this.picUrl = ModelJson.str(json, "pic_url");
        this.name = ModelJson.str(json, "name");
        // status is taken as a plain integer and not checked against the three values listed on
        // the field, so any number the JSON holds is kept.
        this.status = ModelJson.integer(json, "status");
        // owner is a nested User parsed with the same missing-means-null rules, including its own
        // optional vip_info.
        this.owner = ModelJson.obj(json, "owner", User::new);
        // upload_date is epoch milliseconds, so a value of 1000 gives a Date one second after the
        // start of 1970 UTC.
        this.uploadDate = ModelJson.date(json, "upload_date");
        this.uploadDateDescription = ModelJson.str(json, "upload_date_description");
        this.location = ModelJson.str(json, "location");
        this.latitude = ModelJson.dbl(json, "latitude");
        this.longitude = ModelJson.dbl(json, "longitude");
        this.collected = ModelJson.bool(json, "collected");
        this.collectCount = ModelJson.integer(json, "collect_count");
        this.itemSuggestions = ModelJson.list(json, "item_suggestions", ItemSuggestion::new);
        this.comments = ModelJson.list(json, "comments", Comment::new);
        this.commentCount = ModelJson.integer(json, "comment_count");
        this.harmInfo = ModelJson.list(json, "harm_info", Field::new);
        this.gallery = ModelJson.list(json, "gallery", FlowerImage::new);
        this.desc = ModelJson.str(json, "desc");
        this.wikiUrl = ModelJson.str(json, "wiki_url");
        this.latin = ModelJson.str(json, "latin");
        this.libKingdom = ModelJson.str(json, "lib_kingdom");
        this.kingdomAlias = ModelJson.str(json, "kingdom_alias");
        this.libPhylum = ModelJson.str(json, "lib_phylum");
        this.phylumAlias = ModelJson.str(json, "phylum_alias");
        this.libClass = ModelJson.str(json, "lib_class");
        this.classAlias = ModelJson.str(json, "class_alias");
        this.libOrder = ModelJson.str(json, "lib_order");
        this.orderAlias = ModelJson.str(json, "order_alias");
        this.family = ModelJson.str(json, "family");
        this.familyAlias = ModelJson.str(json, "family_alias");
        this.genus = ModelJson.str(json, "genus");
        this.genusAlias = ModelJson.str(json, "genus_alias");
        this.nameAlias = ModelJson.str(json, "name_alias");
        this.speciesAlias = ModelJson.str(json, "species_alias");
        this.layouts = ModelJson.raw(json, "layouts");
        this.cmsContents = ModelJson.list(json, "cms_contents", CmsContent::new);
        this.shareUrl = ModelJson.str(json, "share_url");
    }

    /**
     * Getters return the stored references directly, so a caller mutating a returned list or Date
     * changes this Item.
     */
    public Long getItemId(){ return this.itemId; }
    public String getAuthKey(){ return this.authKey; }
    public String getThumbnail(){ return this.thumbnail; }
    public String getPicUrl(){ return this.picUrl; }
    public String getName(){ return this.name; }
    /**
     * name and the taxonomy setters below let a chosen candidate overwrite what was parsed; they
     * store the value as given, including null.
     */
    public void setName(String name){ this.name = name; }
    public Integer getStatus(){ return this.status; }
    public void setStatus(Integer status){ this.status = status; }
    public User getOwner(){ return this.owner; }
    public Date getUploadDate(){ return this.uploadDate; }
    public String getUploadDateDescription(){ return this.uploadDateDescription; }
    public String getLocation(){ return this.location; }
    public Double getLatitude(){ return this.latitude; }
    public Double getLongitude(){ return this.longitude; }
    // callers use both collected and isCollected
    public Boolean getCollected(){ return this.collected; }
    public Boolean isCollected(){ return this.collected; }
    public void setCollected(Boolean collected){ this.collected = collected; }
    public Integer getCollectCount(){ return this.collectCount; }
    public void setCollectCount(Integer collectCount){ this.collectCount = collectCount; }
    public List<ItemSuggestion> getItemSuggestions(){ return this.itemSuggestions; }
    /**
     * List setters replace the reference without copying, so later changes to the caller's list
     * are seen through this Item.
     */
    public void setItemSuggestions(List<ItemSuggestion> itemSuggestions){ this.itemSuggestions = itemSuggestions; }
    public List<Comment> getComments(){ return this.comments; }
    public void setComments(List<Comment> comments){ this.comments = comments; }
    public Integer getCommentCount(){ return this.commentCount; }
    public void setCommentCount(Integer commentCount){ this.commentCount = commentCount; }
    public List<Field> getHarmInfo(){ return this.harmInfo; }
    public void setHarmInfo(List<Field> harmInfo){ this.harmInfo = harmInfo; }
    public List<FlowerImage> getGallery(){ return this.gallery; }
    public void setGallery(List<FlowerImage> gallery){ this.gallery = gallery; }
    public String getDesc(){ return this.desc; }
    public void setDesc(String desc){ this.desc = desc; }
    public String getWikiUrl(){ return this.wikiUrl; }
    public void setWikiUrl(String wikiUrl){ this.wikiUrl = wikiUrl; }
    public String getLatin(){ return this.latin; }
    public void setLatin(String latin){ this.latin = latin; }
    public String getLibKingdom(){ return this.libKingdom; }
    public void setLibKingdom(String libKingdom){ this.libKingdom = libKingdom; }
    public String getKingdomAlias(){ return this.kingdomAlias; }
    public void setKingdomAlias(String kingdomAlias){ this.kingdomAlias = kingdomAlias; }
    public String getLibPhylum(){ return this.libPhylum; }
    public void setLibPhylum(String libPhylum){ this.libPhylum = libPhylum; }
    public String getPhylumAlias(){ return this.phylumAlias; }
    public void setPhylumAlias(String phylumAlias){ this.phylumAlias = phylumAlias; }
    public String getLibClass(){ return this.libClass; }
    public void setLibClass(String libClass){ this.libClass = libClass; }
    public String getClassAlias(){ return this.classAlias; }
    public void setClassAlias(String classAlias){ this.classAlias = classAlias; }
    public String getLibOrder(){ return this.libOrder; }
    public void setLibOrder(String libOrder){ this.libOrder = libOrder; }
    public String getOrderAlias(){ return this.orderAlias; }
    public void setOrderAlias(String orderAlias){ this.orderAlias = orderAlias; }
    public String getFamily(){ return this.family; }
    public void setFamily(String family){ this.family = family; }
    public String getFamilyAlias(){ return this.familyAlias; }
    public void setFamilyAlias(String familyAlias){ this.familyAlias = familyAlias; }
    public String getGenus(){ return this.genus; }
    public void setGenus(String genus){ this.genus = genus; }
    public String getGenusAlias(){ return this.genusAlias; }
    public void setGenusAlias(String genusAlias){ this.genusAlias = genusAlias; }
    public String getNameAlias(){ return this.nameAlias; }
    public void setNameAlias(String nameAlias){ this.nameAlias = nameAlias; }
    public String getSpeciesAlias(){ return this.speciesAlias; }
    public void setSpeciesAlias(String speciesAlias){ this.speciesAlias = speciesAlias; }
    public String getLayouts(){ return this.layouts; }
    public void setLayouts(String layouts){ this.layouts = layouts; }
    public List<CmsContent> getCmsContents(){ return this.cmsContents; }
    public void setCmsContents(List<CmsContent> cmsContents){ this.cmsContents = cmsContents; }
    public String getShareUrl(){ return this.shareUrl; }
    public void setShareUrl(String shareUrl){ this.shareUrl = shareUrl; }
}
