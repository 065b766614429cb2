// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps the text and items it is given (with their positions) so a screen can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One piece of drawn text at its on-screen position. */
    public record Text(String text, int x, int y, int color) {}

    private final Font font;
    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();

    public GuiGraphics(Font font) { this.font = font; }

    public PoseStack pose() { return pose; }
    public List<Text> texts() { return List.copyOf(texts); }
    public List<ItemStack> items() { return List.copyOf(items); }

    /** Everything drawn as text, one piece a line. */
    public String allText() {
        StringBuilder sb = new StringBuilder();
        for (Text t : texts) sb.append(t.text()).append('\n');
        return sb.toString();
    }

    public int guiWidth() { return 427; }
    public int guiHeight() { return 240; }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x + (int) pose.x(), y + (int) pose.y(), color));
        return x + font.width(text);
    }
    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }
    public int drawString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    public void fill(int x1, int y1, int x2, int y2, int color) {}
    private final net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource = new net.minecraft.client.renderer.MultiBufferSource.BufferSource();
    public net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    /** Draws what was batched so far (nothing is drawn here). */
    public void flush() {}
    public void fillGradient(int x1, int y1, int x2, int y2, int from, int to) {}
    public void hLine(int x1, int x2, int y, int color) {}
    public void vLine(int x, int y1, int y2, int color) {}
    public void renderOutline(int x, int y, int w, int h, int color) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}

    public void blit(net.minecraft.resources.ResourceLocation atlas, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {}
    public void blit(net.minecraft.resources.ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}

    public void renderItem(ItemStack stack, int x, int y) { if (!stack.isEmpty()) items.add(stack); }
    /** Runs the item decorators registered for the stack's item over its slot icon. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        for (var decorator : net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent.decorators(stack.getItem())) decorator.render(this, font, stack, x, y);
    }
    public void renderTooltip(Font font, Component text, int x, int y) { drawString(font, text, x, y, 0xFFFFFFFF); }
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) drawString(font, line, x, y += 10, 0xFFFFFFFF);
    }
}
