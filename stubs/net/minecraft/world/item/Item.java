// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

/** An item, known here by its registry id. */
public record Item(Identifier id) {
    @Override
    public String toString() {
        return id.toString();
    }
}
