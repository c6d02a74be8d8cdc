/*
 * Static helpers shared between screens: a preconfigured progress dialog, and small getters and
 * setters over private SharedPreferences files. Each file stores one key, except the search info
 * file, which stores several. Every read and write goes through the application context, so any
 * Context passed in reaches the same stores. The battle id saved here is what GameResult reads to
 * locate its Firestore game documents.
 */
package com.unity3d.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.unity3d.player.tool.SearchInfoModel;

public class Common
{
    public static boolean isPlay;
    public static boolean mustSetPassword;
    /**
     * Shared player instance; GameResult.onDestroy destroys it when it is non-null.
     */
    public static UnityPlayer player;
    public static ProgressDialog progress(Context context)
    {
        ProgressDialog progressDialog;
        // show() creates the dialog window, so its background and content can be set after it. It
        // is made non-cancelable below, overriding the cancelable flag passed here.
        progressDialog= ProgressDialog.show(context,null,null,false,true);

        // A transparent background, so only the progress_bar layout is visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_bar);

        ((ProgressBar) progressDialog.findViewById(R.id.progress)).getIndeterminateDrawable().setColorFilter(
                Color.parseColor("#1B0029"), PorterDuff.Mode.SRC_IN);
        progressDialog.setCancelable(false);
        // Dismissed right away, so the caller gets a configured dialog and chooses when to call
        // show(), as GameResult does.
        progressDialog.dismiss();
        return progressDialog;
    }

    public static SearchInfoModel getSearchInfo(Context context)
    {
        // Missing keys fall back to defaults, so before anything is saved the game player count
        // reads 4 and the game time reads 10.
        SharedPreferences search=context.getApplicationContext().getSharedPreferences("battleSearchInfo",Context.MODE_PRIVATE);
        String time=search.getString("time","");
        String tableId=search.getString("tableId","");
        long gamePlayer=search.getLong("gamePlayer",4);
        long gameTime=search.getLong("gameTime",10);
        String hashKey=search.getString("hashKey","");
        return new SearchInfoModel(time,tableId,gamePlayer,gameTime,hashKey);
    }

    public static void setBattleShootId(Context context,String id)
    {
        // apply() writes to disk asynchronously, but a later getBattleShootId still sees the new
        // value through the preferences' in-memory copy.
        SharedPreferences.Editor editor=context.getApplicationContext().getSharedPreferences("battleShootGameId",Context.MODE_PRIVATE).edit();
        editor.putString("id",id);
        editor.apply();
    }
    public static String getBattleShootId(Context context)
    {
        SharedPreferences id=context.getApplicationContext().getSharedPreferences("battleShootGameId",Context.MODE_PRIVATE);
        // Returns "default" when no id was ever saved; callers then query Firestore with that
        // literal as the game id.
        return id.getString("id","default");
    }

    public static long getLastLeaveGameTime(Context context)
    {
        SharedPreferences id=context.getApplicationContext().getSharedPreferences("lastLeaveBattle",Context.MODE_PRIVATE);
        // 0 means no leave time has been recorded yet.
        return id.getLong("time",0L);
    }

    public static void setLastLeaveGameTime(Context context, long time)
    {
        SharedPreferences.Editor editor=context.getApplicationContext().getSharedPreferences("lastLeaveBattle",Context.MODE_PRIVATE).edit();
        editor.putLong("time",time);
        editor.apply();
    }

    public static boolean isJoinTimeUp(Context context)
    {
        SharedPreferences id=context.getApplicationContext().getSharedPreferences("joinTimeUp",Context.MODE_PRIVATE);
        // false until setJoinTimeUp stores a value.
        return id.getBoolean("status",false);
    }

    public static void setJoinTimeUp(Context context,boolean status)
    {
        SharedPreferences.Editor editor=context.getApplicationContext().getSharedPreferences("joinTimeUp",Context.MODE_PRIVATE).edit();
        editor.putBoolean("status",status);
        editor.apply();
    }
}
