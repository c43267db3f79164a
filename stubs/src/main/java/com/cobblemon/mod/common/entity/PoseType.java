// Stand-in de Cobblemon: entity.PoseType.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    STAND, WALK, SLEEP, PROFILE, PORTRAIT
}
