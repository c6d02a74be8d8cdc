/*
 * Mutable bean with a no-argument constructor and setters, so a document mapper can fill both
 * fields; they stay null until set.
 */
package com.cydator.gorush.game.model;

/**
 * A player's name and avatar ("default" for none).
 */
public class BattleUser {
    private String name, image;

    public BattleUser() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
