/*
 * Stores and reads small pieces of game state in app-private SharedPreferences files through
 * static methods. Ludo match details live in ludoBattleInfo, the current ludo game id and the
 * table id each sit in their own file under the key id, a list of flags in connection_data, and
 * search details in battleSearchInfo. The string readers return the text default for any value
 * never written, so callers must treat default as absent. isLudoGamePlay is a process-wide flag
 * kept in memory only and never saved.
 */
package com.cydator.gorush.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydator.gorush.game.model.LudoModel;
import com.unity3d.player.tool.SearchInfoModel;

import java.util.ArrayList;

public class GameData {
    public static boolean isLudoGamePlay = false;
    public static void saveLudoInfo(Context ctx, LudoModel ludoModel) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following getLudoData already sees the new values.
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences("ludoBattleInfo", Context.MODE_PRIVATE).edit();
        editor.putString("gameId", ludoModel.getGameId());
        editor.putString("type", ludoModel.getType());
        editor.putString("one", ludoModel.getPlayerOne());
        editor.putString("two", ludoModel.getPlayerTwo());
        editor.putString("three", ludoModel.getPlayerThree());
        editor.putString("four", ludoModel.getPlayerFour());
        editor.apply();
    }

    public static LudoModel getLudoData(Context ctx) {
        SharedPreferences data = ctx.getApplicationContext().getSharedPreferences("ludoBattleInfo", Context.MODE_PRIVATE);
        String id = data.getString("gameId", "default");
        String type = data.getString("type", "default");
        String one = data.getString("one", "default");
        String two = data.getString("two", "default");
        String three = data.getString("three", "default");
        String four = data.getString("four", "default");
        return new LudoModel(id, type, one, two, three, four);
    }

    /**
     * Writes a boolean into the ludoBattleInfo file under whatever key the caller names;
     * getLudoData reads only its six string keys and not these flags.
     */
    public static void updateInfo(Context ctx, String key, boolean value){
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences("ludoBattleInfo", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setLudoId(Context ctx, String id){
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences("ludoGameId", Context.MODE_PRIVATE).edit();
        editor.putString("id", id);
        editor.apply();
    }

    public static String getLudoId(Context ctx){
        SharedPreferences data = ctx.getApplicationContext().getSharedPreferences("ludoGameId", Context.MODE_PRIVATE);
        return data.getString("id", "default");
    }

    public static void setTableId(Context ctx, String id){
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences("tableId", Context.MODE_PRIVATE).edit();
        editor.putString("id", id);
        editor.apply();
    }

    public static String getTableId(Context ctx){
        SharedPreferences data = ctx.getApplicationContext().getSharedPreferences("tableId", Context.MODE_PRIVATE);
        return data.getString("id", "default");
    }

    /**
     * Saves the list length under connection and each element under connection_ plus its index,
     * e.g. [true, false] becomes connection=2, connection_0=true, connection_1=false; commit
     * writes synchronously, unlike the apply used by the other writers.
     */
    public static void srtConnectionArray(ArrayList<Boolean> array, Context ctx){
        SharedPreferences.Editor prefs = ctx.getSharedPreferences("connection_data",Context.MODE_PRIVATE).edit();
        prefs.putInt("connection", array.size());
        for (int i = 0; i < array.size() ; i++) {
            prefs.putBoolean("connection_" + i, array.get(i));
        }
        prefs.commit();
    }

    public static ArrayList<Boolean> getConnectionArray(Context ctx){
        ArrayList<Boolean> array = new ArrayList<>();
        SharedPreferences prefs = ctx.getSharedPreferences("connection_data",Context.MODE_PRIVATE);
        // The stored count bounds the loop, so leftover entries from an earlier, longer list are
        // ignored; with nothing saved the count is 0 and an empty list is returned.
        int  size = prefs.getInt("connection", 0);
        for (int i = 0; i < size; i++) {
            array.add(prefs.getBoolean("connection_" + i, false));
        }
        return array;
    }

    /**
     * Stores two strings and two longs in battleSearchInfo; the model's name is saved under the
     * key time, while its time value goes under gameTime.
     */
    public static void setSearchInfo(Context ctx, SearchInfoModel searchInfoModel){
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences("battleSearchInfo", Context.MODE_PRIVATE).edit();
        editor.putString("time", searchInfoModel.getName());
        editor.putString("tableId", searchInfoModel.getTableId());
        editor.putLong("gamePlayer", searchInfoModel.getPlayer());
        editor.putLong("gameTime", searchInfoModel.getTime());
        editor.putString("hashKey", searchInfoModel.getHashKey());
        editor.apply();
    }
}
