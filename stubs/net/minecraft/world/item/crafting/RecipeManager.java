// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item.crafting;

/** Loads recipes from data packs; here empty, it only names the target of the mod's mixin. */
public class RecipeManager {
}
