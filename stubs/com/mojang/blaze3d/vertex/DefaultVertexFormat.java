// Stand-in for Mojang's DefaultVertexFormat: the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    public static final VertexFormat POSITION_COLOR = new VertexFormat();
    public static final VertexFormat NEW_ENTITY = new VertexFormat();
}
