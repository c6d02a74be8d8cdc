package com.unity3d.player.tool;

/**
 * A battle table (shootTable) and the search made on it: player name, table id, players per
 * room, match time in seconds and the settings' hash key.
 */
public class SearchInfoModel {
    private String name, tableId, hashKey;
    private long player, time;

    public SearchInfoModel() {
    }

    public SearchInfoModel(String name, String tableId, long player, long time, String hashKey) {
        this.name = name;
        this.tableId = tableId;
        this.player = player;
        this.time = time;
        this.hashKey = hashKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public long getPlayer() {
        return player;
    }

    public void setPlayer(long player) {
        this.player = player;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
