// Stand-in for Mojang's VertexFormat: the layout of a vertex and how vertices form primitives.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, TRIANGLES, QUADS }
}
