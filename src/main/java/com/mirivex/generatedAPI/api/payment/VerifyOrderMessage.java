/*
 * Describes one authenticated POST to v2_2/payment/verify_order. The constructor stores nine
 * purchase details, getParams sends the non-null ones with enum values as their constant names,
 * and updateWithJson requires user and has_paid in the reply. The other overrides report fixed
 * settings: no files, no binary response, POST only and no forced HTTPS.
 */
package com.mirivex.generatedAPI.api.payment;

import com.mirivex.generatedAPI.api.enums.DeviceType;
import com.mirivex.generatedAPI.api.enums.PaymentProductType;
import com.mirivex.generatedAPI.api.model.User;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyOrderMessage extends APIBase implements APIDefinition, Serializable {

    protected User user;
    protected Boolean hasPaid;
    protected String revenue;
    protected String eventCurrency;
    protected DeviceType deviceType;
    protected Long userId;
    protected PaymentProductType paymentProductType;
    protected String signature;
    protected String transactionId;
    protected String data;
    protected String sku;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Both keys are mandatory, and an absent one throws ParameterCheckFailException naming the
        // missing field, whereas RestoreMessage simply clears fields that are missing.
        if(!json.has("user")) throw new ParameterCheckFailException("user is missing in api VerifyOrder");
        // user is assigned before has_paid is checked, so a reply with user but no has_paid leaves
        // the new user stored while hasPaid and _response_at keep their old values.
        this.user = new User(json.getJSONObject("user"));
        if(!json.has("has_paid")) throw new ParameterCheckFailException("hasPaid is missing in api VerifyOrder");
        // has returns true for a key holding JSON null, so "has_paid": null passes the presence
        // check and is handed to parseBoolean.
        this.hasPaid = parseBoolean(json, "has_paid");
        _response_at = new Date();
    }

    public VerifyOrderMessage(String revenue, String eventCurrency, DeviceType deviceType, Long userId, PaymentProductType paymentProductType, String signature, String transactionId, String data, String sku){
        this.revenue = revenue;
        this.eventCurrency = eventCurrency;
        this.deviceType = deviceType;
        this.userId = userId;
        this.paymentProductType = paymentProductType;
        this.signature = signature;
        this.transactionId = transactionId;
        this.data = data;
        this.sku = sku;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        if( revenue != null ) params.put("revenue", revenue);
        if( eventCurrency != null ) params.put("event_currency", eventCurrency);
        // Enums go out as name(), so the constant names are the values sent, and renaming a
        // DeviceType or PaymentProductType constant changes what the request carries.
        if( deviceType != null ) params.put("device_type", deviceType.name());
        // userId is put as a Long object, while every other value here is a String.
        if( userId != null ) params.put("user_id", userId);
        if( paymentProductType != null ) params.put("payment_product_type", paymentProductType.name());
        if( signature != null ) params.put("signature", signature);
        if( transactionId != null ) params.put("transaction_id", transactionId);
        if( data != null ) params.put("data", data);
        if( sku != null ) params.put("sku", sku);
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
        return VerifyOrderMessage.getApi();
    }

    public User getUser(){ return this.user; }
    /**
     * hasPaid stays null until a reply has been applied through updateWithJson.
     */
    public Boolean isHasPaid(){ return this.hasPaid; }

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
        return "v2_2/payment/verify_order";
    }
}
