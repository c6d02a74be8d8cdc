/*
 * Static helpers that keep app-wide state in public static fields and save small settings in
 * separate SharedPreferences files, each read back with a fixed default when nothing was saved.
 * The operator lookups turn either a tapped operator row or an 11-digit phone prefix into an
 * OpModel and store it in opInfo. The ad and in-app message gates compare
 * System.currentTimeMillis() against saved timestamps. The ad gate also takes its thresholds from
 * the SettingModel that currentSetting returns, so saveSetting must run first for saved values to
 * replace the defaults. getImageUrl uses the domain from that same SettingModel.
 */
package com.cydator.gorush.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.cydator.gorush.R;
import com.cydator.gorush.model.GameModel;
import com.cydator.gorush.model.SettingModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every member is static, and the fields below are plain mutable globals shared by all callers
 * with no synchronization.
 */
public class Common {

    public static boolean profilePopup=false;
    public static boolean resetPassword=false;
    public static String leaderBoardId="";
    public static String gameId="";
    public static String phone="";
    public static String ytf="";
    public static boolean isPrivateCreate=false;
    public static boolean isPrivateJoin=false;
    public static boolean mustSetPassword=false;
    /**
     * Written by both getOperator overloads, but getOperator(String) leaves it unchanged when the
     * number is invalid.
     */
    public static OpModel opInfo;
    public static boolean gameView=false;

    /**
     * getOperator(String) resets this to "Prepaid" for every 11-digit input, whether or not the
     * prefix is known.
     */
    public static String opType="Prepaid";



    /**
     * Compares the key exactly and case-sensitively, so "GP" or any unknown key falls through to
     * default_image. A null opName throws, because equals is called on it.
     */
    public static int getOperatorImg(String opName){
        if (opName.equals("gp")) {
            return R.drawable.gp_logo;
        } else if (opName.equals("airtel")) {
            return R.drawable.airtel_logo;
        } else if (opName.equals("robi")) {
            return R.drawable.robi_logo;
        } else if (opName.equals("skitto")) {
            return R.drawable.skitto_logo;
        } else if (opName.equals("bl")) {
            return R.drawable.banglalink_logo;
        } else if (opName.equals("teletalk")) {
            return R.drawable.teletalk_logo;
        }else {
            return R.drawable.default_image;
        }
    }

    /**
     * Wires one operator row as part of a single-choice group: a tap hides every icon in allSelect
     * and then shows this row's icon.
     */
    public static void getOperator(RelativeLayout operator, ImageView selectIcon, String id, String opName, ArrayList<ImageView> allSelect){
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0;i<allSelect.size();i++){
                    allSelect.get(i).setVisibility(View.GONE);
                }
                // Runs after the loop, so this icon stays visible even when it is itself in
                // allSelect.
                selectIcon.setVisibility(View.VISIBLE);
                // The drawable comes from getOperatorImg, so an opName missing from that mapping
                // gets default_image here.
                Common.opInfo=new OpModel(opName, getOperatorImg(opName),id);
            }
        });
    }

    // Picks the operator from the three-digit prefix of an 11-digit number
    public static OpModel getOperator(String phoneNo){
        // Only the length is checked, so any 11-character string reaches the prefix test, while 10
        // or 12 characters return invalid.
        if (phoneNo.length()==11){
            String opPhoneNo = phoneNo.substring(0, 3);
            opType="Prepaid";
            if (opPhoneNo.equals("017")||opPhoneNo.equals("013")) {
                // For example, "01712345678" gives prefix "017", matches here, and both sets and
                // returns opInfo. Only these known-prefix branches assign opInfo.
                return opInfo =new OpModel("gp", R.drawable.gp_logo,"3");
            } else if (opPhoneNo.equals("019")||opPhoneNo.equals("014")) {
                return opInfo =new OpModel("bl", R.drawable.banglalink_logo,"2");
            } else if (opPhoneNo.equals("016")) {
                return opInfo=new OpModel("airtel", R.drawable.airtel_logo,"1");
            } else if (opPhoneNo.equals("018")) {
                return opInfo =new OpModel("robi", R.drawable.robi_logo,"4");
            } else if (opPhoneNo.equals("015")) {
                return opInfo =new OpModel("teletalk", R.drawable.teletalk_logo,"6");
            }else {
                // The two-argument constructor leaves image at 0, and the name and id are both
                // "invalid".
                return new OpModel("invalid","invalid");
            }
        }else {
            return new OpModel("invalid","invalid");
        }
    }


    public static String getImageUrl(Context context,String imageUrl){
        Uri uri=Uri.parse(imageUrl);
       return currentSetting(context).getDomain()+uri.getPath()+(uri.getQuery()==null?"":"?"+uri.getQuery());
    }

    /**
     * Stores the time string as given, with no parsing.
     */
    public static void setDataCheckTime(Context context,String time){
        SharedPreferences dataCheck=context.getApplicationContext()
                .getSharedPreferences("data_check",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=dataCheck.edit();
        et.putString("time",time);
        et.apply();
    }


    /**
     * Changes the JVM default locale and this context's resources, then saves the tag so
     * loadLanguage can apply it again later.
     */
    public static void setLanguage(Context context,String lang){
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        SharedPreferences languageSetting=context.getSharedPreferences("langSetting",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=languageSetting.edit();
        et.putString("lang",lang);
        et.apply();
    }
    /**
     * Also saves the value again, because it goes through setLanguage.
     */
    public static void loadLanguage(Context context) {
        SharedPreferences languageSetting=context.getSharedPreferences("langSetting",Context.MODE_PRIVATE);
        String lang=languageSetting.getString("lang","");
        setLanguage(context, lang);
    }

    /**
     * Builds a transparent, non-cancelable dialog that shows only the tinted progress_bar layout.
     */
    public static ProgressDialog progress(Context context){
        ProgressDialog progressDialog = ProgressDialog.show(context, null, null, false, true);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_bar);
        ProgressBar progressBar=progressDialog.findViewById(R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#1B0029"), PorterDuff.Mode.SRC_IN);
        progressDialog.setCancelable(false);
        // Dismissed before it is returned, so callers get a configured dialog that stays off
        // screen until they call show().
        progressDialog.dismiss();
        return progressDialog;
    }

    /**
     * The file name includes the current user's uid, so each account keeps its own link. With no
     * signed-in user, string concatenation makes the name "null_link". A null context saves
     * nothing.
     */
    public static void setReferLink(Context context,String link){
        if (context!=null){
            SharedPreferences referLink=context.getApplicationContext()
                    .getSharedPreferences(FirebaseAuth.getInstance().getUid()+"_link",Context.MODE_PRIVATE);
            SharedPreferences.Editor et=referLink.edit();
            et.putString("link",link);
            et.apply();
        }
    }
    /**
     * Returns "not_set" when this user has no saved link.
     */
    public static String getReferLink(Context context){
        SharedPreferences referLink=context.getApplicationContext()
                .getSharedPreferences(FirebaseAuth.getInstance().getUid()+"_link",Context.MODE_PRIVATE);
        return referLink.getString("link", "not_set");
    }



    /**
     * Only the exact code "1111" stores false, and any other code stores true.
     */
    public static void setValid(Context context,String code){
        SharedPreferences acc=context.getApplicationContext().
                getSharedPreferences("accInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=acc.edit();
        if(code.equals("1111")){
            et.putBoolean("account",false);
        }else {
            et.putBoolean("account",true);
        }
        et.apply();

    }

    /**
     * Returns true when setValid has never run.
     */
    public static boolean isValid(Context context){
        SharedPreferences isAccount=context.getApplicationContext()
                .getSharedPreferences("accInfo",Context.MODE_PRIVATE);
      return isAccount.getBoolean("account",true);
    }

    /**
     * The six string fields go under fixed keys, which getGameInfo reads back.
     */
    public static void saveGameInfo(Context context, GameModel gameModel){
        SharedPreferences shared=context.getSharedPreferences("gameInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putString("gameName",gameModel.getName());
        et.putString("gameId",gameModel.getId());
        et.putString("gameUrl",gameModel.getUrl());
        et.putString("gameImage",gameModel.getImage());
        et.putString("orientation",gameModel.getOrientation());
        et.putString("playTime",gameModel.getPlayTime());
        et.apply();
    }
    /**
     * Each field falls back to "default" except orientation ("portrait") and playTime ("60000",
     * kept as a string).
     */
    public static GameModel getGameInfo(Context context){
        SharedPreferences shared=context.getSharedPreferences("gameInfo",Context.MODE_PRIVATE);
        String name=shared.getString("gameName","default");
        String id=shared.getString("gameId","default");
        String url=shared.getString("gameUrl","default");
        String image=shared.getString("gameImage","default");
        String orientation=shared.getString("orientation","portrait");
        String playTime=shared.getString("playTime","60000");
        return new GameModel(name,id,image,url,orientation,playTime);
    }

    /**
     * Overwrites every server setting key in "settingInfo". Fields that are not null replace the
     * defaults used by currentSetting.
     */
    public static void saveSetting(Context context, SettingModel settingModel){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("settingInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putString("title",settingModel.getTitle());
        et.putString("message",settingModel.getMessage());
        et.putLong("version",settingModel.getVersion());
        et.putString("versionName",settingModel.getVersionName());
        et.putString("updateLink",settingModel.getUpdateLink());
        et.putString("updateMessage",settingModel.getUpdateMessage());
        et.putString("domain",settingModel.getDomain());
        et.putBoolean("status",settingModel.isStatus());
        et.putString("hashKey",settingModel.getHashKey());
        et.putLong("buyOneLife",settingModel.getBuyOneLife());
        et.putLong("timeInterval",settingModel.getTimeInterval());
        et.putLong("timeIntervalOne",settingModel.getTimeIntervalOne());
        et.putLong("timeIntervalTwo",settingModel.getTimeIntervalTwo());
        et.apply();
    }
    /**
     * With nothing saved, the timing fields default to buyOneLife 75 and 300000 ms (five minutes)
     * for all three intervals. The isNeedLoad and setAdLoadTime gates depend on these values.
     */
    public static SettingModel currentSetting(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("settingInfo",Context.MODE_PRIVATE);
        String title=shared.getString("title","no");
        String message=shared.getString("message","default");
        long version=shared.getLong("version",1);
        String versionName=shared.getString("versionName","1.0.0.beta");
        String updateLink=shared.getString("updateLink","default");
        String updateMessage=shared.getString("updateMessage","default");
        String domain=shared.getString("domain","https://media-host.example");
        boolean status=shared.getBoolean("status",false);
        String hashKey=shared.getString("hashKey","default");
        long life=shared.getLong("buyOneLife",75);
        long timeInterval=shared.getLong("timeInterval",300000);
        long timeIntervalOne=shared.getLong("timeIntervalOne",300000);
        long timeIntervalTwo=shared.getLong("timeIntervalTwo",300000);
        return new SettingModel(title,message,version,versionName,updateLink,
                updateMessage,domain,status,hashKey,life,timeInterval,timeIntervalOne,
                timeIntervalTwo);

    }

    /**
     * Writes into the same "settingInfo" file under its own key, which currentSetting does not
     * read.
     */
    public static void saveDeviceSetting(Context context, String settingDevice){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("settingInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putString("device",settingDevice);
        et.apply();
    }


    /**
     * Saved separately from the static profilePopup field, and the two are not kept in sync.
     */
    public static void setProfilePopup(Context context, boolean popup){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("profilePopup",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putBoolean("popup",popup);
        et.apply();
    }
    public static boolean profilePopup(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("profilePopup",Context.MODE_PRIVATE);
      return   shared.getBoolean("popup",false);
    }

    /**
     * Despite the parameter name, the value is stored as the tournament id, and getTournamentId
     * returns "" when none is stored.
     */
    public static void setTournamentId(Context context, String gameId){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("tournamentId",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putString("id",gameId);
        et.apply();
    }
    public static String getTournamentId(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("tournamentId",Context.MODE_PRIVATE);
    return   shared.getString("id","");
    }

    /**
     * isInAppShowingValid reads this timestamp when its interval is nonzero.
     */
    public static void setLastShowTimeInAppMessage(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("inAppMessageTime",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putLong("time",System.currentTimeMillis());
        et.apply();
    }

    public static void setInAppMessageShow(Context context,boolean show){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("inAppMessageShow",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putBoolean("show",show);
        et.apply();
    }

    public static boolean isInAppMessageShowed(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("inAppMessageShow",Context.MODE_PRIVATE);
    return    shared.getBoolean("show",false);
    }

    /**
     * With interval 0, the message is allowed once ever: the first call sets the show flag and
     * returns true, and later calls return false. With a nonzero interval, the first call records
     * the current time and returns true.
     */
    public static boolean isInAppShowingValid(Context context,long interval){
        if (interval==0){
            if (isInAppMessageShowed(context)){
                return false;
            }else {
                setInAppMessageShow(context,true);
                return true;
            }
        }else {
            SharedPreferences shared=context.getApplicationContext().getSharedPreferences("inAppMessageTime",Context.MODE_PRIVATE);
            long lastTime=shared.getLong("time",0);
            if (lastTime==0){
                setLastShowTimeInAppMessage(context);
                return true;
            }else {
                long currentTime=System.currentTimeMillis();
                // For example, with interval 60000 and a gap of 59999 ms it returns false, and at
                // 60000 ms it returns true. This branch does not refresh the timestamp, so it
                // keeps returning true until setLastShowTimeInAppMessage runs again.
                if ((currentTime-lastTime)>=interval){
                    return true;
                }else {
                    return false;
                }
            }
        }

    }


    /**
     * Records the load time and advances a counter that sets a longer waiting interval after a run
     * of loads.
     */
    public static void setAdLoadTime(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("adShowTime",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putLong("time",System.currentTimeMillis());
        et.putInt("count",getAdCount(context)+1);
        // getAdCount reads the saved value before this edit applies, so these checks see the old
        // count. Finding 5 writes count 6 and the first interval. Finding 10 writes the second
        // interval and restarts the count at 0, so the count cycles through 0 to 10.
        if (getAdCount(context)==5){
            et.putLong("interval",currentSetting(context).getTimeIntervalOne());
        }else if (getAdCount(context)==10){
            et.putLong("interval",currentSetting(context).getTimeIntervalTwo());
            et.putInt("count",0);
        }

        et.apply();
    }
    /**
     * Passes two gates. The time since the last load must exceed the saved extra interval (0 when
     * unset) and also the setting's base timeInterval.
     */
    public static boolean isNeedLoad(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("adShowTime",Context.MODE_PRIVATE);
        long lastTime=shared.getLong("time",0);
        long timeInterval=shared.getLong("interval",0);
        long currentTime=System.currentTimeMillis();
        if ((currentTime-lastTime)>timeInterval){
            // Clears the extra interval as soon as it has passed, even when the base check below
            // then returns false.
            intervalZero(context);
            // For example, if the extra interval is 600000 and 700000 ms have passed, the interval
            // is cleared, and because 700000 is over the default 300000 the result is true. After
            // only 200000 ms the result is false at the first gate.
            if ((currentTime-lastTime)>currentSetting(context).getTimeInterval()){
                    return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }
    public static int getAdCount(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("adShowTime",Context.MODE_PRIVATE);
        return shared.getInt("count",0);
    }

    public static void intervalZero(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("adShowTime",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putLong("interval",0);
        et.apply();
    }

    public static void setSelfCheckTime(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("selfCheckTime",Context.MODE_PRIVATE);
        SharedPreferences.Editor et=shared.edit();
        et.putLong("time",System.currentTimeMillis());
        et.apply();
    }

    /**
     * Allows one request per hour (3600000 ms). It saves the time only when it returns true, so
     * the first call, with no saved time, returns true.
     */
    public static boolean isNeedSelfRequest(Context context){
        SharedPreferences shared=context.getApplicationContext().getSharedPreferences("selfCheckTime",Context.MODE_PRIVATE);
        long lastTime=shared.getLong("time",0);
        long currentTime=System.currentTimeMillis();
        if ((currentTime-lastTime)>3600000){
            setSelfCheckTime(context);
            return true;
        }else {
            return false;
        }
    }



}
