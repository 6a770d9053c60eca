// Stand-in of the host mod's entity type registry.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity;
import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.mcreator.jujutsucraft.entity.OkkotsuYutaCullingGameEntity;
import net.mcreator.jujutsucraft.entity.OkkotsuYutaEntity;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.entity.ShikigamiEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.Toad2Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Each entry registers a supplier that builds an EntityType from an entity constructor, with the
 * same arguments 1.0 and 2.0 for every type. Toad and all the divine dog, nue, elephant, ox,
 * cursed spirit, jogo and tiger funeral entries share ShikigamiEntity, while toad_2 has its own
 * class.
 */
public class JujutsucraftModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsucraft");

    public static final RegistryObject<EntityType<RikaEntity>> RIKA = REGISTRY.register("rika", () -> new EntityType<>(RikaEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<Rika2Entity>> RIKA_2 = REGISTRY.register("rika_2", () -> new EntityType<>(Rika2Entity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<MergedBeastAgitoEntity>> MERGED_BEAST_AGITO = REGISTRY.register("merged_beast_agito", () -> new EntityType<>(MergedBeastAgitoEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity>> EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA = REGISTRY.register("eight_handled_sword_divergent_sila_divine_general_mahoraga", () -> new EntityType<>(EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> TOAD = REGISTRY.register("toad", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<Toad2Entity>> TOAD_2 = REGISTRY.register("toad_2", () -> new EntityType<>(Toad2Entity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<SukunaFushiguroEntity>> SUKUNA_FUSHIGURO = REGISTRY.register("sukuna_fushiguro", () -> new EntityType<>(SukunaFushiguroEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ProjectileSlashEntity>> PROJECTILE_SLASH = REGISTRY.register("projectile_slash", () -> new EntityType<>(ProjectileSlashEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<OkkotsuYutaEntity>> OKKOTSU_YUTA = REGISTRY.register("okkotsu_yuta", () -> new EntityType<>(OkkotsuYutaEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<OkkotsuYutaCullingGameEntity>> OKKOTSU_YUTA_CULLING_GAME = REGISTRY.register("okkotsu_yuta_culling_game", () -> new EntityType<>(OkkotsuYutaCullingGameEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> DIVINE_DOG_WHITE = REGISTRY.register("divine_dog_white", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> DIVINE_DOG_BLACK = REGISTRY.register("divine_dog_black", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> DIVINE_DOG_TOTALITY = REGISTRY.register("divine_dog_totality", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> NUE = REGISTRY.register("nue", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> MAX_ELEPHANT = REGISTRY.register("max_elephant", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> PIERCING_OX = REGISTRY.register("piercing_ox", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> CURSED_SPIRIT_GRADE_31 = REGISTRY.register("cursed_spirit_grade_31", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> CURSED_SPIRIT_GRADE_12 = REGISTRY.register("cursed_spirit_grade_12", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> JOGO = REGISTRY.register("jogo", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
    public static final RegistryObject<EntityType<ShikigamiEntity>> TIGER_FUNERAL = REGISTRY.register("tiger_funeral", () -> new EntityType<>(ShikigamiEntity::new, 1.0F, 2.0F));
}
