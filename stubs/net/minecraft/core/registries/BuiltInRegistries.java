// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The registries the game fills at bootstrap; here a short list of its items. */
public final class BuiltInRegistries {
    private static final Map<Identifier, Item> ITEMS = Stream.of(
                    "rotten_flesh", "leather", "beef", "cooked_beef", "porkchop", "cooked_porkchop",
                    "cod", "cooked_cod", "kelp", "dried_kelp", "raw_iron", "iron_ingot")
            .map(path -> new Item(Identifier.withDefaultNamespace(path)))
            .collect(Collectors.toUnmodifiableMap(Item::id, Function.identity()));

    public static final Registry<Item> ITEM = id -> Optional.ofNullable(ITEMS.get(id));

    private BuiltInRegistries() {
    }
}
