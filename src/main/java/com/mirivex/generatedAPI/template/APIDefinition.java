/*
 * The shown messages pair binaryResponse with the matching update method. They return false and
 * throw from updateWithBinary, so their replies must arrive as JSON.
 */
package com.mirivex.generatedAPI.template;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * What the connector needs of every message: where it goes, what it sends, and how the reply is read.
 */
public interface APIDefinition {

    String api();

    String[] methods();

    Map<String, Object> getParams();

    Map<String, File> getFiles();

    boolean needAuth();

    boolean mustAuth();

    boolean forceHttps();

    boolean binaryResponse();

    void updateWithJson(JSONObject json) throws Exception;

    void updateWithBinary(byte[] bytes) throws Exception;

    boolean requestEquals(Object o);
}
