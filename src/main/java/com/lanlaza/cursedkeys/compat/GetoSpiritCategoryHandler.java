/*
 * Sorts the spirits a player keeps in the storage dimension into four buckets, and makes the
 * storage selector cycle within a bucket and across buckets. The native slot data is numbered keys
 * in the player's persistent NBT: a level (Y), a "_name" and a "_num". Next to these, per-slot
 * cache keys record the bucket plus the name and Y it was computed for. Classification finds the
 * living entity near x=0, z=0 at the slot's Y and tags that entity with its bucket, so later
 * reclassification keeps the first result. Selector input, shift presses, summons and returns
 * refresh the caches through ensureBuckets or resolveBucket before picking a slot, and clone
 * events carry the cache keys to the new player.
 */
package com.lanlaza.cursedkeys.compat;

import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "jjck", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GetoSpiritCategoryHandler {
	/**
	 * Value compared with the player's active technique; the selector, shift, summon and refresh
	 * paths do nothing for any other technique.
	 */
	private static final int GETO_TECHNIQUE = 18;
	/**
	 * Storage selector value; handleStorageSelector also accepts the neighbours 11 and 13 as
	 * step-back and step-forward inputs.
	 */
	private static final int STORAGE_SELECTOR = 12;
	/**
	 * Upper bound for every slot scan. Each scan also stops at the first slot whose level reads 0,
	 * so populated slots are expected to run contiguously from 1.
	 */
	private static final int MAX_STORAGE_SLOTS = 10000;
	/**
	 * Slot N's level is stored under this prefix plus N, with "_name" and "_num" suffixes for its
	 * name and count.
	 */
	private static final String SLOT_PREFIX = "data_cursed_spirit_manipulation";
	private static final String CURRENT_BUCKET_KEY = "jjck_geto_current_bucket";
	private static final String SELECTED_SLOT_KEY = "jjck_geto_selected_slot";
	private static final String BUCKET_KEY_PREFIX = "jjck_geto_bucket_";
	private static final String BUCKET_NAME_KEY_PREFIX = "jjck_geto_bucket_name_";
	private static final String BUCKET_Y_KEY_PREFIX = "jjck_geto_bucket_y_";
	private static final String ENTITY_ID_KEY_PREFIX = "jjck_geto_entity_id_";
	private static final String ENGLISH_NAME_KEY_PREFIX = "jjck_geto_entity_name_en_";
	/**
	 * Bucket tag kept on the spirit entity itself, so a bucket decided at capture survives being
	 * reclassified from storage.
	 */
	private static final String CAPTURED_BUCKET_KEY = "jjck_geto_captured_bucket";
	/**
	 * Written to stored entities by classifyStoredEntity and onStoredEntityTick;
	 * clearStaleRaidIdentity acts only on entities that carry it.
	 */
	private static final String STORAGE_Y_KEY = "jjck_geto_storage_y";
	private static final String STORAGE_NAME_KEY = "jjck_geto_storage_name";
	/**
	 * Raid keys removed from stored spirits by clearStaleRaidIdentity.
	 */
	private static final String JJSH_RAIDER_KEY = "jjsh_raider";
	private static final String JJSH_RAID_ID_KEY = "jjsh_raid_id";
	private static final String JJSH_RAID_FRIEND_NUM_KEY = "jjsh_raid_friend_num";
	private static final String JJSH_RAID_TARGET_KEY = "jjsh_raid_target";
	private static final String JJSH_RAID_TARGET_COUNTER_KEY = "jjsh_raid_cnt_target";
	private static final String JJSH_RAID_BORDER_COUNTER_KEY = "jjsh_raid_cnt_outofborder";
	private static final String CLASSIFICATION_VERSION_KEY = "jjck_geto_bucket_version";
	/**
	 * Raising this makes ensureBuckets reclassify every slot once for each player whose stamped
	 * version is lower.
	 */
	private static final int CLASSIFICATION_VERSION = 6;
	/**
	 * Put between a spirit's name and its rounded count in selector labels.
	 */
	private static final String JJC_STORED_COUNT_SEPARATOR = " \u00d7";
	private static final ResourceKey<Level> STORAGE_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
			new ResourceLocation("jujutsucraft", "cursed_spirit_manipulation_dimension"));
	/**
	 * Players whose sneak was already down on the previous tick, so that holding shift switches
	 * bucket once per press rather than on every tick.
	 */
	private static final Set<UUID> SHIFT_HELD = new HashSet<>();

	/**
	 * English fallback names keyed by full entity id, for non-Korean clients. In putBucket an
	 * entry here takes precedence over the entity type's own description.
	 */
	private static final Map<String, String> JJC_ENGLISH_ENTITY_NAMES = Map.ofEntries(
			Map.entry("jujutsucraft:cursed_spirit_grade_22", "Kou GUY"),
			Map.entry("jujutsucraft:cursed_spirit_grade_210", "Cursed Spirit Grade Semi 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_12", "Cursed Spirit Grade 1 (Blindness)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_215", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_16", "Cursed Spirit Grade 1 (Smile)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_21", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_25", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_24", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_26", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_11", "Cursed Spirit Grade Semi 1 (Mammoth)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_17", "Cursed Spirit Grade 1 (Land Leech)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_28", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_19", "Cursed Spirit Grade 1 (Kuchisake-Onna)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_27", "Cursed Spirit Grade Semi 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_217", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_18", "Cursed Spirit Grade 1 (Forest)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_14", "Cursed Spirit Grade 1 (Teketeke)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_23", "Cursed Spirit Grade 2 (Worm)"),
			Map.entry("jujutsucraft:mahito", "Mahito"),
			Map.entry("jujutsucraft:jogo", "Jogo"),
			Map.entry("jujutsucraft:hanami", "Hanami"),
			Map.entry("jujutsucraft:cursed_spirit_grade_014", "Special Grade Cursed Spirit: Loss"),
			Map.entry("jujutsucraft:cursed_spirit_grade_013", "Tsuchigumo"),
			Map.entry("jujutsucraft:zenin_naoya_cursed_spirit", "Naoya Zenin"),
			Map.entry("jujutsucraft:dagon", "Dagon"),
			Map.entry("jujutsucraft:cursed_spirit_grade_216", "Cursed Spirit Grade Semi 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_15", "Cursed Spirit Grade 1 (Neck Necklace)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_213", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_29", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_012", "Smallpox Deity"),
			Map.entry("jujutsucraft:cursed_spirit_grade_218", "Cursed Spirit Grade 2"),
			Map.entry("jujutsucraft:cursed_spirit_grade_39", "Cursed Spirit Grade 3"),
			Map.entry("jujutsucraft:cursed_spirit_grade_011", "Gashadokuro"),
			Map.entry("jujutsucraft:cursed_spirit_grade_112", "Cursed Spirit Grade 1 (Ore)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_01", "Special Grade Cursed Spirit: Insect"),
			Map.entry("jujutsucraft:cursed_spirit_grade_31", "Cursed Spirit Grade 3"),
			Map.entry("jujutsucraft:cursed_spirit_grade_32", "Cursed Spirit Grade 3"),
			Map.entry("jujutsucraft:cursed_spirit_grade_33", "Cursed Spirit Grade 3"),
			Map.entry("jujutsucraft:cursed_spirit_grade_34", "Cursed Spirit Grade 3"),
			Map.entry("jujutsucraft:cursed_spirit_grade_35", "Cursed Spirit Grade 3"),
			Map.entry("jujutsucraft:cursed_spirit_grade_36", "Cursed Spirit Grade 3 (Centipede)"),
			Map.entry("jujutsucraft:cursed_spirit_grade_38", "Cursed Spirit Grade 3"),
			Map.entry("jujutsucraft:cursed_spirit_grade_214", "Cursed Spirit Grade 2")
	);

	private GetoSpiritCategoryHandler() {
	}

	/**
	 * Runs when a server player consumes a ball. The slot is found by exact match of the ball's
	 * name_data and y_data, and that slot's bucket is cached. With no tag, no matching slot, or no
	 * entity found, the cache is left untouched.
	 */
	public static void classifyConsumedBall(Entity consumer, ItemStack ball) {
		if (!(consumer instanceof ServerPlayer source) || source.m_9236_().m_5776_()) return;
		CompoundTag ballTag = ball.m_41783_();
		if (ballTag == null) return;

		String storedName = ballTag.m_128461_("name_data");
		double storedLevel = ballTag.m_128459_("y_data");
		int slot = findSlot(source, storedName, storedLevel);
		if (slot <= 0) return;

		Bucket bucket = classifyStoredEntity(source, storedName, storedLevel);
		if (bucket != null) putBucket(source, slot, bucket);
	}

	/**
	 * Tags a target with its bucket when it is captured. An existing valid tag is kept, so the
	 * first classification wins.
	 */
	public static void markCapturedTarget(LivingEntity target) {
		if (target == null || target.m_9236_().m_5776_()) return;
		CompoundTag data = target.getPersistentData();
		if (readBucket(data.m_128461_(CAPTURED_BUCKET_KEY)) != null) return;
		data.m_128359_(CAPTURED_BUCKET_KEY, classify(target).name());
	}

	/**
	 * After the native return, revalidates each populated slot. resolveBucket reclassifies any
	 * slot whose cached name or Y no longer matches.
	 */
	public static void refreshAfterNativeReturn(ServerPlayer player) {
		if (player == null || currentTechnique(player) != GETO_TECHNIQUE) return;
		ensureBuckets(player);

		CompoundTag data = player.getPersistentData();
		for (int slot = 1; slot <= MAX_STORAGE_SLOTS; slot++) {
			if (data.m_128459_(slotKey(slot)) == 0.0) break;
			resolveBucket(player, slot);
		}
	}

	/**
	 * Makes sure a live, bucketed slot is selected before the native summon. The fallback order
	 * is: the remembered slot, then after a refresh the slot matching the native name, then the
	 * first slot of the first populated bucket starting at the current one. Whatever is found is
	 * remembered.
	 */
	public static void prepareNativeSummon(ServerPlayer player) {
		if (currentTechnique(player) != GETO_TECHNIQUE || selectedSelector(player) != STORAGE_SELECTOR)
			return;

		CompoundTag data = player.getPersistentData();
		int slot = data.m_128451_(SELECTED_SLOT_KEY);
		Bucket selectedBucket = slot > 0 && data.m_128459_(slotKey(slot)) != 0.0
				? resolveBucket(player, slot) : null;
		if (selectedBucket == null) {
			ensureBuckets(player);
			slot = findSelectedSlot(player);
			selectedBucket = slot > 0 ? resolveBucket(player, slot) : null;
			if (selectedBucket == null) {
				slot = 0;
				BucketSelection first = findFirstPopulatedBucket(player, getCurrentBucket(player));
				if (first != null) {
					slot = first.slot();
					selectedBucket = first.bucket();
				}
			}
			if (slot > 0 && selectedBucket != null) {
				data.m_128359_(CURRENT_BUCKET_KEY, selectedBucket.name());
				data.m_128405_(SELECTED_SLOT_KEY, slot);
			}
		}
		// Sets the native selected name to the raw stored name plus count, not the localized label
		// applyStorageSelection shows, and clears leftover raid keys on the entity about to be
		// summoned.
		if (slot > 0 && data.m_128459_(slotKey(slot)) != 0.0) {
			LivingEntity stored = findStoredEntity(player, data.m_128461_(slotKey(slot) + "_name"),
					data.m_128459_(slotKey(slot)));
			clearStaleRaidIdentity(stored);
			JujutsucraftModVariables.PlayerVariables variables = variables(player);
			variables.PlayerSelectCurseTechniqueName = storedDisplayName(data, slot);
			variables.syncPlayerVariables(player);
		}
	}

	/**
	 * Returns true when the input was handled here, in which case the native selector step should
	 * not run. Input is ignored while the cycler is probing, for other techniques, and for
	 * selectors outside 11 to 13.
	 */
	public static boolean handleStorageSelector(ServerPlayer player, double curseTechnique,
												double selectedTechnique) {
		if (CyclerCustomizationService.isProbing()) return false;
		if (Math.round(curseTechnique) != GETO_TECHNIQUE) return false;

		int selector = (int) Math.round(selectedTechnique);
		if (selector < 11 || selector > 13) return false;

		ensureBuckets(player);
		int previousSelector = selectedSelector(player);
		int currentSlot = findSelectedSlot(player);
		// 11 steps back, 13 steps forward, and 12 reselects the current slot, or the first slot
		// when the current one is not in the bucket.
		int direction = selector == 11 ? -1 : selector == 13 ? 1 : 0;
		// Arriving from another selector always starts at the first slot of the current bucket.
		if (previousSelector != STORAGE_SELECTOR) currentSlot = 0;

		Bucket currentBucket = getCurrentBucket(player);
		int slotToSelect = findBucketSlot(player, currentBucket, currentSlot, direction);
		Bucket selectedBucket = currentBucket;
		// If the current bucket is empty, the search moves on from the next bucket and wraps round
		// to the current one. For example, with COMMON current and empty, GRADE_1_2 empty and
		// SPECIAL holding slot 5, slot 5 is chosen and SPECIAL is saved. If every bucket is empty,
		// the slot stays 0 and the "bucket empty" label is shown.
		if (slotToSelect <= 0) {
			BucketSelection bucketSelection = findFirstPopulatedBucket(player, currentBucket.next());
			if (bucketSelection != null) {
				selectedBucket = bucketSelection.bucket();
				slotToSelect = bucketSelection.slot();
				player.getPersistentData().m_128359_(CURRENT_BUCKET_KEY, selectedBucket.name());
			}
		}

		applyStorageSelection(player, slotToSelect, selectedBucket);
		if (selectedBucket != currentBucket) {
			player.m_5661_(Component.m_237110_("message.jjck.geto_bucket_changed",
					Component.m_237115_(selectedBucket.translationKey())), true);
		}
		return true;
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Handles the end phase on the server only; releasing sneak re-arms the edge detection.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
		UUID playerId = player.m_20148_();
		if (!player.m_6144_()) {
			SHIFT_HELD.remove(playerId);
			return;
		}
		// add returns false while the UUID is already present, so only the first tick of a press
		// goes further.
		if (!SHIFT_HELD.add(playerId)) return;
		if (currentTechnique(player) != GETO_TECHNIQUE || selectedSelector(player) != STORAGE_SELECTOR) return;

		ensureBuckets(player);
		Bucket nextBucket = getCurrentBucket(player);
		int slotToSelect = 0;
		// Tries up to four buckets after the current one. The fourth step lands back on the
		// current bucket, so when it is the only populated one, its first slot is reselected.
		for (int tries = 0; tries < Bucket.values().length; tries++) {
			nextBucket = nextBucket.next();
			slotToSelect = findBucketSlot(player, nextBucket, 0, 0);
			if (slotToSelect > 0) break;
		}
		if (slotToSelect <= 0) return;
		// Re-reads the bucket from the slot cache; findBucketSlot already resolved it, so this
		// normally matches nextBucket.
		Bucket selectedBucket = resolveBucket(player, slotToSelect);
		if (selectedBucket == null) return;

		player.getPersistentData().m_128359_(CURRENT_BUCKET_KEY, selectedBucket.name());
		applyStorageSelection(player, slotToSelect, selectedBucket);
		player.m_5661_(Component.m_237110_("message.jjck.geto_bucket_changed",
				Component.m_237115_(selectedBucket.translationKey())), true);
	}

	@SubscribeEvent
	public static void onStoredEntityTick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		if (entity.m_9236_().m_5776_()) return;
		CompoundTag data = entity.getPersistentData();
		UUID ownerId = parseUuid(data.m_128461_("OWNER_UUID"));
		// Acts only on worker entities that have a parsable owner UUID and a nonzero
		// friend_num_worker.
		if (ownerId == null || data.m_128459_("friend_num_worker") == 0.0) return;

		// Spirits that have been in storage drop any leftover raid state.
		if (data.m_128441_(STORAGE_Y_KEY)) clearStaleRaidIdentity(entity);
		// The snapping below applies only inside the storage dimension, to Mobs with AI disabled
		// that are invulnerable.
		if (!entity.m_9236_().m_46472_().equals(STORAGE_DIMENSION)) return;
		if (!(entity instanceof Mob mob) || !mob.m_21525_() || !entity.m_20147_()) return;

		MinecraftServer server = entity.m_20194_();
		ServerPlayer owner = server == null ? null : server.m_6846_().m_11259_(ownerId);
		if (owner == null) return;
		// The worker's friend_num_worker must equal the owner's current friend_num exactly;
		// otherwise the entity is left alone.
		if (Double.compare(owner.getPersistentData().m_128459_("friend_num"),
				data.m_128459_("friend_num_worker")) != 0) return;

		String name = entity.m_7755_().getString();
		// Lookup is by name only, so if two slots share a name, the first one's level is used.
		int slot = findSlot(owner, name);
		if (slot <= 0) return;
		double storageLevel = owner.getPersistentData().m_128459_(slotKey(slot));
		if (Double.compare(storageLevel, data.m_128459_(STORAGE_Y_KEY)) != 0
				|| !name.equals(data.m_128461_(STORAGE_NAME_KEY))) {
			data.m_128347_(STORAGE_Y_KEY, storageLevel);
			data.m_128359_(STORAGE_NAME_KEY, name);
		}
		// Pulls the entity back to (0, level, 0) and stops it once it drifts more than 0.45 on any
		// axis. This keeps it inside the ±0.5 box that classifyStoredEntity and findStoredEntity
		// scan.
		if (Math.abs(entity.m_20185_()) > 0.45 || Math.abs(entity.m_20189_()) > 0.45
				|| Math.abs(entity.m_20186_() - storageLevel) > 0.45) {
			entity.m_6021_(0.0, storageLevel, 0.0);
			entity.m_20256_(Vec3.f_82478_);
		}
	}

	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		// Copies the current bucket, the version stamp, every per-slot cache key (as tag copies)
		// and the remembered slot from the old player data to the new.
		if (event.getEntity().m_9236_().m_5776_()) return;
		CompoundTag oldData = event.getOriginal().getPersistentData();
		CompoundTag newData = event.getEntity().getPersistentData();
		if (oldData.m_128441_(CURRENT_BUCKET_KEY)) {
			newData.m_128359_(CURRENT_BUCKET_KEY, oldData.m_128461_(CURRENT_BUCKET_KEY));
		}
		if (oldData.m_128441_(CLASSIFICATION_VERSION_KEY)) {
			newData.m_128405_(CLASSIFICATION_VERSION_KEY, oldData.m_128451_(CLASSIFICATION_VERSION_KEY));
		}
		for (String key : oldData.m_128431_()) {
			if (!key.startsWith(BUCKET_KEY_PREFIX) && !key.startsWith(BUCKET_NAME_KEY_PREFIX)
					&& !key.startsWith(BUCKET_Y_KEY_PREFIX)
					&& !key.startsWith(ENTITY_ID_KEY_PREFIX)
					&& !key.startsWith(ENGLISH_NAME_KEY_PREFIX)) continue;
			Tag value = oldData.m_128423_(key);
			if (value != null) newData.m_128365_(key, value.m_6426_());
		}
		if (oldData.m_128441_(SELECTED_SLOT_KEY)) {
			newData.m_128405_(SELECTED_SLOT_KEY, oldData.m_128451_(SELECTED_SLOT_KEY));
		}
	}

	/**
	 * Classifies each slot that has no cached bucket, or every slot when the stamped version is
	 * older. A missing version reads as 0, which forces a refresh. The scan ends at the first
	 * empty slot and stamps the version there. A slot whose entity is not found has its cache
	 * cleared.
	 */
	private static void ensureBuckets(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		boolean forceRefresh = data.m_128451_(CLASSIFICATION_VERSION_KEY) < CLASSIFICATION_VERSION;
		for (int slot = 1; slot <= MAX_STORAGE_SLOTS; slot++) {
			double storedLevel = data.m_128459_(slotKey(slot));
			if (storedLevel == 0.0) {
				data.m_128405_(CLASSIFICATION_VERSION_KEY, CLASSIFICATION_VERSION);
				return;
			}

			String bucketKey = bucketKey(slot);
			if (!forceRefresh && data.m_128441_(bucketKey)) continue;

			Bucket bucket = classifyStoredEntity(player, data.m_128461_(slotKey(slot) + "_name"), storedLevel);
			if (bucket != null) {
				putBucket(player, slot, bucket);
			} else {
				clearBucket(player, slot);
			}
		}
		data.m_128405_(CLASSIFICATION_VERSION_KEY, CLASSIFICATION_VERSION);
	}

	/**
	 * Scans a 1×1×1 box centred on (0, level, 0) in the storage dimension for alive living
	 * entities whose name matches. On the first match, its existing tag is used, or classify is
	 * called if there is none. The bucket, level and name are then written back onto it. Returns
	 * null when the dimension is not loaded or nothing matches.
	 */
	private static Bucket classifyStoredEntity(ServerPlayer player, String name, double level) {
		ServerLevel storage = player.f_8924_.m_129880_(STORAGE_DIMENSION);
		if (storage == null) return null;

		AABB scanBox = new AABB(-0.5, level - 0.5, -0.5, 0.5, level + 0.5, 0.5);
		for (LivingEntity entity : storage.m_6443_(LivingEntity.class, scanBox,
				LivingEntity::m_6084_)) {
			if (!name.equals(entity.m_7755_().getString())) continue;
			Bucket bucket = readBucket(entity.getPersistentData().m_128461_(CAPTURED_BUCKET_KEY));
			if (bucket == null) bucket = classify(entity);
			entity.getPersistentData().m_128359_(CAPTURED_BUCKET_KEY, bucket.name());
			entity.getPersistentData().m_128347_(STORAGE_Y_KEY, level);
			entity.getPersistentData().m_128359_(STORAGE_NAME_KEY, name);
			return bucket;
		}
		return null;
	}

	/**
	 * Entities without the sorcerer or curse-user flag get their spirit-id bucket, or COMMON if
	 * the id is unknown. Flagged entities are HUMAN, unless they are owned workers with a known
	 * spirit id. For example, a flagged "jujutsucraft:jogo" without an owner is HUMAN, but SPECIAL
	 * once it has an OWNER_UUID and a nonzero friend_num_worker.
	 */
	private static Bucket classify(LivingEntity entity) {
		CompoundTag entityData = entity.getPersistentData();
		ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		Bucket spiritBucket = classifySpiritId(entityId);
		boolean humanHolder = entityData.m_128471_("JujutsuSorcerer")
				|| entityData.m_128471_("CurseUser");
		if (!humanHolder) return spiritBucket != null ? spiritBucket : Bucket.COMMON;

		// With copied owner data, a known spirit id keeps its spirit bucket; otherwise it counts as HUMAN.
		boolean capturedHuman = entityData.m_128459_("friend_num_worker") != 0.0
				&& !entityData.m_128461_("OWNER_UUID").isEmpty();
		if (capturedHuman && spiritBucket != null) return spiritBucket;
		return Bucket.HUMAN;
	}

	/**
	 * For "cursed_spirit_grade_" paths, the character after the prefix decides: "grade_014" gives
	 * SPECIAL, "grade_215" gives GRADE_1_2, "grade_39" gives COMMON. Any other id in the two
	 * listed namespaces is SPECIAL, for example "jujutsucraft:mahito". Ids from other namespaces
	 * return null.
	 */
	private static Bucket classifySpiritId(ResourceLocation entityId) {
		if (entityId == null) return null;
		String path = entityId.m_135815_();
		String prefix = "cursed_spirit_grade_";
		if (path.startsWith(prefix) && path.length() > prefix.length()) {
			return switch (path.charAt(prefix.length())) {
				case '0' -> Bucket.SPECIAL;
				case '1', '2' -> Bucket.GRADE_1_2;
				default -> Bucket.COMMON;
			};
		}
		if (entityId.m_135827_().equals("jujutsucraft") || entityId.m_135827_().equals("jujutsucrafts")) {
			return Bucket.SPECIAL;
		}
		return null;
	}

	/**
	 * Needs both an exactly equal level and an equal name. Returns 0 when no populated slot
	 * matches.
	 */
	private static int findSlot(ServerPlayer player, String name, double level) {
		CompoundTag data = player.getPersistentData();
		for (int slot = 1; slot <= MAX_STORAGE_SLOTS; slot++) {
			double storedLevel = data.m_128459_(slotKey(slot));
			if (storedLevel == 0.0) return 0;
			if (Double.compare(storedLevel, level) == 0
					&& name.equals(data.m_128461_(slotKey(slot) + "_name"))) {
				return slot;
			}
		}
		return 0;
	}

	private static int findSlot(ServerPlayer player, String name) {
		CompoundTag data = player.getPersistentData();
		for (int slot = 1; slot <= MAX_STORAGE_SLOTS; slot++) {
			String key = slotKey(slot);
			if (data.m_128459_(key) == 0.0) return 0;
			if (name.equals(data.m_128461_(key + "_name"))) return slot;
		}
		return 0;
	}

	/**
	 * Unparsable text yields null, which callers treat as "no owner".
	 */
	private static UUID parseUuid(String id) {
		try {
			return UUID.fromString(id);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Prefers the remembered slot while it is still populated. Otherwise it picks the longest
	 * stored name that prefixes the native selected name, which carries an appended count. For
	 * example, with "Jogo ×3" selected and slots named "Jo" and "Jogo", it picks the "Jogo" slot.
	 * This scan stops at the first empty name rather than at a zero level.
	 */
	private static int findSelectedSlot(ServerPlayer player) {
		int remembered = player.getPersistentData().m_128451_(SELECTED_SLOT_KEY);
		if (remembered > 0 && player.getPersistentData().m_128459_(slotKey(remembered)) != 0.0) {
			return remembered;
		}

		String selectedName = variables(player).PlayerSelectCurseTechniqueName;
		CompoundTag data = player.getPersistentData();
		int bestLength = -1;
		int bestSlot = 0;
		for (int slot = 1; slot <= MAX_STORAGE_SLOTS; slot++) {
			String storedName = data.m_128461_(slotKey(slot) + "_name");
			if (storedName.isEmpty()) break;
			if (selectedName.startsWith(storedName) && storedName.length() > bestLength) {
				bestLength = storedName.length();
				bestSlot = slot;
			}
		}
		return bestSlot;
	}

	/**
	 * Collects the bucket's slots in slot order, resolving each one and so possibly reclassifying
	 * it. Returns the first slot when no current slot is given or the current slot is not in the
	 * list. Otherwise it steps by direction with wraparound: for slots [2, 5, 9], current 2 and
	 * direction -1, floorMod(-1, 3) = 2 gives 9.
	 */
	private static int findBucketSlot(ServerPlayer player, Bucket bucket, int currentSlot, int direction) {
		List<Integer> slots = new ArrayList<>();
		CompoundTag data = player.getPersistentData();
		for (int slot = 1; slot <= MAX_STORAGE_SLOTS; slot++) {
			if (data.m_128459_(slotKey(slot)) == 0.0) break;
			if (resolveBucket(player, slot) == bucket) slots.add(slot);
		}
		if (slots.isEmpty()) return 0;
		if (currentSlot == 0) return slots.get(0);

		int currentIndex = slots.indexOf(currentSlot);
		if (currentIndex < 0) return slots.get(0);
		return slots.get(Math.floorMod(currentIndex + direction, slots.size()));
	}

	/**
	 * Checks the starting bucket and then each following one, four buckets in all; returns null
	 * when all are empty.
	 */
	private static BucketSelection findFirstPopulatedBucket(ServerPlayer player, Bucket startingBucket) {
		Bucket bucket = startingBucket;
		for (int tries = 0; tries < Bucket.values().length; tries++) {
			int slot = findBucketSlot(player, bucket, 0, 0);
			if (slot > 0) return new BucketSelection(bucket, slot);
			bucket = bucket.next();
		}
		return null;
	}

	/**
	 * The label defaults to the "bucket empty" message. With a slot, it uses the localized stored
	 * name and remembers the slot; without one, the remembered slot is removed. Either way the
	 * native decide procedure then runs with the storage selector and that label.
	 */
	private static void applyStorageSelection(ServerPlayer player, int slot, Bucket bucket) {
		String summonName = Component.m_237110_("message.jjck.geto_bucket_empty",
				Component.m_237115_(bucket.translationKey())).getString();
		if (slot > 0) {
			CompoundTag data = player.getPersistentData();
			summonName = localizedStoredDisplayName(player, data, slot);
			data.m_128405_(SELECTED_SLOT_KEY, slot);
		} else {
			player.getPersistentData().m_128473_(SELECTED_SLOT_KEY);
		}
		TechniqueDecideProcedure.execute(player, true, false, 0.0, currentTechnique(player),
				STORAGE_SELECTOR, summonName);
	}

	/**
	 * For example, name "Jogo" with a stored count of 2.6 gives "Jogo ×3".
	 */
	private static String storedDisplayName(CompoundTag data, int slot) {
		return data.m_128461_(slotKey(slot) + "_name") + JJC_STORED_COUNT_SEPARATOR
				+ Math.round(data.m_128459_(slotKey(slot) + "_num"));
	}


	/**
	 * Korean clients see the stored name. Other clients see the cached English name, or failing
	 * that the table entry for the cached id, or failing that the prettified id.
	 */
	private static String localizedStoredDisplayName(ServerPlayer player, CompoundTag data, int slot) {
		String spiritName = data.m_128461_(slotKey(slot) + "_name");
		if (!"ko_kr".equalsIgnoreCase(player.getLanguage())) {
			String localizedName = data.m_128461_(englishNameKey(slot));
			if (!localizedName.isEmpty()) {
				spiritName = localizedName;
			} else {
				String entityId = data.m_128461_(entityIdKey(slot));
				spiritName = JJC_ENGLISH_ENTITY_NAMES.getOrDefault(entityId, prettifyEntityId(entityId));
			}
		}
		return spiritName + JJC_STORED_COUNT_SEPARATOR
				+ Math.round(data.m_128459_(slotKey(slot) + "_num"));
	}

	/**
	 * Drops the namespace and title-cases each underscore-separated word, skipping empty ones:
	 * "jujutsucraft:zenin_naoya_cursed_spirit" becomes "Zenin Naoya Cursed Spirit". Falls back to
	 * a generic label when no words remain.
	 */
	private static String prettifyEntityId(String entityId) {
		int separator = entityId.indexOf(':');
		String path = separator >= 0 ? entityId.substring(separator + 1) : entityId;
		if (path.isEmpty()) return "Stored Cursed Spirit";
		StringBuilder name = new StringBuilder();
		for (String word : path.split("_")) {
			if (word.isEmpty()) continue;
			if (!name.isEmpty()) name.append(' ');
			name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return name.isEmpty() ? "Stored Cursed Spirit" : name.toString();
	}

	/**
	 * Reads the second technique slot when the SecondTechnique flag is set.
	 */
	private static int currentTechnique(ServerPlayer player) {
		JujutsucraftModVariables.PlayerVariables variables = variables(player);
		return (int) Math.round(variables.SecondTechnique
				? variables.PlayerCurseTechnique2 : variables.PlayerCurseTechnique);
	}

	private static int selectedSelector(ServerPlayer player) {
		return (int) Math.round(variables(player).PlayerSelectCurseTechnique);
	}

	/**
	 * Without the capability, a fresh default object is returned; it is not attached to the
	 * player.
	 */
	private static JujutsucraftModVariables.PlayerVariables variables(ServerPlayer player) {
		return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new JujutsucraftModVariables.PlayerVariables());
	}

	/**
	 * A missing or unknown stored name falls back to COMMON.
	 */
	private static Bucket getCurrentBucket(ServerPlayer player) {
		try {
			return Bucket.valueOf(player.getPersistentData().m_128461_(CURRENT_BUCKET_KEY));
		} catch (IllegalArgumentException ignored) {
			return Bucket.COMMON;
		}
	}

	/**
	 * Returns null for an empty slot. A cached bucket is trusted only while the name and Y
	 * recorded with it still match the slot. For example, if slot 3 was cached for "Jogo" at Y 120
	 * but now holds "Hanami" at 130, the slot is rescanned and its cache rewritten or cleared.
	 */
	private static Bucket resolveBucket(ServerPlayer player, int slot) {
		CompoundTag data = player.getPersistentData();
		String slotKey = slotKey(slot);
		double level = data.m_128459_(slotKey);
		String name = data.m_128461_(slotKey + "_name");
		if (level == 0.0 || name.isEmpty()) return null;

		Bucket cached = readBucket(data.m_128461_(bucketKey(slot)));
		boolean cacheMatchesSlot = name.equals(data.m_128461_(bucketNameKey(slot)))
				&& Double.compare(level, data.m_128459_(bucketYKey(slot))) == 0;
		if (cached != null && cacheMatchesSlot) return cached;

		Bucket resolved = classifyStoredEntity(player, name, level);
		if (resolved != null) {
			putBucket(player, slot, resolved);
			return resolved;
		}
		clearBucket(player, slot);
		return null;
	}

	private static Bucket readBucket(String bucketName) {
		try {
			return Bucket.valueOf(bucketName);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Saves the bucket with a snapshot of the slot's name and Y for resolveBucket's validity
	 * check. If the entity is found, its id and an English name are also saved. A table entry
	 * wins; otherwise the type's description is used, but when that text equals the raw
	 * translation key, the prettified id is used instead.
	 */
	private static void putBucket(ServerPlayer player, int slot, Bucket bucket) {
		CompoundTag data = player.getPersistentData();
		String slotKey = slotKey(slot);
		data.m_128359_(bucketKey(slot), bucket.name());
		data.m_128359_(bucketNameKey(slot), data.m_128461_(slotKey + "_name"));
		data.m_128347_(bucketYKey(slot), data.m_128459_(slotKey));

		LivingEntity stored = findStoredEntity(player, data.m_128461_(slotKey + "_name"),
				data.m_128459_(slotKey));
		if (stored != null) {
			ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(stored.m_6095_());
			if (entityId != null) {
				String id = entityId.toString();
				data.m_128359_(entityIdKey(slot), id);
				String displayName = stored.m_6095_().m_20676_().getString();
				if (displayName.equals(stored.m_6095_().m_20675_())) {
					displayName = JJC_ENGLISH_ENTITY_NAMES.getOrDefault(id, prettifyEntityId(id));
				}
				data.m_128359_(englishNameKey(slot),
						JJC_ENGLISH_ENTITY_NAMES.getOrDefault(id, displayName));
			}
		}
	}

	/**
	 * Removes all five per-slot cache keys so that no stale id or English name outlives the
	 * bucket.
	 */
	private static void clearBucket(ServerPlayer player, int slot) {
		CompoundTag data = player.getPersistentData();
		data.m_128473_(bucketKey(slot));
		data.m_128473_(bucketNameKey(slot));
		data.m_128473_(bucketYKey(slot));
		data.m_128473_(entityIdKey(slot));
		data.m_128473_(englishNameKey(slot));
	}

	/**
	 * Same box scan as classifyStoredEntity, but read-only; returns null for a zero level or empty
	 * name.
	 */
	private static LivingEntity findStoredEntity(ServerPlayer player, String name, double level) {
		ServerLevel storage = player.f_8924_.m_129880_(STORAGE_DIMENSION);
		if (storage == null || level == 0.0 || name.isEmpty()) return null;

		AABB scanBox = new AABB(-0.5, level - 0.5, -0.5, 0.5, level + 0.5, 0.5);
		for (LivingEntity entity : storage.m_6443_(LivingEntity.class, scanBox,
				LivingEntity::m_6084_)) {
			if (name.equals(entity.m_7755_().getString())) return entity;
		}
		return null;
	}

	/**
	 * Acts only on stored, owned workers. It removes the six raid keys so that a spirit brought
	 * out of storage does not resume earlier raid behaviour.
	 */
	private static void clearStaleRaidIdentity(LivingEntity entity) {
		if (entity == null) return;
		CompoundTag data = entity.getPersistentData();
		if (!data.m_128441_(STORAGE_Y_KEY) || parseUuid(data.m_128461_("OWNER_UUID")) == null
				|| data.m_128459_("friend_num_worker") == 0.0) return;

		data.m_128473_(JJSH_RAIDER_KEY);
		data.m_128473_(JJSH_RAID_ID_KEY);
		data.m_128473_(JJSH_RAID_FRIEND_NUM_KEY);
		data.m_128473_(JJSH_RAID_TARGET_KEY);
		data.m_128473_(JJSH_RAID_TARGET_COUNTER_KEY);
		data.m_128473_(JJSH_RAID_BORDER_COUNTER_KEY);
	}

	/**
	 * Key builders; each appends the slot number straight onto its prefix.
	 */
	private static String slotKey(int slot) {
		return SLOT_PREFIX + slot;
	}

	private static String bucketKey(int slot) {
		return BUCKET_KEY_PREFIX + slot;
	}

	private static String bucketNameKey(int slot) {
		return BUCKET_NAME_KEY_PREFIX + slot;
	}

	private static String bucketYKey(int slot) {
		return BUCKET_Y_KEY_PREFIX + slot;
	}

	private static String entityIdKey(int slot) {
		return ENTITY_ID_KEY_PREFIX + slot;
	}

	private static String englishNameKey(int slot) {
		return ENGLISH_NAME_KEY_PREFIX + slot;
	}

	/**
	 * Declaration order sets the cycling order: COMMON, GRADE_1_2, SPECIAL, HUMAN, then back to
	 * COMMON.
	 */
	private enum Bucket {
		COMMON("message.jjck.geto_bucket.common"),
		GRADE_1_2("message.jjck.geto_bucket.grade_1_2"),
		SPECIAL("message.jjck.geto_bucket.special"),
		HUMAN("message.jjck.geto_bucket.human");

		private final String translationKey;

		Bucket(String translationKey) {
			this.translationKey = translationKey;
		}

		/**
		 * Wraps from the last constant to the first.
		 */
		private Bucket next() {
			return values()[(ordinal() + 1) % values().length];
		}

		private String translationKey() {
			return translationKey;
		}
	}

	/**
	 * Pairs a bucket with the slot chosen inside it.
	 */
	private record BucketSelection(Bucket bucket, int slot) {
	}
}
