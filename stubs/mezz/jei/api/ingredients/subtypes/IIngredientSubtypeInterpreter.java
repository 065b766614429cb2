// Stand-in for JEI's IIngredientSubtypeInterpreter: tells stacks of one item apart ("" means no subtype).
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {
    String apply(T ingredient, UidContext context);
}
