/*
 * Holds one A/B test assignment as an ABTestGroup and an integer variable, read from a JSON object
 * by the second constructor or left null by the no-argument one.
 */
package com.mirivex.generatedAPI.api.model;

import com.mirivex.generatedAPI.api.enums.ABTestGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// One entry of GetAppConfigMessage.abTests: the variant of a test group.
public class ABTest implements Serializable {

    protected ABTestGroup group;
    protected Integer variable;

    public ABTest() {
    }

    public ABTest(JSONObject json) throws JSONException {
        // isNull is true for both a missing key and an explicit JSON null, and either case gives a
        // null group; otherwise valueOf needs the exact constant name and throws
        // IllegalArgumentException for an unknown one.
        this.group = json.isNull("group") ? null : ABTestGroup.valueOf(json.getString("group"));
        this.variable = ModelJson.integer(json, "variable");
    }

    public ABTestGroup getGroup(){ return this.group; }
    public Integer getVariable(){ return this.variable; }
}
