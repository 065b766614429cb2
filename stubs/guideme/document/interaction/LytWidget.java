// Stand-in for GuideME's LytWidget: a Minecraft widget placed in a guide page.
package guideme.document.interaction;

import guideme.document.block.LytBlock;

import net.minecraft.client.gui.components.AbstractWidget;

public class LytWidget extends LytBlock {
    private final AbstractWidget widget;

    public LytWidget(AbstractWidget widget) { this.widget = widget; }

    public AbstractWidget getWidget() { return widget; }
}
