/*
 * Turns the first signing certificate of this app's APK into a lowercase hex digest for a named
 * algorithm. getSignInfoNew reads the certificate from the path that ApiKey.getLink returns,
 * getDigest hashes its bytes, and toHexDigest formats the result. A failure at any step yields an
 * empty string.
 */
package com.cydator.gorush.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApiUrl {
    public static final String BASE_URL = "https://games-host.example/game/api/";
    public static final String BASE_URL_alt = "https://store-host.example/game/api/";
    public static String getSignInfoNew(String type, Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageArchiveInfo(ApiKey.getLink(context), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pInfo.signatures;
            // Only the first signature counts; a null package info or an empty array throws here
            // and is caught below, so the method returns "".
            return getDigest(signatures[0],type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private static String getDigest(Signature sign,String type) {
        return toHexDigest(sign.toByteArray(),type);
    }

    private static String toHexDigest(byte[] byteStr,String type) {
        MessageDigest messageDigest = null;
        StringBuffer hexStrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance(type);
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit bytes: 0x0A gives "a", so "0" is prepended to make "0a", while
                // a byte of -1 masks to 255 and gives "ff". MD5 thus yields 32 characters, SHA 40
                // and SHA-256 64.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    hexStrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    hexStrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexStrBuff.toString();
    }
}
