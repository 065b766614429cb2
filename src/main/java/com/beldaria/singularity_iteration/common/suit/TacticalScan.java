/*
 * Answers a holomap scan on the server by walking the loaded chunks around the player and turning
 * each structure start it finds into a Site with piece boxes and loot containers. Starts come both
 * from those chunks and from their structure references. Each distinct container table is then
 * resolved through loot, which walks the table's encoded JSON into per-item percentages and
 * memoises them in CACHE. The Result codec applies the same MAX_ caps on both sides: the writer
 * truncates each list and the reader rejects oversized counts. CACHE is emptied when tags reload
 * or the server stops.
 */
package com.beldaria.singularity_iteration.common.suit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holomap scan (server side): collects structure sites in loaded chunks within CHUNK_RADIUS,
 * the loot containers inside them and the flattened odds of their loot tables, and sends
 * the result to the player. All lists are capped.
 */
@EventBusSubscriber(modid="mio_icif")
public final class TacticalScan {
  private TacticalScan(){}

  /**
   * Caps shared by the scan and by Result's codec. A CHUNK_RADIUS of 8 covers a 17×17 square, so
   * at most 289 chunks are visited.
   */
  public static final int CHUNK_RADIUS=8, MAX_STRUCTURES=32, MAX_PIECES=64, MAX_CHESTS=48, MAX_TABLES=24, MAX_ITEMS=40;

  public static volatile Runnable CLIENT_HOOK;

  /**
   * Inclusive min/max corners copied from a BoundingBox; written as six varints in
   * x0,y0,z0,x1,y1,z1 order and read back in that same order.
   */
  public record Box(int x0,int y0,int z0,int x1,int y1,int z1){
    static Box of(BoundingBox b){ return new Box(b.minX(),b.minY(),b.minZ(),b.maxX(),b.maxY(),b.maxZ()); }
    void write(RegistryFriendlyByteBuf b){ b.writeVarInt(x0); b.writeVarInt(y0); b.writeVarInt(z0); b.writeVarInt(x1);
      b.writeVarInt(y1); b.writeVarInt(z1); }
    static Box read(RegistryFriendlyByteBuf b){ return new Box(b.readVarInt(),b.readVarInt(),b.readVarInt(),
        b.readVarInt(),b.readVarInt(),b.readVarInt()); }
  }

  /**
   * table holds a loot table id as a string; it is also the key into Result.tables.
   */
  public record Chest(BlockPos pos,String table){}
  public record Site(String id,Box box,List<Box> pieces,List<Chest> chests){}
  /**
   * percent is a rounded share of one pick, never below 1 (see loot).
   */
  public record LootItem(String item,int percent){}

  public record Request() implements CustomPacketPayload {
    public static final Type<Request> TYPE=new Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif","tactical_scan_request"));
    /**
     * The request carries no fields, so encoding and decoding consume no bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,Request> CODEC=StreamCodec.unit(new Request());
    @Override public Type<? extends CustomPacketPayload> type(){ return TYPE; }
  }

  public record Result(List<Site> sites,Map<String,List<LootItem>> tables) implements CustomPacketPayload {
    public static final Type<Result> TYPE=new Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif","tactical_scan_result"));
    /**
     * Every length prefix goes through this check, so a malformed packet cannot make the reader
     * allocate oversized lists. With max 32, n=33 or n=-1 throws DecoderException.
     */
    private static int count(RegistryFriendlyByteBuf b,int max){ int n=b.readVarInt(); if(n<0||n>max) throw new DecoderException("tactical scan: count "+n+" > "+max); return n; }
    public static final StreamCodec<RegistryFriendlyByteBuf,Result> CODEC=StreamCodec.of(Result::write,Result::read);
    @Override public Type<? extends CustomPacketPayload> type(){ return TYPE; }
    /**
     * Must mirror write field for field. The order is the site count, then per site its id (at
     * most 256 chars), box, piece count and boxes, and chest count with pos/table pairs. Then come
     * the table count and, per table, its id, item count and item/percent pairs.
     */
    private static Result read(RegistryFriendlyByteBuf b){
      int ns=count(b,MAX_STRUCTURES); List<Site> sites=new ArrayList<>(ns);
      for(int i=0;i<ns;i++){
        String id=b.readUtf(256); Box box=Box.read(b);
        int np=count(b,MAX_PIECES); List<Box> pieces=new ArrayList<>(np);
        for(int j=0;j<np;j++) pieces.add(Box.read(b));
        int nc=count(b,MAX_CHESTS); List<Chest> chests=new ArrayList<>(nc);
        for(int j=0;j<nc;j++) chests.add(new Chest(b.readBlockPos(),b.readUtf(256)));
        sites.add(new Site(id,box,pieces,chests));
      }
      // LinkedHashMap keeps the tables in wire order, which matches the sender's iteration order.
      int nt=count(b,MAX_TABLES); Map<String,List<LootItem>> tables=new LinkedHashMap<>();
      for(int i=0;i<nt;i++){
        String t=b.readUtf(256); int ni=count(b,MAX_ITEMS); List<LootItem> items=new ArrayList<>(ni);
        for(int j=0;j<ni;j++) items.add(new LootItem(b.readUtf(256),b.readVarInt()));
        tables.put(t,items);
      }
      return new Result(sites,tables);
    }
    /**
     * Truncates with Math.min instead of failing, so a Result holding longer lists still encodes.
     * Tables beyond MAX_TABLES are dropped in map iteration order.
     */
    private static void write(RegistryFriendlyByteBuf b, Result r){
      int ns=Math.min(MAX_STRUCTURES,r.sites.size()); b.writeVarInt(ns);
      for(int i=0;i<ns;i++){ Site s=r.sites.get(i); b.writeUtf(s.id(),256); s.box().write(b);
        int np=Math.min(MAX_PIECES,s.pieces().size()); b.writeVarInt(np);
        for(int j=0;j<np;j++) s.pieces().get(j).write(b);
        int nc=Math.min(MAX_CHESTS,s.chests().size()); b.writeVarInt(nc);
        for(int j=0;j<nc;j++){ b.writeBlockPos(s.chests().get(j).pos()); b.writeUtf(s.chests().get(j).table(),256); }
      }
      List<Map.Entry<String,List<LootItem>>> tab=new ArrayList<>(r.tables.entrySet());
      int nt=Math.min(MAX_TABLES,tab.size()); b.writeVarInt(nt);
      for(int i=0;i<nt;i++){ b.writeUtf(tab.get(i).getKey(),256); List<LootItem> items=tab.get(i).getValue();
        int ni=Math.min(MAX_ITEMS,items.size()); b.writeVarInt(ni);
        for(int j=0;j<ni;j++){ b.writeUtf(items.get(j).item(),256); b.writeVarInt(items.get(j).percent()); }
      }
    }
  }

  /**
   * Returns silently, sending nothing, when the holomap module is not active for the player.
   */
  static void answer(ServerPlayer player){
    if(!SuitModules.isActive(player,SuitModuleType.HOLOMAP)) return;
    ServerLevel level=player.serverLevel(); ChunkPos center=player.chunkPosition();
    Registry<Structure> registry=level.registryAccess().registryOrThrow(Registries.STRUCTURE);
    // Starts stored on loaded chunks within the radius, plus starts reached through the
    // structure references of those chunks (without forcing chunk loads).
    Map<String,Site> sites=new LinkedHashMap<>(); Set<String> seen=new HashSet<>();
    // Both loop conditions stop the scan as soon as MAX_STRUCTURES sites are collected.
    for(int dx=-CHUNK_RADIUS;dx<=CHUNK_RADIUS&&sites.size()<MAX_STRUCTURES;dx++)
    for(int dz=-CHUNK_RADIUS;dz<=CHUNK_RADIUS&&sites.size()<MAX_STRUCTURES;dz++){
      // getChunkNow yields only chunks that are already loaded, so unloaded chunks in the radius
      // are skipped rather than loaded.
      LevelChunk chunk=level.getChunkSource().getChunkNow(center.x+dx,center.z+dz); if(chunk==null) continue;
      // Copied into a mutable list so that starts reached through references can be appended
      // beside the chunk's own.
      List<StructureStart> starts=new ArrayList<>(chunk.getAllStarts().values());
      for(Map.Entry<Structure,LongSet> ref:chunk.getAllReferences().entrySet())
        for(long packed:ref.getValue()){
          ChunkPos at=new ChunkPos(packed);
          // The key pairs the structure's registry id with the packed start-chunk position.
          // Because seen spans every chunk of the scan, a start referenced from many chunks is
          // looked up only once.
          String key=String.valueOf(registry.getKey(ref.getKey()))+"@"+packed;
          if(!seen.add(key)) continue; // reference already followed
          ChunkAccess startChunk=level.getChunk(at.x,at.z,ChunkStatus.STRUCTURE_STARTS,false); // non-forcing
          if(startChunk==null) continue; // not loaded
          StructureStart start=startChunk.getStartForStructure(ref.getKey());
          if(start!=null) starts.add(start);
        }
      for(StructureStart start:starts) {
        // The size check is repeated here because a single chunk can contribute several starts.
        // isValid drops starts that have no pieces.
        if(start==null||!start.isValid()||sites.size()>=MAX_STRUCTURES) continue;
        var registryKey=registry.getKey(start.getStructure());
        // A start stored in a visited chunk can also be reached through a neighbour's reference;
        // this key lets containsKey record it only once.
        String k=registryKey +"@"+start.getChunkPos().toLong();
        if(sites.containsKey(k)) continue;
        BoundingBox box=start.getBoundingBox();
        List<Box> pieces=new ArrayList<>();
        for(StructurePiece piece:start.getPieces()){
          if(pieces.size()>=MAX_PIECES) break;
          pieces.add(Box.of(piece.getBoundingBox()));
        }
        // An unregistered structure gets the id "?". Its containers are searched inside the
        // overall start box, not per piece.
        sites.put(k,new Site(registryKey==null?"?":registryKey.toString(),Box.of(box),pieces,chests(level,box)));
      }
    }
    Map<String,List<LootItem>> tables=new LinkedHashMap<>();
    // Each table id is resolved once through computeIfAbsent. After MAX_TABLES distinct ids,
    // chests with new tables get no odds entry.
    for(Site s:sites.values()) for(Chest c:s.chests()) if(tables.size()<MAX_TABLES) tables.computeIfAbsent(c.table(),t->loot(level,t));
    // Sends only when the player has a connection whose client registered the Result channel.
    // Runtime failures while sending are swallowed, so answer never throws from here.
    try{ if(player.connection!=null && player.connection.hasChannel(Result.TYPE))
      PacketDistributor.sendToPlayer(player,new Result(new ArrayList<>(sites.values()),tables)); }
    catch(RuntimeException ignored){}
  }

  /**
   * The >>4 shifts turn block coordinates into chunk coordinates with floor rounding: -1>>4 is -1
   * and 17>>4 is 1. Only loaded chunks are searched. The result stops at MAX_CHESTS.
   */
  private static List<Chest> chests(ServerLevel level,BoundingBox box){
    List<Chest> out=new ArrayList<>(); int cx0=box.minX()>>4,cx1=box.maxX()>>4,cz0=box.minZ()>>4,cz1=box.maxZ()>>4;
    for(int cx=cx0;cx<=cx1;cx++) for(int cz=cz0;cz<=cz1;cz++){
      LevelChunk chunk=level.getChunkSource().getChunkNow(cx,cz); if(chunk==null) continue;
      for(BlockEntity be:chunk.getBlockEntities().values()){
        if(out.size()>=MAX_CHESTS) return out;
        // Keeps only randomizable containers that still hold a loot table id. isInside rejects
        // block entities in an overlapped chunk that lie outside the box.
        if(be instanceof net.minecraft.world.RandomizableContainer rc && rc.getLootTable()!=null && box.isInside(be.getBlockPos()))
          out.add(new Chest(be.getBlockPos(),rc.getLootTable().location().toString()));
      }
    }
    return out;
  }

  // Flattened per-item odds per loot table id (pools, nested tables, alternatives/group/sequence);
  // other entry types contribute nothing. Cleared on tag reload and server stop.
  private static final Map<String,List<LootItem>> CACHE=new HashMap<>();
  public static volatile Result LAST;

  /**
   * Each resolution starts at scale 1.0, depth 0 and with a fresh visited set, then keeps the
   * MAX_ITEMS highest shares. Each share becomes round(share×100) with a floor of 1: 0.375 gives
   * 38 and 0.004 gives 1.
   */
  static List<LootItem> loot(ServerLevel level,String table){ return CACHE.computeIfAbsent(table,t->{
    Map<String,Double> share=new LinkedHashMap<>(); collectTable(level,ResourceLocation.tryParse(t),1.0,share,new HashSet<>(),0);
    List<LootItem> out=new ArrayList<>();
    share.entrySet().stream().sorted((a,b)->Double.compare(b.getValue(),a.getValue())).limit(MAX_ITEMS).forEach(e->out.add(new LootItem(e.getKey(),(int)Math.max(1,Math.round(e.getValue()*100)))));
    return out; }); }

  /**
   * Stops on an unparseable id, on depth above 4, or on a table already visited in this
   * resolution, so cyclic or repeated nested tables add nothing. Unknown ids resolve to
   * LootTable.EMPTY and are skipped. Otherwise the table is encoded to JSON with registry-aware
   * ops and walked as JSON.
   */
  private static void collectTable(ServerLevel level,ResourceLocation id,double scale,Map<String,Double> share,Set<ResourceLocation> visited,int depth){
    if(id==null||depth>4||!visited.add(id)) return;
    LootTable table=level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,id));
    if(table==LootTable.EMPTY) return;
    RegistryOps<JsonElement> ops=RegistryOps.create(JsonOps.INSTANCE,level.registryAccess());
    JsonElement json=LootTable.DIRECT_CODEC.encodeStart(ops,table).result().orElse(null);
    if(json==null||!json.isJsonObject()) return;
    collectPools(level,json.getAsJsonObject(),scale,share,visited,depth);
  }

  /**
   * Only entry weights are read. An entry's chance is scale×weight/total for its pool: with
   * weights 3 and 1 at scale 1, the entries get 0.75 and 0.25.
   */
  private static void collectPools(ServerLevel level,JsonObject table,double scale,Map<String,Double> share,Set<ResourceLocation> visited,int depth){
    if(!table.has("pools")) return;
    for(JsonElement poolEl:table.getAsJsonArray("pools")){
      if(!poolEl.isJsonObject()||!poolEl.getAsJsonObject().has("entries")) continue;
      JsonArray entries=poolEl.getAsJsonObject().getAsJsonArray("entries");
      double total=0; for(JsonElement e:entries) total+=weight(e);
      // A pool whose weights sum to zero contributes nothing, which also avoids dividing by zero.
      if(total<=0) continue;
      for(JsonElement e:entries) collectEntry(level,e,scale*weight(e)/total,share,visited,depth);
    }
  }

  /**
   * A missing weight counts as 1 and a negative weight is clamped to 0.
   */
  private static double weight(JsonElement e){ return e.isJsonObject()&&e.getAsJsonObject().has("weight") ? Math.max(0,e.getAsJsonObject().get("weight").getAsDouble()) : 1; }

  /**
   * The "minecraft:" prefix is stripped so that namespaced and bare type names match. An item
   * reached through several paths keeps its highest chance, not the sum. A tag gives full chance
   * to its first 8 members only. A loot_table entry recurses one level deeper, either by id or
   * into inline pools. Composite entries pass their full chance to every child at the same depth.
   */
  private static void collectEntry(ServerLevel level,JsonElement el,double chance,Map<String,Double> share,Set<ResourceLocation> visited,int depth){
    if(!el.isJsonObject()) return;
    JsonObject e=el.getAsJsonObject();
    String type=e.has("type")?e.get("type").getAsString():"";
    switch(type.replace("minecraft:","")){
      case "item" -> { if(e.has("name")) share.merge(e.get("name").getAsString(),chance,Math::max); }
      case "tag" -> { if(!e.has("name")) return;
        TagKey<Item> tag=TagKey.create(Registries.ITEM,ResourceLocation.parse(e.get("name").getAsString()));
        int n=0;
        for(Holder<Item> holder:BuiltInRegistries.ITEM.getTagOrEmpty(tag)){ if(n++>=8) break;
          share.merge(BuiltInRegistries.ITEM.getKey(holder.value()).toString(),chance,Math::max); } }
      case "loot_table" -> { JsonElement value=e.get("value"); if(value==null) return;
        if(value.isJsonPrimitive()) collectTable(level,ResourceLocation.tryParse(value.getAsString()),chance,share,visited,depth+1);
        else if(value.isJsonObject()) collectPools(level,value.getAsJsonObject(),chance,share,visited,depth+1); }
      case "alternatives","group","sequence" -> { if(!e.has("children")) return;
        for(JsonElement c:e.getAsJsonArray("children")) collectEntry(level,c,chance,share,visited,depth); }
      default -> {}
    }
  }

  // Loot data may change on reload: drop the cached odds.
  @SubscribeEvent static void onTags(net.neoforged.neoforge.event.TagsUpdatedEvent event){ CACHE.clear(); }
  /**
   * Cleared on stop so a later server start resolves odds against its own loot data.
   */
  @SubscribeEvent static void onStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event){ CACHE.clear(); }
}
