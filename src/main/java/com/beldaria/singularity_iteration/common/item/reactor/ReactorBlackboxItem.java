/*
 * Item that points to a recorded reactor incident and lets a player open that incident. The
 * incident id comes from ReactorIncidents.idOf on the stack. An id above zero makes the item glint
 * and fills the tooltip with the id, cause and time read from the stack's custom data. On the
 * server, using the item looks the incident up by id and either opens it for the player or shows a
 * red action-bar message when the lookup returns null.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

import com.beldaria.singularity_iteration.common.reactor.audit.ReactorIncidents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class ReactorBlackboxItem extends Item {

    public ReactorBlackboxItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The lookup and opening run only on the logical server, where a ServerPlayer and its
        // server exist.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            CompoundTag incident = ReactorIncidents.get(serverPlayer.getServer(), ReactorIncidents.idOf(stack));
            if (incident == null) {
                serverPlayer.displayClientMessage(Component.translatable("message.mio_icif.reactor_audit.missing").withStyle(ChatFormatting.RED), true);
            } else {
                ReactorIncidents.open(serverPlayer, incident);
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, and the stack comes
        // back unchanged either way.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public boolean isFoil(ItemStack stack) { return ReactorIncidents.idOf(stack) > 0; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        int id = ReactorIncidents.idOf(stack);
        // An id of zero or below counts as an empty blackbox, so only the empty line is shown.
        if (id <= 0) {
            tooltipComponents.add(Component.translatable("tooltip.mio_icif.reactor_blackbox.empty").withStyle(ChatFormatting.GRAY));
            return;
        }
        CompoundTag tag = custom.copyTag();
        tooltipComponents.add(Component.translatable("tooltip.mio_icif.reactor_blackbox.incident", id).withStyle(ChatFormatting.GOLD));
        if (tag.contains("IncidentCause")) {
            // The stored cause string is appended to a translation key prefix, so each cause value
            // needs its own lang entry.
            tooltipComponents.add(Component.translatable("reactor_audit.cause." + tag.getString("IncidentCause")).withStyle(ChatFormatting.RED));
        }
        if (tag.contains("IncidentTime")) {
            // IncidentTime is read as epoch milliseconds and formatted in the running JVM's
            // default time zone.
            tooltipComponents.add(Component.literal(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(tag.getLong("IncidentTime")))).withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltipComponents.add(Component.translatable("tooltip.mio_icif.reactor_blackbox.use").withStyle(ChatFormatting.GRAY));
    }
}
