/*
 * Lists the roles a zombie's held tool can have, and the block family each role prefers.
 */
package com.cymerel.threatdirector.difficulty;

public enum ZombieToolRole {
    NONE,
    SHOVEL,
    AXE,
    SWORD,
    PICKAXE;

    /**
     * Each role other than NONE matches exactly one family. NONE matches no family, and OTHER is
     * matched by no role.
     */
    public boolean prefers(BlockFamily family) {
        return switch (this) {
            case SHOVEL -> family == BlockFamily.SHOVEL_MINEABLE;
            case AXE -> family == BlockFamily.AXE_MINEABLE;
            case SWORD -> family == BlockFamily.SWORD_EFFICIENT;
            case PICKAXE -> family == BlockFamily.PICKAXE_MINEABLE;
            case NONE -> false;
        };
    }

    public enum BlockFamily {
        SHOVEL_MINEABLE,
        AXE_MINEABLE,
        SWORD_EFFICIENT,
        PICKAXE_MINEABLE,
        OTHER
    }
}
