package com.unity3d.player.tool;

import com.cydator.gorush.game.model.UserModelLudo;

/**
 * A shootGamePlay row: the same fields as a ludoGamePlay row (player, gems won, finishing position).
 */
public class UserModelBattle extends UserModelLudo {
}
