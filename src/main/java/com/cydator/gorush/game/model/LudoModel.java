/*
 * Immutable record: all six values are set once through the constructor and there are no setters.
 * Without a no-argument constructor it cannot be built by Firestore's toObject, only in code.
 */
package com.cydator.gorush.game.model;

/**
 * A ludo match as saved by GameData: game id, type and the four player uids.
 */
public class LudoModel {
    private String gameId, type, playerOne, playerTwo, playerThree, playerFour;

    /**
     * Seats keep the order passed in; nothing here checks for empty or repeated uids.
     */
    public LudoModel(String gameId, String type, String playerOne, String playerTwo, String playerThree, String playerFour) {
        this.gameId = gameId;
        this.type = type;
        this.playerOne = playerOne;
        this.playerTwo = playerTwo;
        this.playerThree = playerThree;
        this.playerFour = playerFour;
    }

    public String getGameId() {
        return gameId;
    }

    public String getType() {
        return type;
    }

    public String getPlayerOne() {
        return playerOne;
    }

    public String getPlayerTwo() {
        return playerTwo;
    }

    public String getPlayerThree() {
        return playerThree;
    }

    public String getPlayerFour() {
        return playerFour;
    }
}
