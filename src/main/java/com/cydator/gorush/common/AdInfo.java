package com.cydator.gorush.common;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class AdInfo {

    public static void countAd(String placement,String eventName){
        Map<String, Object> update = new HashMap<>();
        // The dot makes Firestore treat this as a nested field path, so eventName inside map placement
        // is incremented atomically.
        update.put(placement+"."+eventName, FieldValue.increment(1));
        FirebaseFirestore.getInstance().collection("app_info")
                .document("ad_info").update(update);
    }
    public static void totalInfo(String name,String time){
        Map<String, Object> info = new HashMap<>();
        info.put(name, FieldValue.increment(1));
        FirebaseFirestore.getInstance().collection("app_info")
                .document("total_info").update(info);
    }
}
