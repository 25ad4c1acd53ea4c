package com.cymerel.threatdirector.power;

/** Immutable, already-collected player facts shared by independent power evaluators. */
public record PlayerPowerSnapshot(
        double armor, double armorToughness, double baseAttackDamage, double attackSpeed,
        double projectileDamage, double projectileChargeSeconds, double effectiveRange,
        int projectileCount, boolean infiniteProjectiles, boolean projectileLoaded,
        int genericProtectionEpf, double expectedEnchantmentDamage, boolean shieldUsable,
        boolean totemUsable, double maxHealth, double portableHealing, double regenerationSeconds,
        double absorptionReserve, double foodAvailability, double movementSpeed, double reach,
        double utilityPotential) {}
