/*
 * Holds an operator's key, its drawable resource id and an id string, created by Common's operator
 * lookups.
 */
package com.cydator.gorush.common;

public class OpModel {

    private String opName;
    private int image;
    private String opId;

    public OpModel() {
    }

    /**
     * Leaves image at 0. Common uses this form for numbers it cannot match, with both strings set
     * to "invalid".
     */
    public OpModel(String opName,String opId) {
        this.opName = opName;
        this.opId = opId;
    }

    public OpModel(String opName, int image,String opId) {
        this.opName = opName;
        this.image = image;
        this.opId = opId;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }
}
