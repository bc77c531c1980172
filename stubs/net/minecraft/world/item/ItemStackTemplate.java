// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item;

/** A recipe's result: {@code count} of {@code item}. */
public record ItemStackTemplate(Item item, int count) {
}
