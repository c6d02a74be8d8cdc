/*
 * Bean for one claimed gift, read back for display, with a no-argument constructor and setters so
 * a document mapper can fill it.
 */
package com.cydator.gorush.giftbox.tool;

/**
 * A gift claim from userGift, as shown on the pending sheet.
 */
public class GiftBoxTransaction {
    private String status, transactionId, title;
    /**
     * gems is a long, so it reads 0 when the stored claim has no gems field.
     */
    private long gems;

    public GiftBoxTransaction() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getGems() {
        return gems;
    }

    public void setGems(long gems) {
        this.gems = gems;
    }
}
