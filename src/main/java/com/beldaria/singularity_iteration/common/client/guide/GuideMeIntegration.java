/*
 * Builds and registers the mod's GuideME guide, with its guide item's display name, a tooltip
 * line, and one custom tag compiler. The ReactorSimulator tag turns its chambers and preset
 * attributes into a ReactorSimulatorWidget embedded in the page.
 */
package com.beldaria.singularity_iteration.common.client.guide;

import com.beldaria.singularity_iteration.common.guide.GuideBook;

import guideme.Guide;
import guideme.GuideItemSettings;
import guideme.compiler.PageCompiler;
import guideme.compiler.TagCompiler;
import guideme.document.block.LytBlockContainer;
import guideme.document.interaction.LytWidget;
import guideme.libs.mdast.mdx.model.MdxJsxFlowElement;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Registers the mod's GuideME guide and its custom tags.
 */
@OnlyIn(Dist.CLIENT)
public final class GuideMeIntegration {
    private GuideMeIntegration() {
    }

    public static void register() {
        Guide.builder(GuideBook.GUIDE_ID)
                .itemSettings(new GuideItemSettings(
                        Optional.of(Component.translatable("item.mio_icif.guide")),
                        List.of(Component.literal("Singularity Iteration")
                                .withStyle(ChatFormatting.DARK_AQUA)),
                        Optional.empty()))
                .extension(TagCompiler.EXTENSION_POINT, new ReactorSimulatorTag())
                .build();
    }

    /**
     * {@code <ReactorSimulator chambers="6" preset="..."/>} — an in-guide
     * reactor tester. chambers (clamped to 0..6) adds columns to the base
     * three; preset is an optional starting layout.
     */
    static final class ReactorSimulatorTag implements TagCompiler {
        @Override
        public Set<String> getTagNames() {
            // The tag name matched in guide page markup.
            return Set.of("ReactorSimulator");
        }

        @Override
        public void compileBlockContext(PageCompiler compiler,
                                        LytBlockContainer parent,
                                        MdxJsxFlowElement el) {
            int chambers;
            try {
                // A missing chambers attribute defaults to "6"; surrounding whitespace is trimmed
                // before parsing.
                chambers = Integer.parseInt(el.getAttributeString("chambers", "6").trim());
            } catch (NumberFormatException e) {
                // A non-numeric value shows an error in the page and no widget.
                parent.appendError(compiler, "chambers must be a number 0..6", el);
                return;
            }
            String preset = el.getAttributeString("preset", "");
            // Chambers are clamped to 0..6 and then offset by three base columns. For example,
            // "10" gives 9 columns and "-2" gives 3.
            parent.append(new LytWidget(new ReactorSimulatorWidget(3 + Math.max(0, Math.min(6, chambers)), preset)));
        }
    }
}
