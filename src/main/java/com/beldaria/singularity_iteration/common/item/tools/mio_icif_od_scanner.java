/*
 * Handheld ore scanner: on server-side use it checks and draws energy from the stack, counts ore
 * blocks in a box around the player, and hands the counts to the client. Control runs from use to
 * performScan, which tests each block with isOre and tallies hits under a key from getOreName,
 * then to openScannerGUI, which sends the map to the player. Name-based ore detection is cached
 * per block in one static map shared by every scanner. Durability damage is disabled, and the item
 * reports itself damaged whenever its stored energy is below maximum.
 */
package com.beldaria.singularity_iteration.common.item.tools;

import com.beldaria.singularity_iteration.common.menu.tool.mio_icif_od_scanner_menu;
import com.beldaria.singularity_iteration.common.network.ODScannerResultPacket;
import com.beldaria.singularity_iteration.common.tuning.SiTuningValues;
import com.beldaria.singularity_iteration.core.api.item.IScannerItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

public class mio_icif_od_scanner extends mio_icif_tool_elc implements IScannerItem {
    
    // 能量设置
    public static final int OD_SCANNER_MAX_ENERGY = 100000;  // 10万
    /**
     * Passed to the superclass as the per-use figure; use() itself charges the configured
     * SiTuningValues amount instead.
     */
    public static final int OD_SCANNER_ENERGY_PER_USE = 48;  // 每次使用消耗48
    
    // 扫描范围设置
    public static final int SCAN_RADIUS = 6;  // 水平方向扫描半径为6
    
    /**
     * The second constructor passes capacity minus initialEnergy as the second superclass
     * argument, so an initialEnergy of 30000 gives 70000 there.
     */
    public mio_icif_od_scanner(Properties properties) {
        // 物品名称设置为"od_scanner"，并且能量容量为10万
        super(properties, OD_SCANNER_MAX_ENERGY, OD_SCANNER_MAX_ENERGY, "od_scanner", OD_SCANNER_MAX_ENERGY, OD_SCANNER_ENERGY_PER_USE, 1);
    }
    
    // 支持指定初始能量值的构造函数
    public mio_icif_od_scanner(Properties properties, int initialEnergy) {
        // 物品名称设置为"od_scanner"，并且能量容量为10万
        super(properties, OD_SCANNER_MAX_ENERGY, OD_SCANNER_MAX_ENERGY - initialEnergy, "od_scanner", OD_SCANNER_MAX_ENERGY, OD_SCANNER_ENERGY_PER_USE, 1);
    }
    
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // Only the server with a ServerPlayer scans; the client skips scanning and just reports
        // success through sidedSuccess below.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // 检查能量是否足够
            long cost = SiTuningValues.OD_ENERGY_PER_USE.get();
            // The energy check runs even for creative players, so an empty scanner fails in
            // creative mode too; only the deduction below is skipped.
            if (!hasEnoughEnergy(stack, cost)) {
                return InteractionResultHolder.fail(stack);
            }
            
            // 消耗能量
            if (!player.isCreative()) {
                boolean consumed = consumeEnergy(stack, cost);
                // A false result from consumeEnergy stops the call before scanning, so no results
                // are produced or sent.
                if (!consumed) {
                    return InteractionResultHolder.fail(stack);
                }
            }
            
            // 执行扫描
            Map<String, Integer> scanResults = performScan(level, player);
            
            // 打开扫描GUI，并传递扫描结果
            openScannerGUI(serverPlayer, scanResults);
            
            // 更新ItemStack
            player.setItemInHand(hand, stack);
            return InteractionResultHolder.success(stack);
        }
        
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
    
    private Map<String, Integer> performScan(Level level, Player player) {
        Map<String, Integer> oreCounts = new HashMap<>();
        BlockPos playerPos = player.blockPosition();
        
        // 从配置获取扫描半径和Y轴范围
        int radius = SiTuningValues.OD_SCAN_RADIUS.get();
        // Both ranges are read from config on every call, so a config change applies on the next
        // use.
        int yRadius = SiTuningValues.OD_Y_RADIUS.get();
        
        // 计算Y轴扫描范围
        int minY = Math.max(level.getMinBuildHeight(), playerPos.getY() - yRadius);
        // Y is clamped to the world's build range, whose top valid block is maxBuildHeight-1; e.g.
        // yRadius 10 at y 64 scans 54..74, 21 layers, and a player at -60 in a world starting at
        // -64 is clamped to -64.
        int maxY = Math.min(level.getMaxBuildHeight() - 1, playerPos.getY() + yRadius);
        
        // One mutable position is reused for every lookup, avoiding a new BlockPos per block.
        BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();
        
        // 扫描以玩家为中心的立方体区域
        for (int x = -radius; x <= radius; x++) {
            // Each horizontal axis spans 2*radius+1 blocks: radius 6 gives 13×13 columns, and with
            // 21 layers that is 3549 lookups per use.
            for (int z = -radius; z <= radius; z++) {
                for (int y = minY; y <= maxY; y++) {
                    scanPos.set(playerPos.getX() + x, y, playerPos.getZ() + z);
                    BlockState state = level.getBlockState(scanPos);
                    Block block = state.getBlock();
                    
                    // 检查是否是一个矿石
                    if (isOre(state)) {
                        String oreName = getOreName(block);
                        // Counts are keyed by display key, not by block, so any blocks mapping to
                        // the same key, such as iron ore and deepslate iron ore, add into one
                        // entry.
                        oreCounts.merge(oreName, 1, Integer::sum);
                    }
                }
            }
        }
        
        // When nothing is in range the map is empty, and it is still sent to the menu.
        return oreCounts;
    }
    
    /**
     * Tests run in order: vanilla ore tags, then the common ores tag, then a name test; the first
     * match returns true.
     */
    private boolean isOre(BlockState state) {
        // 使用标签检查是否是原版矿石
        if (state.is(BlockTags.COAL_ORES) ||
            state.is(BlockTags.IRON_ORES) ||
            state.is(BlockTags.COPPER_ORES) ||
            state.is(BlockTags.GOLD_ORES) ||
            state.is(BlockTags.REDSTONE_ORES) ||
            state.is(BlockTags.LAPIS_ORES) ||
            state.is(BlockTags.DIAMOND_ORES) ||
            state.is(BlockTags.EMERALD_ORES)) {
            return true;
        }
        
        // 使用通用矿石标签
        if (state.is(Tags.Blocks.ORES)) {
            return true;
        }
        
        // 检查常见模组矿物的方块名称（使用缓存优化）
        Block block = state.getBlock();
        // Fallback: any block whose registry path contains "ore" counts, remembered per Block in
        // the static concurrent map; only this name test is cached, while the tag checks run on
        // every call.
        return ORE_BY_NAME.computeIfAbsent(block, k -> 
            BuiltInRegistries.BLOCK.getKey(k).getPath().contains("ore"));
    }
    
    // 按注册名判断方块是否为矿石的结果缓存
    private static final Map<Block, Boolean> ORE_BY_NAME = new ConcurrentHashMap<>();
    
    /**
     * Picks a translation key by substring tests on the full "namespace:path" id, and the first
     * match wins, so order matters: "platinum_ore" contains "tin", which is why the tin test
     * excludes platinum and lets it reach the platinum branch. Blocks matching nothing use their
     * own description id.
     */
    private String getOreName(Block block) {
        // 获取方块的注册名称
        String blockName = BuiltInRegistries.BLOCK.getKey(block).toString();
        
        // 返回本地化键，用于在GUI中显示
        if (blockName.contains("coal")) return "tooltip.mio_icif.ore.coal";
        else if (blockName.contains("iron")) return "tooltip.mio_icif.ore.iron";
        else if (blockName.contains("copper")) return "tooltip.mio_icif.ore.copper";
        else if (blockName.contains("gold")) return "tooltip.mio_icif.ore.gold";
        else if (blockName.contains("redstone")) return "tooltip.mio_icif.ore.redstone";
        else if (blockName.contains("lapis")) return "tooltip.mio_icif.ore.lapis";
        else if (blockName.contains("diamond")) return "tooltip.mio_icif.ore.diamond";
        else if (blockName.contains("emerald")) return "tooltip.mio_icif.ore.emerald";
        // 常见模组矿物
        else if (blockName.contains("tin") && !blockName.contains("platinum")) return "tooltip.mio_icif.ore.tin";
        else if (blockName.contains("lead")) return "tooltip.mio_icif.ore.lead";
        else if (blockName.contains("silver")) return "tooltip.mio_icif.ore.silver";
        else if (blockName.contains("uranium")) return "tooltip.mio_icif.ore.uranium";
        else if (blockName.contains("aluminum") || blockName.contains("bauxite")) return "tooltip.mio_icif.ore.aluminum";
        else if (blockName.contains("nickel")) return "tooltip.mio_icif.ore.nickel";
        else if (blockName.contains("platinum")) return "tooltip.mio_icif.ore.platinum";
        else if (blockName.contains("zinc")) return "tooltip.mio_icif.ore.zinc";
        else if (blockName.contains("ruby")) return "tooltip.mio_icif.ore.ruby";
        else if (blockName.contains("sapphire")) return "tooltip.mio_icif.ore.sapphire";
        else if (blockName.contains("quartz")) return "tooltip.mio_icif.ore.quartz";
        else return block.getDescriptionId();
    }
    
    /**
     * Opens the menu first, writing the results as extra open data, then also sends them in an
     * ODScannerResultPacket, so the client gets the same map twice.
     */
    private void openScannerGUI(ServerPlayer player, Map<String, Integer> scanResults) {
        mio_icif_od_scanner_menu.Provider provider = new mio_icif_od_scanner_menu.Provider(scanResults);
        player.openMenu(provider, provider::writeExtraData);
        
        // 发送扫描结果到客户端
        PacketDistributor.sendToPlayer(player, 
                new ODScannerResultPacket(scanResults));
    }
    
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<Item> onBroken) {
        // Returning 0 means the stack never loses durability; wear is tracked only as energy.
        return 0;
    }
    
    @Override
    public boolean isDamaged(ItemStack stack) {
        // Damage is judged by energy rather than durability, so any charge below maximum counts as
        // damaged.
        return getEnergy(stack) < getMaxEnergy();
    }
    
    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BLOCK;
    }
}
