/*
 * Bean holding one avatar image value, with a no-argument constructor and setter so a mapper can
 * fill it.
 */
package com.cydator.gorush.setting.tool;

/**
 * One avatar from profile_image.
 */
public class ImageModel {
    private String image;

    public ImageModel() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
