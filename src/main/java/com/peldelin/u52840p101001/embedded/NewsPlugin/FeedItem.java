/*
 * Simple value holder for one news item, filled by NewsPlugin's FeedHandler.
 */
package com.peldelin.u52840p101001.embedded.NewsPlugin;

/**
 * Class jobs: one item of an rss feed
 */
public class FeedItem {
    /**
     * Each field starts as an empty string, which is what a missing element leaves.
     */
    private String title = "";
    private String link = "";
    private String description = "";
    private String date = "";

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
