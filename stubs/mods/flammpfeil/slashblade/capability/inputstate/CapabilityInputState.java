// Stand-in for SlashBlade's CapabilityInputState: the attachment holding an entity's input state.
package mods.flammpfeil.slashblade.capability.inputstate;

import java.util.EnumSet;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.util.InputCommand;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class CapabilityInputState {
    private CapabilityInputState() {}

    private static final AttachmentType<IInputState> TYPE = AttachmentType.<IInputState>builder(() -> {
        EnumSet<InputCommand> commands = EnumSet.noneOf(InputCommand.class);
        return () -> commands;
    }).build();

    public static final Supplier<AttachmentType<IInputState>> INPUT_STATE = () -> TYPE;
}
