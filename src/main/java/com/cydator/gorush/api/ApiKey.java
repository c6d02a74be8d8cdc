/*
 * OkHttp interceptor that stamps every outgoing request with three hex digests of the app's own
 * signing certificate, computed by ApiUrl.getSignInfoNew from the installed APK. The APK path
 * comes from getLink, which caches it in private SharedPreferences through saveLink. getLink
 * rescans the installed packages when the cached path is empty or no longer exists on disk.
 */
package com.cydator.gorush.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKey implements Interceptor {
    /**
     * Kept for the digest lookups, which need a PackageManager and access to preferences.
     */
    Context context;
    public ApiKey(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Attach this app's signing-certificate digests to every request
        Request newRequest = chain.request().newBuilder()
                .addHeader("sha",ApiUrl.getSignInfoNew("SHA",context))
                .addHeader("md5",ApiUrl.getSignInfoNew("MD5",context))
                .addHeader("sha256",ApiUrl.getSignInfoNew("SHA-256",context))
                .build();
        // Each request recomputes all three digests, so the APK archive is read three times per
        // call.
        return chain.proceed(newRequest);
    }
    public static void saveLink(Context context, String link){
        SharedPreferences sharedPreferences = context.getSharedPreferences("rootLink", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("link",link);
        editor.apply();
    }
    public static String getLink(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("rootLink", Context.MODE_PRIVATE);
        String link = sharedPreferences.getString("link","");
        // An update or reinstall moves the APK, so a cached path that is gone is looked up again
        if (!link.equals("") && new File(link).exists()){
            return link;
        } else {
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (context.getApplicationContext().getPackageName().equals(packageInfo.packageName)) {
                    // Path of this app's own installed APK
                    saveLink(context,packageInfo.sourceDir);
                    return packageInfo.sourceDir;
                }
            }
        }
        // Reached when no installed package matches; callers then get an empty path, and the
        // digests built from it come back empty.
        return "";
    }
}
