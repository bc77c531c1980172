// Stand-in for the game's enum of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item.crafting;

/** The recipe book tab a cooking recipe is shown under. */
public enum CookingBookCategory {
    MISC
}
