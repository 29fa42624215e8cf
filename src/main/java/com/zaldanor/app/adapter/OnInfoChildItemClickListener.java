/*
 * Click callbacks for the children of an info row. Implementers must provide the two-argument
 * onWikiClick, onFlowerImageClick and onCommentImageClick.
 */
package com.zaldanor.app.adapter;

import com.mirivex.generatedAPI.api.model.FlowerImage;

import java.util.List;

/**
 * Clicks inside the rows of InfoItemAdapter. Java, so that implementers may take the url list as
 * List or MutableList.
 */
public interface OnInfoChildItemClickListener {

    default void onWikiClick(String url) {
        // A click without a title passes null as the title.
        onWikiClick(url, null);
    }

    void onWikiClick(String url, String title);

    void onFlowerImageClick(int index, List<FlowerImage> flowerImages);

    void onCommentImageClick(int index, List<String> urls);
}
