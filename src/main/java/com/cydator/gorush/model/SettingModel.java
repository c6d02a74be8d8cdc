/*
 * Carries app-wide settings as plain values: display title and message, version number and name,
 * update link and message, domain, hashKey, a status flag, a life price and three time intervals.
 * It can be created empty with defaults and filled through setters, or filled at once through the
 * thirteen-argument constructor. Numeric fields are longs, so absent values read as 0 rather than
 * null.
 */
package com.cydator.gorush.model;

public class SettingModel {
    private String title, message, versionName, updateLink, updateMessage, domain, hashKey;
    private boolean status;
    /**
     * Any long not set stays 0, so a caller reading an interval or price from an unfilled instance
     * gets zero.
     */
    private long version, buyOneLife, timeInterval, timeIntervalOne, timeIntervalTwo;

    public long getTimeIntervalOne() {
        return timeIntervalOne;
    }

    public void setTimeIntervalOne(long timeIntervalOne) {
        this.timeIntervalOne = timeIntervalOne;
    }

    public long getTimeIntervalTwo() {
        return timeIntervalTwo;
    }

    public void setTimeIntervalTwo(long timeIntervalTwo) {
        this.timeIntervalTwo = timeIntervalTwo;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }



    public long getBuyOneLife() {
        return buyOneLife;
    }

    public void setBuyOneLife(long buyOneLife) {
        this.buyOneLife = buyOneLife;
    }
    /**
     * The defaults are title "no" and status true. Every other string is null and every long is 0
     * until a setter runs.
     */
    public SettingModel() {
        this.title = "no";
        this.status = true;
    }

    /**
     * Argument order differs from the field declarations: version comes before versionName, and
     * status after domain. The last two arguments fill timeIntervalOne and timeIntervalTwo, so
     * swapping them swaps those intervals.
     */
    public SettingModel(String title, String message, long version, String versionName, String updateLink, String updateMessage, String domain, boolean status, String hashKey, long buyOneLife, long timeInterval, long timeIntervalOne, long timeIntervalTwo) {
        this.title = title;
        this.message = message;
        this.version = version;
        this.versionName = versionName;
        this.updateLink = updateLink;
        this.updateMessage = updateMessage;
        this.domain = domain;
        this.status = status;
        this.hashKey = hashKey;
        this.buyOneLife = buyOneLife;
        this.timeInterval = timeInterval;
        this.timeIntervalOne = timeIntervalOne;
        this.timeIntervalTwo = timeIntervalTwo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateLink() {
        return updateLink;
    }

    public void setUpdateLink(String updateLink) {
        this.updateLink = updateLink;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * The boolean getter takes the is-prefix form, so property-based mapping sees it as the status
     * property.
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * Replaces the true default set by the no-argument constructor.
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getHashKey() {
        return hashKey;
    }

    /**
     * hashKey is stored and returned as given, with no check on its format or length.
     */
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

}
