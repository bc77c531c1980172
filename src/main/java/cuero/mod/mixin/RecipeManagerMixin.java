package cuero.mod.mixin;

import cuero.mod.CarneACuero;
import cuero.mod.curing.CuringRecipes;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hands the recipe map prepared by each data pack load (start-up and every /reload) to
 * CuringRecipes, after re-reading the config file, so config changes apply without a restart.
 */
@Mixin(RecipeManager.class)
public class RecipeManagerMixin {

    @ModifyVariable(method = "apply", at = @At("HEAD"), argsOnly = true)
    RecipeMap injectCuringRecipes(RecipeMap recipes) {
        return CuringRecipes.inject(recipes, CarneACuero.reloadConfig());
    }
}
