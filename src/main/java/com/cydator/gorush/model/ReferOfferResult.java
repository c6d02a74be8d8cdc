/*
 * Holds the text of a referral offer, including its totals, rules, status and active id, all
 * stored as strings. Callers must parse the counts and earnings before doing any arithmetic. It
 * can be built field by field through the no-argument constructor and setters, or mostly at once
 * through the six-argument constructor.
 */
package com.cydator.gorush.model;

public class ReferOfferResult {
    private String totalReward;
    private String title, rules;
    /**
     * Counts and earnings are strings, so an empty or non-numeric value passes through unchanged.
     */
    private String totalRefer, totalEarn;
    private String status, activeId, subTitle;
    public ReferOfferResult() {
    }

    /**
     * activeId and subTitle are not set here and stay null until their setters are called.
     */
    public ReferOfferResult(String totalReward, String title, String rules, String totalRefer, String totalEarn, String status) {
        this.totalReward = totalReward;
        this.title = title;
        this.rules = rules;
        this.totalRefer = totalRefer;
        this.totalEarn = totalEarn;
        this.status = status;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTotalEarn() {
        return totalEarn;
    }

    public void setTotalEarn(String totalEarn) {
        this.totalEarn = totalEarn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalRefer() {
        return totalRefer;
    }

    public void setTotalRefer(String totalRefer) {
        this.totalRefer = totalRefer;
    }

    public String getTotalReward() {
        return totalReward;
    }

    public void setTotalReward(String totalReward) {
        this.totalReward = totalReward;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }
}
