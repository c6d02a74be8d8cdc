/*
 * A plain data holder for one game token: its number, an int room, three string fields
 * (startPlace, actualPlace, moves), three boolean flags, an owner uid and, optionally, the Android
 * views that draw it. It has no logic. Every field is read and written through a matching getter
 * and setter. None of them validates or copies anything, so whatever a caller stores is exactly
 * what later callers read back.
 */
package com.cydator.gorush.game.model;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

public class TokenModel {
    /**
     * Both ints are stored as given, with no range checks, so any value, including negatives, is
     * kept.
     */
    private int tokenNumber,room;
    /**
     * These strings are kept without parsing or null checks; the class never interprets their
     * contents.
     */
    private String startPlace,actualPlace,moves,uid;
    private boolean safe,home,homeSafe;
    /**
     * The view references stay null when the object is built with the no-argument or nine-argument
     * constructor, until setToken, setRoomLayout or setImageLayout is called.
     */
    private RelativeLayout token;
    private CardView roomLayout;
    private ImageView imageLayout;
    /**
     * Leaves every field at its Java default: 0 for the ints, false for the flags and null for the
     * strings and views.
     */
    public TokenModel() {

    }

    /**
     * Fills only the data fields, so the three view fields stay null; the argument order differs
     * from the field declaration order, with room before tokenNumber.
     */
    public TokenModel(String startPlace, String actualPlace, String moves, int room, int tokenNumber, boolean safe, boolean home, boolean homeSafe, String uid) {
        this.startPlace = startPlace;
        this.actualPlace = actualPlace;
        this.moves = moves;
        this.room = room;
        this.tokenNumber = tokenNumber;
        this.safe = safe;
        this.home = home;
        this.homeSafe = homeSafe;
        this.uid = uid;
    }

    /**
     * Takes the three views first and then the same nine data arguments in the same order as the
     * nine-argument constructor.
     */
    public TokenModel(RelativeLayout token, CardView roomLayout, ImageView imageLayout, String startPlace, String actualPlace, String moves, int room, int tokenNumber, boolean safe, boolean home, boolean homeSafe, String uid) {
        this.token = token;
        this.roomLayout = roomLayout;
        this.imageLayout = imageLayout;
        this.startPlace = startPlace;
        this.actualPlace = actualPlace;
        this.moves = moves;
        this.room = room;
        this.tokenNumber = tokenNumber;
        this.safe = safe;
        this.home = home;
        this.homeSafe = homeSafe;
        this.uid = uid;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getActualPlace() {
        return actualPlace;
    }

    public void setActualPlace(String actualPlace) {
        this.actualPlace = actualPlace;
    }

    public String getMoves() {
        return moves;
    }

    public void setMoves(String moves) {
        this.moves = moves;
    }

    public boolean isHomeSafe() {
        return homeSafe;
    }

    public void setHomeSafe(boolean homeSafe) {
        this.homeSafe = homeSafe;
    }

    public ImageView getImageLayout() {
        return imageLayout;
    }

    public void setImageLayout(ImageView imageLayout) {
        this.imageLayout = imageLayout;
    }

    public CardView getRoomLayout() {
        return roomLayout;
    }

    public void setRoomLayout(CardView roomLayout) {
        this.roomLayout = roomLayout;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    public void setTokenNumber(int tokenNumber) {
        this.tokenNumber = tokenNumber;
    }

    public RelativeLayout getToken() {
        return token;
    }

    public void setToken(RelativeLayout token) {
        this.token = token;
    }

    public int getRoom() {
        return room;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public boolean isSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }
}
