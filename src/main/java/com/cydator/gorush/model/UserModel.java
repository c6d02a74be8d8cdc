/*
 * Bean for a user account: three profile strings and five long counters. It is created empty and
 * filled through setters, as a document mapper does, and counters left unset read 0.
 */
package com.cydator.gorush.model;

/**
 * The account document: profile strings and the gem, life and game counters.
 */
public class UserModel {
    private String name, phone, image;
    /**
     * Nothing here keeps life at or below lifeMax or gems at zero or above; code that changes
     * these counters has to keep those limits itself.
     */
    private long gems, life, lifeMax, gamePlay, level;

    public UserModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getGems() {
        return gems;
    }

    public void setGems(long gems) {
        this.gems = gems;
    }

    public long getLife() {
        return life;
    }

    public void setLife(long life) {
        this.life = life;
    }

    public long getLifeMax() {
        return lifeMax;
    }

    public void setLifeMax(long lifeMax) {
        this.lifeMax = lifeMax;
    }

    public long getGamePlay() {
        return gamePlay;
    }

    public void setGamePlay(long gamePlay) {
        this.gamePlay = gamePlay;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }
}
