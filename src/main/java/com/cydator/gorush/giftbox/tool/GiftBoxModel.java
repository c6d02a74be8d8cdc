/*
 * Bean for one gift entry, filled through the no-argument constructor and setters; every long
 * field reads 0 when not set.
 */
package com.cydator.gorush.giftbox.tool;

/**
 * A gift: gems it costs, games needed to unlock it, expiry time in epoch ms, status and sort order.
 */
public class GiftBoxModel {
    private String id, title, status;
    /**
     * time is absolute, so the time left is time minus System.currentTimeMillis(); a value of 0 is
     * already past. sort only orders entries and carries no price or count.
     */
    private long gems, gamePlay, time, sort;

    public GiftBoxModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getGems() {
        return gems;
    }

    public void setGems(long gems) {
        this.gems = gems;
    }

    public long getGamePlay() {
        return gamePlay;
    }

    public void setGamePlay(long gamePlay) {
        this.gamePlay = gamePlay;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }
}
