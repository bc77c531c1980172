// Stand-in for the game's type of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item.crafting;

/** A recipe taking input of type {@code T}. */
public interface Recipe<T> {

    /** Settings every recipe has. */
    record CommonInfo(boolean showNotification) {
    }
}
