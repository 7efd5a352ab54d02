// Stand-in for Minecraft 1.20.1 client code (net.minecraft.client.gui.Font): type only; nothing is drawn.
package net.minecraft.client.gui;

public class Font {
}
