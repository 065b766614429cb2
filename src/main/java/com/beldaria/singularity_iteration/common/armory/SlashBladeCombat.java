package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Drives SlashBlade Resharped's combo through reflection, without a compile dependency on it. While
 * {@code progressCombo} runs, the wielder's {@code InputState} command set is given {@code L_CLICK}
 * plus any extra commands, and those commands are removed again afterwards.
 *
 * Only the <em>resharp</em> fork is accepted (checked by the mod's display name). When the fork or
 * the expected API is absent everything no-ops and {@link #isBlade} returns false.
 */
public final class SlashBladeCombat {
    private SlashBladeCombat() {}

    private static final String MOD_ID = "slashblade";
    /** Substring of the mod's display name that marks the supported fork. */
    private static final String FORK_MARK = "resharp";

    private static final int UNKNOWN = 0, READY = 1, OFF = -1;
    /**
     * Starts UNKNOWN and moves once to READY or OFF; volatile so the unsynchronized check in
     * ready() sees the value init() published.
     */
    private static volatile int state = UNKNOWN;

    private static Class<?> bladeItem;
    private static MethodHandle stateOf, progressCombo, doChargeAction, fullChargeTicks, setTarget, isBroken, getCommands;
    private static Supplier<AttachmentType<?>> inputState;
    private static Class<? extends Enum> commandType;

    /** The input commands the engine keys combos off. Names must match {@code InputCommand}. */
    public enum Command {
        FORWARD, BACK, LEFT, RIGHT, SNEAK, L_CLICK, R_CLICK, SPRINT, JUMP
    }

    /** True when {@code stack} is a usable (non-broken) SlashBlade. False when the combat API is
     *  unavailable. */
    public static boolean isBlade(ItemStack stack) {
        // Calls ready() before touching bladeItem, which stays null until init() succeeds.
        if (stack.isEmpty() || !ready() || !bladeItem.isInstance(stack.getItem())) return false;
        Object s = state(stack);
        if (s == null) return false;
        try { return !(boolean) isBroken.invoke(s); } catch (Throwable t) { fail(t); return false; }
    }

    /** Runs the held blade's inventory tick for the wielder, so its state advances for wielders
     *  that aren't players. */
    public static void tick(LivingEntity wielder) {
        ItemStack blade = wielder.getMainHandItem();
        if (!isBlade(blade)) return;
        // Slot 0 and selected=true stand in for the main hand, since the wielder may have no
        // inventory.
        try { blade.inventoryTick(wielder.level(), wielder, 0, true); } catch (Throwable t) { fail(t); }
    }

    /** Fires one combo step at {@code target} with {@code L_CLICK} and {@code extra} added to the
     *  input commands; returns the combo action id, or null on failure. */
    public static ResourceLocation attack(LivingEntity wielder, Entity target, Command... extra) {
        ItemStack blade = wielder.getMainHandItem();
        Object s = isBlade(blade) ? state(blade) : null;
        if (s == null) return null;
        EnumSet<?> commands = commands(wielder);
        try {
            setTarget.invoke(s, target);
            // A null set means the input state couldn't be read; the combo still fires, just
            // without the added commands.
            if (commands != null) {
                add(commands, Command.L_CLICK);
                for (Command c : extra) add(commands, c);
            }
            return (ResourceLocation) progressCombo.invoke(s, wielder);
        } catch (Throwable t) {
            fail(t);
            return null;
        } finally {
            // Runs even when progressCombo throws, so the added commands never stay in the
            // wielder's set. A command that was already present before the call is removed too.
            if (commands != null) {
                remove(commands, Command.L_CLICK);
                for (Command c : extra) remove(commands, c);
            }
        }
    }

    /** Fires the blade's charge action (Slash Arts) at {@code target}, with a charge one tick past
     *  {@code getFullChargeTicks}. Returns the action id, or null on failure. */
    public static ResourceLocation slashArts(LivingEntity wielder, Entity target) {
        ItemStack blade = wielder.getMainHandItem();
        Object s = isBlade(blade) ? state(blade) : null;
        if (s == null) return null;
        try {
            setTarget.invoke(s, target);
            int charge = (int) fullChargeTicks.invoke(s, wielder);
            // Charge is full charge plus one, and never below 2: a reported full charge of 0 or 20
            // becomes 2 or 21.
            return (ResourceLocation) doChargeAction.invoke(s, wielder, Math.max(1, charge) + 1);
        } catch (Throwable t) {
            fail(t);
            return null;
        }
    }

    private static boolean ready() {
        if (state == UNKNOWN) init();
        return state == READY;
    }

    /**
     * Synchronized with a re-check of state, so racing first callers run the lookups once. Any
     * missing mod, fork mark, class, method, field or enum constant leaves the bridge OFF for
     * good.
     */
    private static synchronized void init() {
        if (state != UNKNOWN) return;
        try {
            Optional<? extends ModContainer> mod = ModList.get().getModContainerById(MOD_ID);
            // Only the resharp fork is supported.
            if (mod.isEmpty()
                    || !mod.get().getModInfo().getDisplayName().toLowerCase(Locale.ROOT).contains(FORK_MARK)) {
                state = OFF;
                return;
            }
            ClassLoader loader = SlashBladeCombat.class.getClassLoader();
            // A public lookup sees only public members, so every resolved method must be public in
            // SlashBlade.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            bladeItem = Class.forName("mods.flammpfeil.slashblade.item.ItemSlashBlade", false, loader);
            Class<?> access = Class.forName("mods.flammpfeil.slashblade.capability.slashblade.BladeStateAccess", false, loader);
            Class<?> bladeState = Class.forName("mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState", false, loader);
            Class<?> capability = Class.forName("mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState", false, loader);
            Class<?> input = Class.forName("mods.flammpfeil.slashblade.capability.inputstate.IInputState", false, loader);
            Class<?> command = Class.forName("mods.flammpfeil.slashblade.util.InputCommand", false, loader);

            stateOf = lookup.findStatic(access, "of", MethodType.methodType(Optional.class, ItemStack.class));
            progressCombo = lookup.findVirtual(bladeState, "progressCombo", MethodType.methodType(ResourceLocation.class, LivingEntity.class));
            doChargeAction = lookup.findVirtual(bladeState, "doChargeAction", MethodType.methodType(ResourceLocation.class, LivingEntity.class, int.class));
            fullChargeTicks = lookup.findVirtual(bladeState, "getFullChargeTicks", MethodType.methodType(int.class, LivingEntity.class));
            setTarget = lookup.findVirtual(bladeState, "setTargetEntityId", MethodType.methodType(void.class, Entity.class));
            isBroken = lookup.findVirtual(bladeState, "isBroken", MethodType.methodType(boolean.class));
            getCommands = lookup.findVirtual(input, "getCommands", MethodType.methodType(EnumSet.class));

            @SuppressWarnings("unchecked")
            Supplier<AttachmentType<?>> supplier =
                    (Supplier<AttachmentType<?>>) capability.getField("INPUT_STATE").get(null);
            inputState = supplier;
            @SuppressWarnings("unchecked")
            Class<? extends Enum> enumType = (Class<? extends Enum>) command;
            commandType = enumType;
            // Command names must all exist in InputCommand; a mismatch throws here and switches
            // the bridge off instead of failing later mid-attack.
            for (Command c : Command.values()) enumConstant(c); // resolve every constant now, so a missing one fails here
            state = READY;
        } catch (Throwable t) {
            state = OFF;
            Singularity_Iteration.LOGGER.warn(
                    "SlashBlade: Resharped combat bridge is off (API mismatch): {}", t.toString());
        }
    }

    private static Object state(ItemStack stack) {
        try {
            Optional<?> s = (Optional<?>) stateOf.invoke(stack);
            return s.orElse(null);
        } catch (Throwable t) {
            fail(t);
            return null;
        }
    }

    private static EnumSet<?> commands(LivingEntity wielder) {
        try {
            Object input = wielder.getData(inputState.get());
            return (EnumSet<?>) getCommands.invoke(input);
        } catch (Throwable t) {
            fail(t);
            return null;
        }
    }

    private static Enum<?> enumConstant(Command c) { return Enum.valueOf(commandType, c.name()); }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void add(EnumSet set, Command c) { set.add(enumConstant(c)); }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void remove(EnumSet set, Command c) { set.remove(enumConstant(c)); }

    /** Package bridge: lets other callers report a failure to the same one-shot latch. */
    static void failExternal(Throwable t) { fail(t); }

    /** One-shot disable, latched on first failure; afterwards {@link #isBlade} returns false. The
     *  guard makes the log fire once. */
    private static void fail(Throwable t) {
        // Only the READY to OFF move logs, so repeated failures warn once; a failure while UNKNOWN
        // or OFF is ignored.
        if (state == READY) {
            state = OFF;
            Singularity_Iteration.LOGGER.warn(
                    "SlashBlade: Resharped combat bridge turned off after an error: {}", t.toString());
        }
    }
}
