// Stand-in for SlashBlade's IInputState: the input commands a wielder holds down.
package mods.flammpfeil.slashblade.capability.inputstate;

import java.util.EnumSet;

import mods.flammpfeil.slashblade.util.InputCommand;

public interface IInputState {
    EnumSet<InputCommand> getCommands();
}
