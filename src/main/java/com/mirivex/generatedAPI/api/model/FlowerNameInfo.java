/*
 * Parses one candidate name: the display name and identifiers, taxonomy from kingdom to genus with
 * an alias beside each rank, and lists of harm notes, images and CMS entries. Every field is
 * filled by the JSON constructor through ModelJson, so absent or null keys become null and no
 * value is validated. There are no setters, so values reach an Item only by copying. The JSON keys
 * match the ones Item reads for the same fields, so a key renamed in one class needs the same
 * change in the other.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

// One recognition candidate; SummaryFragment copies it into an Item.
public class FlowerNameInfo implements Serializable {

    protected String name;
    protected String uid;
    protected String wikiUrl;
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
    protected String latin;
    protected String nameAlias;
    protected String speciesAlias;
    protected List<Field> harmInfo;
    protected List<FlowerImage> gallery;
    protected String layouts;
    protected List<CmsContent> cmsContents;
    /**
     * flowerImages and gallery are separate lists built from different keys with the same element
     * type; Item has a gallery field but no flowerImages field, so a copy into an Item has nowhere
     * to put this list.
     */
    protected List<FlowerImage> flowerImages;

    public FlowerNameInfo() {
    }

    public FlowerNameInfo(JSONObject json) throws JSONException {
        this.name = ModelJson.str(json, "name");
        this.uid = ModelJson.str(json, "uid");
        this.wikiUrl = ModelJson.str(json, "wiki_url");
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
        this.latin = ModelJson.str(json, "latin");
        this.nameAlias = ModelJson.str(json, "name_alias");
        this.speciesAlias = ModelJson.str(json, "species_alias");
        // Each list is a fresh ArrayList: an absent or null key gives null, an empty array gives
        // an empty list, and any element that is not a JSON object throws JSONException and aborts
        // the whole constructor.
        this.harmInfo = ModelJson.list(json, "harm_info", Field::new);
        this.gallery = ModelJson.list(json, "gallery", FlowerImage::new);
        // layouts is kept as text, so an object value {"a":1} is stored as the string {"a":1},
        // while a plain string value is stored without its quotes.
        this.layouts = ModelJson.raw(json, "layouts");
        this.cmsContents = ModelJson.list(json, "cms_contents", CmsContent::new);
        this.flowerImages = ModelJson.list(json, "flower_images", FlowerImage::new);
    }

    public String getName(){ return this.name; }
    public String getUid(){ return this.uid; }
    public String getWikiUrl(){ return this.wikiUrl; }
    public String getLibKingdom(){ return this.libKingdom; }
    public String getKingdomAlias(){ return this.kingdomAlias; }
    public String getLibPhylum(){ return this.libPhylum; }
    public String getPhylumAlias(){ return this.phylumAlias; }
    public String getLibClass(){ return this.libClass; }
    public String getClassAlias(){ return this.classAlias; }
    public String getLibOrder(){ return this.libOrder; }
    public String getOrderAlias(){ return this.orderAlias; }
    public String getFamily(){ return this.family; }
    public String getFamilyAlias(){ return this.familyAlias; }
    public String getGenus(){ return this.genus; }
    public String getGenusAlias(){ return this.genusAlias; }
    public String getLatin(){ return this.latin; }
    public String getNameAlias(){ return this.nameAlias; }
    public String getSpeciesAlias(){ return this.speciesAlias; }
    public List<Field> getHarmInfo(){ return this.harmInfo; }
    public List<FlowerImage> getGallery(){ return this.gallery; }
    // opaque JSON text, only handed on to Item
    public String getLayouts(){ return this.layouts; }
    public List<CmsContent> getCmsContents(){ return this.cmsContents; }
    public List<FlowerImage> getFlowerImages(){ return this.flowerImages; }
}
