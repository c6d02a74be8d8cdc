/*
 * Bean for a playable game. It is either created empty and filled through setters by a mapper, or
 * built at once through the six-argument constructor, whose parameters follow the field order
 * name, id, image, url, orientation, playTime.
 */
package com.cydator.gorush.model;

/**
 * A game card: its name, id, image, url, screen orientation and play time (ms, as a string).
 */
public class GameModel {
    /**
     * All six values are strings. playTime holds milliseconds as text and must be parsed before
     * use as a duration, and orientation is the raw text as stored.
     */
    private String name, id, image, url, orientation, playTime;

    public GameModel() {
    }

    /**
     * Stores the arguments as given, without checks; since all are strings, swapping two compiles
     * and puts them in the wrong fields.
     */
    public GameModel(String name, String id, String image, String url, String orientation, String playTime) {
        this.name = name;
        this.id = id;
        this.image = image;
        this.url = url;
        this.orientation = orientation;
        this.playTime = playTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }
}
