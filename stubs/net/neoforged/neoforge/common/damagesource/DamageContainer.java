// Stand-in for NeoForge's DamageContainer: the parts of a hit's damage reduction that listeners may scale.
package net.neoforged.neoforge.common.damagesource;

public class DamageContainer {
    public enum Reduction { INVULNERABILITY, MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION }
}
