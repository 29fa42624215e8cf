/*
 * Parses a membership record: the vip flag, the product type and the end time in epoch
 * milliseconds, each null when its key is absent or null.
 */
package com.mirivex.generatedAPI.api.model;

import com.mirivex.generatedAPI.api.enums.PaymentProductType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class VipInfo implements Serializable {

    protected Boolean isVip;
    protected PaymentProductType productType;
    protected Date endAt;

    public VipInfo() {
    }

    public VipInfo(JSONObject json) throws JSONException {
        this.isVip = ModelJson.bool(json, "vip");
        // product_type must name a PaymentProductType constant exactly; any other string makes
        // valueOf throw IllegalArgumentException, which propagates out and fails the User that
        // contains this record.
        this.productType = json.isNull("product_type") ? null : PaymentProductType.valueOf(json.getString("product_type"));
        this.endAt = ModelJson.date(json, "end_at");
    }

    // callers read both isVip (Kotlin property) and isIsVip()
    public Boolean isVip(){ return this.isVip; }
    public Boolean isIsVip(){ return this.isVip; }
    public PaymentProductType getProductType(){ return this.productType; }
    public Date getEndAt(){ return this.endAt; }
}
