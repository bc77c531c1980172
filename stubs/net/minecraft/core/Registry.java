// Stand-in for the game's type of the same name (the game is not served): only what the mod calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Entries of one kind, looked up by id. */
public interface Registry<T> {
    Optional<T> getOptional(Identifier id);
}
