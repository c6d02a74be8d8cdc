package com.unity3d.player.tool;

import android.content.Context;

import com.cydator.gorush.game.LudoResultAdapter;

import java.util.Collections;
import java.util.List;

/**
 * The battle result list: the Ludo result list (rank from 1 in list order, name, gems won, avatar)
 * over shootGamePlay rows.
 */
public class BattleRoyaleResultAdapter extends LudoResultAdapter {

    public BattleRoyaleResultAdapter(List<UserModelBattle> players_list, Context ctx) {
        super(Collections.unmodifiableList(players_list), ctx);
    }
}
