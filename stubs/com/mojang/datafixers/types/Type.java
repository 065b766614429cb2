// Stand-in for Mojang DataFixerUpper's Type: a data-fixer schema type (block entity types are built without one).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
