package com.cydator.gorush.game.model;

/**
 * A ludoSearch room: how many joined and the uids in the first and second seats.
 */
public class LudoSearchModel {
    private String first, second;
    private long join;

    public LudoSearchModel() {
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public long getJoin() {
        return join;
    }

    public void setJoin(long join) {
        this.join = join;
    }
}
