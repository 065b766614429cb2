// Stand-in for GuideME's GuideItemSettings: the guide item's name, tooltip lines and model.
package guideme;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record GuideItemSettings(Optional<Component> displayName, List<Component> tooltipLines, Optional<ResourceLocation> itemModel) {
    public static final GuideItemSettings DEFAULT = new GuideItemSettings(Optional.empty(), List.of(), Optional.empty());
}
