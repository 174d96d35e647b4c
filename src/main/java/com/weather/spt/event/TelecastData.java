/*
 * Immutable pair set once in the constructor: the picture's URL first, then the broadcast text.
 */
package com.weather.spt.event;

/**
 * A weather broadcast: picture and text.
 */
public class TelecastData {
    private final String imageUrl;
    private final String content;

    public TelecastData(String imageUrl, String content) {
        this.imageUrl = imageUrl;
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }
}
