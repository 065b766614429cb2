// Stand-in for Minecraft's Display: the display entities (text, block and item displays); only the class is kept.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) { super(type, level); }
}
