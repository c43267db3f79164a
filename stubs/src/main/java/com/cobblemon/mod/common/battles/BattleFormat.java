// Stand-in de Cobblemon: battles.BattleFormat (aquí solo su tipo de combate).
package com.cobblemon.mod.common.battles;

public class BattleFormat {
    private final BattleType battleType;

    public BattleFormat(BattleType battleType) {
        this.battleType = battleType;
    }

    public BattleType getBattleType() { return battleType; }
}
