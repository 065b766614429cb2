// Stand-in for Minecraft's Connection: the link a packet came in on (the stand-in's sides share one JVM, so it carries nothing).
package net.minecraft.network;

public class Connection {
}
