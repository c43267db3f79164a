// Stand-in de Cobblemon: client.battle.ActiveClientBattlePokemon, una posición en el campo (puede estar vacía).
package com.cobblemon.mod.common.client.battle;

public class ActiveClientBattlePokemon {
    private ClientBattlePokemon battlePokemon;

    public ActiveClientBattlePokemon(ClientBattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    public ClientBattlePokemon getBattlePokemon() { return battlePokemon; }

    public void setBattlePokemon(ClientBattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }
}
