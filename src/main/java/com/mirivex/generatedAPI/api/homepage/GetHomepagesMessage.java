/*
 * Requests one page of homepages in a POST flagged needAuth and mustAuth, and parses the required
 * homepages array of the reply into Homepage objects. The page number goes out as an Integer under
 * page and is omitted when null. A reply without homepages raises ParameterCheckFailException and
 * leaves the previous list in place.
 */
package com.mirivex.generatedAPI.api.homepage;

import com.mirivex.generatedAPI.api.model.Homepage;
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

public class GetHomepagesMessage extends APIBase implements APIDefinition, Serializable {

    protected List<Homepage> homepages;
    protected Integer page;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        if(!json.has("homepages")) throw new ParameterCheckFailException("homepages is missing in api GetHomepages");
        JSONArray homepagesArray = json.getJSONArray("homepages");
        // The old list is replaced before the loop. An element that is not a JSON object therefore
        // throws after earlier ones were added, leaving a partial list and an unchanged
        // _response_at.
        this.homepages = new ArrayList<>();
        for(int i = 0; i < homepagesArray.length(); i++){
            this.homepages.add(new Homepage(homepagesArray.getJSONObject(i)));
        }
        _response_at = new Date();
    }

    public GetHomepagesMessage(Integer page){
        this.page = page;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // page is sent as given; the code does not check it for zero or negative values.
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
        return GetHomepagesMessage.getApi();
    }

    /**
     * Returns null before the first parsed reply; a page with no entries gives an empty list, not
     * null.
     */
    public List<Homepage> getHomepages(){ return this.homepages; }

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
        return "v2_2/homepage/get_homepages";
    }
}
