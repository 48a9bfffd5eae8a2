/*
 * Builds decorative rims around overworld lava lakes from the lava positions recorded for one
 * lake. decorate finds each column's top lava block and grows three rings of neighbouring columns
 * around that footprint. It rewrites natural terrain in those rings as magma, tuff and stone
 * walls, re-checks the ring heights, and scatters single stone blocks further out. It then passes
 * the surface lava and shoreline positions to LakeClearanceCapture.schedule.
 * finishClearanceAndVegetation does the clearing above the lava and the plant cleanup. All
 * randomness comes from a hash of a per-lake seed and column coordinates, and maps are walked in
 * x-then-z order, so the same lake always gets the same rim.
 */
package com.bratevik.betterlavalakes.worldgen;

import com.bratevik.betterlavalakes.BetterLavaLakes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class LavaLakeDecorator {
    /**
     * Set for the whole of decorate so a nested call on the same thread returns at once; the
     * finally block resets it even when decoration throws.
     */
    private static final ThreadLocal<Boolean> PROCESSING = ThreadLocal.withInitial(() -> false);
    /**
     * Block-update flag 2 sends each change to clients without triggering neighbour updates.
     */
    private static final int UPDATE_CLIENTS = 2;
    /**
     * The eight horizontal neighbour offsets as {dx, dz}, diagonals included. addCluster takes
     * neighbours in exactly this order, so reordering it changes which scatter clusters form.
     */
    private static final int[][] HORIZONTAL = {
            {-1, -1}, {-1, 0}, {-1, 1}, {0, -1}, {0, 1}, {1, -1}, {1, 0}, {1, 1}
    };

    private LavaLakeDecorator() {}

    /**
     * Returns without work when already decorating on this thread, outside the overworld, or when
     * no lava was recorded.
     */
    public static void decorate(WorldGenLevel level, BlockPos origin, Set<BlockPos> recordedLava) {
        if (PROCESSING.get() || level.getLevel().dimension() != Level.OVERWORLD || recordedLava.isEmpty()) return;
        PROCESSING.set(true);
        try {
            // A snapshot, so later changes to the caller's set cannot change what this call sees.
            Set<BlockPos> lava = Set.copyOf(recordedLava);
            Map<Column, Integer> surface = surfaceColumns(lava);
            Set<Column> footprint = surface.keySet();
            // Each ring holds the columns touching the previous area, diagonals included, and
            // excludes every earlier ring and the footprint. A ring column keeps the lava or ring
            // y of its first source in x,z order.
            Map<Column, Integer> layer1 = expand(surface, footprint);
            Map<Column, Integer> layer2 = expand(layer1, union(footprint, layer1.keySet()));
            Map<Column, Integer> layer3Candidates = expand(layer2, union(footprint, layer1.keySet(), layer2.keySet()));
            // Depends only on the world seed and the lake's smallest packed position, so
            // regenerating the same lake repeats its pattern. The orElse branch cannot run because
            // lava is non-empty here.
            long seed = level.getSeed() ^ lava.stream().mapToLong(BlockPos::asLong).min().orElse(origin.asLong());
            // The 70% of first-ring columns with the lowest noise become magma and the rest tuff.
            // For example, 10 columns give round(7.0) = 7 magma. keepBoth keeps at least one of
            // each kind when the ring has two or more columns.
            Set<Column> magma = select(layer1.keySet(), 0.70, seed, true);
            // Only about 65% of third-ring columns get stone. A single candidate still gives
            // round(0.65) = 1. The XOR constant decorrelates this choice from the magma pick.
            Set<Column> selectedStone = select(layer3Candidates.keySet(), 0.65, seed ^ 0x6A09E667F3BCC909L, false);
            Map<Column, Integer> layer3 = subset(layer3Candidates, selectedStone);

            // Counts every wall block placed at heights 0 to 5 above its ring y, for the debug log
            // in finishClearanceAndVegetation.
            WallStats wallStats = new WallStats();
            // UNCHANGED for the third ring means stone at every height, with no height-based mix.
            placeLayer(level, layer1, column -> magma.contains(column) ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.TUFF.defaultBlockState(), WallLayer.LAYER_1, seed, wallStats);
            placeLayer(level, layer2, column -> Blocks.TUFF.defaultBlockState(), WallLayer.LAYER_2, seed, wallStats);
            placeLayer(level, layer3, column -> Blocks.STONE.defaultBlockState(), WallLayer.UNCHANGED, seed, wallStats);
            // Re-checks each ring column at its own y and resets any natural block that is not the
            // expected material.
            validateLayer(level, layer1, column -> magma.contains(column) ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.TUFF.defaultBlockState());
            validateLayer(level, layer2, column -> Blocks.TUFF.defaultBlockState());
            validateLayer(level, layer3, column -> Blocks.STONE.defaultBlockState());
            // Runs after the rings so the four orthogonal neighbours of every lava column end up
            // as magma or tuff. Diagonal-only neighbours are not re-checked here.
            validateLavaEdges(level, surface, layer1, magma);
            placeIsolatedStoneScatter(level, surface, layer1, layer2, layer3, seed);
            // The topmost lava block of each column; clearing above the lake starts from these.
            Set<BlockPos> surfaceLava = new HashSet<>();
            for (Map.Entry<Column, Integer> entry : surface.entrySet()) {
                surfaceLava.add(new BlockPos(entry.getKey().x, entry.getValue(), entry.getKey().z));
            }
            // The ring blocks at their ring heights. The third ring contributes only its selected
            // stone columns.
            Set<BlockPos> shoreline = new HashSet<>();
            addAnchors(shoreline, layer1);
            addAnchors(shoreline, layer2);
            addAnchors(shoreline, layer3);
            // Clearance above the lava and vegetation cleanup are deferred to a later pass.
            LakeClearanceCapture.schedule(level, surfaceLava, shoreline, wallStats);
        } finally {
            // Always cleared, including after an exception, so later lakes on this thread are not
            // skipped.
            PROCESSING.set(false);
        }
    }

    /**
     * Makes two passes over the five blocks above each surface lava block. The second pass retries
     * anything still clearable and counts what survives the retry as invalidAboveLava. Unsupported
     * vegetation around the lake and shore is then removed, and the totals are logged at debug
     * level.
     */
    public static void finishClearanceAndVegetation(WorldGenLevel level, Set<BlockPos> surfaceLava,
            Set<BlockPos> shoreline, WallStats wallStats) {
        int unavailable = 0;
        int cleared = 0;
        for (BlockPos lava : surfaceLava) {
            for (int offset = 1; offset <= 5; offset++) {
                BlockPos pos = lava.above(offset);
                // Positions outside a region's write zone are counted and skipped, not written.
                if (!available(level, pos)) { unavailable++; continue; }
                if (isClearableAboveLava(level.getBlockState(pos)) && level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_CLIENTS)) {
                    cleared++;
                }
            }
        }
        int repaired = 0;
        int remaining = 0;
        for (BlockPos lava : surfaceLava) {
            for (int offset = 1; offset <= 5; offset++) {
                BlockPos pos = lava.above(offset);
                if (available(level, pos) && isClearableAboveLava(level.getBlockState(pos))) {
                    if (level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_CLIENTS)) repaired++;
                    // Counts a block once its setBlock attempt has failed to leave air or another
                    // non-clearable block.
                    if (isClearableAboveLava(level.getBlockState(pos))) remaining++;
                }
            }
        }
        VegetationStats vegetation = removeUnsupportedVegetation(level, surfaceLava, shoreline);
        // Only the first clearance pass and vegetation removal add to the logged unavailable
        // total; the second pass skips unavailable blocks without counting them.
        BetterLavaLakes.LOGGER.debug("Lava lake finish: vegetationRemoved={}, doublePlantsRepaired={}, magmaByHeight={}, tuffByHeight={}, stoneByHeight={}, invalidAboveLava={}, unavailable={}",
                vegetation.removed, vegetation.doublePlants, Arrays.toString(wallStats.magma), Arrays.toString(wallStats.tuff),
                Arrays.toString(wallStats.stone), remaining, unavailable + vegetation.unavailable);
    }

    /**
     * Adds one position per ring column, at that column's stored y.
     */
    private static void addAnchors(Set<BlockPos> anchors, Map<Column, Integer> layer) {
        for (Map.Entry<Column, Integer> entry : layer.entrySet()) {
            anchors.add(new BlockPos(entry.getKey().x, entry.getValue(), entry.getKey().z));
        }
    }

    /**
     * Merges the lava and shoreline positions into columns at their highest y, then adds a
     * one-block ring whose new columns take the y of the first column that reaches them. It scans
     * y+1 to y+6 in each column, so y = 64 covers 65 to 70. Vegetation that canSurvive rejects
     * becomes air.
     */
    private static VegetationStats removeUnsupportedVegetation(WorldGenLevel level, Set<BlockPos> surfaceLava,
            Set<BlockPos> shoreline) {
        Map<Column, Integer> columns = new LinkedHashMap<>();
        // surfaceLava is a hash set, so ring neighbours shared by two columns take whichever y
        // comes first in its iteration.
        for (BlockPos pos : surfaceLava) columns.merge(new Column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        for (BlockPos pos : shoreline) columns.merge(new Column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        Map<Column, Integer> expanded = new LinkedHashMap<>(columns);
        for (Map.Entry<Column, Integer> entry : columns.entrySet()) {
            for (int[] offset : HORIZONTAL) {
                expanded.putIfAbsent(new Column(entry.getKey().x + offset[0], entry.getKey().z + offset[1]), entry.getValue());
            }
        }
        int removed = 0;
        int doublePlants = 0;
        int unavailable = 0;
        for (Map.Entry<Column, Integer> entry : expanded.entrySet()) {
            for (int y = entry.getValue() + 1; y <= entry.getValue() + 6; y++) {
                BlockPos pos = new BlockPos(entry.getKey().x, y, entry.getKey().z);
                if (!available(level, pos)) { unavailable++; continue; }
                BlockState state = level.getBlockState(pos);
                // Supported vegetation and every non-vegetation block are left in place.
                if (!isCleanupVegetation(state) || state.canSurvive(level, pos)) continue;
                if (level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_CLIENTS)) removed++;
                // A same-block partner directly above or below is also removed, without its own
                // survival check. This cleans up the other half of two-block plants.
                for (Direction vertical : new Direction[] {Direction.UP, Direction.DOWN}) {
                    BlockPos other = pos.relative(vertical);
                    if (!available(level, other)) { unavailable++; continue; }
                    BlockState otherState = level.getBlockState(other);
                    if (otherState.is(state.getBlock()) && isCleanupVegetation(otherState)
                            && level.setBlock(other, Blocks.AIR.defaultBlockState(), UPDATE_CLIENTS)) {
                        doublePlants++;
                    }
                }
            }
        }
        return new VegetationStats(removed, doublePlants, unavailable);
    }

    /**
     * True for replaceable blocks and snow layers, but never for air, logs, leaves, fluid-bearing
     * or block-entity blocks.
     */
    private static boolean isCleanupVegetation(BlockState state) {
        return !state.isAir() && !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES)
                && (state.is(BlockTags.REPLACEABLE) || state.is(Blocks.SNOW));
    }

    /**
     * Covers natural terrain, logs, leaves, snow layers, snow blocks and non-fluid replaceables.
     * Bedrock, spawners, block entities and any block holding fluid are always kept.
     */
    private static boolean isClearableAboveLava(BlockState state) {
        return !state.isAir() && !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && !state.is(Blocks.BEDROCK) && !state.is(Blocks.SPAWNER)
                && (isNatural(state) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)
                || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || (state.is(BlockTags.REPLACEABLE) && state.getFluidState().isEmpty()));
    }

    /**
     * Candidates are columns at Chebyshev distance 1 to 3 from the second or third ring that lie
     * in no ring or footprint. Each takes the y of the first edge column reaching it in x,z order.
     * Candidates with a valid surface are ranked by noise and picked in order. A rare triple
     * cluster comes first, otherwise zero to two pairs, then spaced singles, then any remaining
     * ranked columns up to the desired count.
     */
    private static void placeIsolatedStoneScatter(WorldGenLevel level, Map<Column, Integer> surface,
            Map<Column, Integer> layer1, Map<Column, Integer> layer2, Map<Column, Integer> layer3, long seed) {
        Set<Column> occupied = union(surface.keySet(), layer1.keySet(), layer2.keySet(), layer3.keySet());
        Map<Column, Integer> edge = new LinkedHashMap<>(layer2);
        edge.putAll(layer3);
        Map<Column, Integer> raw = new LinkedHashMap<>();
        for (Map.Entry<Column, Integer> entry : sorted(edge).entrySet()) {
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                int distance = Math.max(Math.abs(dx), Math.abs(dz));
                if (distance >= 1 && distance <= 3) {
                    Column candidate = new Column(entry.getKey().x + dx, entry.getKey().z + dz);
                    if (!occupied.contains(candidate)) raw.putIfAbsent(candidate, entry.getValue());
                }
            }
        }
        Map<Column, BlockPos> valid = new LinkedHashMap<>();
        for (Map.Entry<Column, Integer> entry : sorted(raw).entrySet()) {
            BlockPos scatterSurface = findScatterSurface(level, entry.getKey(), entry.getValue());
            if (scatterSurface != null) valid.put(entry.getKey(), scatterSurface);
        }

        List<Column> ranked = new ArrayList<>(valid.keySet());
        ranked.sort(Comparator.comparingDouble(column -> noise(seed ^ 0xD1B54A32D192ED03L, column)));
        int footprintSize = surface.size();
        // By footprint size, under 35 columns gives 4 to 7 stones, 35 to 74 gives 7 to 12, and 75
        // or more gives 10 to 16. Because noise lies in [0,1), desired stays inside that range.
        // For example, size 50 with noise 0.5 gives 7 + floor(0.5 * 6) = 10.
        int minimum = footprintSize < 35 ? 4 : footprintSize < 75 ? 7 : 10;
        int maximum = footprintSize < 35 ? 7 : footprintSize < 75 ? 12 : 16;
        int desired = minimum + (int) Math.floor(noise(seed ^ 0x94D049BB133111EBL, new Column(footprintSize, footprintSize * 31)) * (maximum - minimum + 1));
        // Cannot exceed the number of columns that have a usable surface.
        desired = Math.min(desired, ranked.size());

        List<List<Column>> groups = new ArrayList<>();
        Set<Column> used = new HashSet<>();
        // A triple is possible only when at least 10 stones are wanted, with about an 8% chance
        // keyed to the best-ranked column. A triple replaces all pairs.
        boolean triple = desired >= 10 && noise(seed ^ 0x369DEA0F31A53F85L, ranked.isEmpty() ? new Column(0, 0) : ranked.get(0)) < 0.08;
        int pairGroups = triple ? 0 : desired >= 14 ? 2 : desired >= 7 ? 1 : 0;
        if (triple) addCluster(ranked, valid.keySet(), used, groups, 3);
        for (int i = 0; i < pairGroups; i++) addCluster(ranked, valid.keySet(), used, groups, 2);
        // Singles must be more than two blocks (Chebyshev) from everything already chosen.
        for (Column column : ranked) {
            if (used.size() >= desired) break;
            if (!used.contains(column) && !tooCloseToAny(column, used, 2)) {
                used.add(column); groups.add(List.of(column));
            }
        }
        // Fill pass with no spacing rule, reached only when spaced singles could not reach
        // desired.
        for (Column column : ranked) {
            if (used.size() >= desired) break;
            if (used.add(column)) groups.add(List.of(column));
        }
        for (List<Column> group : groups) {
            for (Column column : group) {
                BlockPos pos = valid.get(column);
                // Each stone goes on the surface block found earlier, and plants in the two blocks
                // above it are cleared.
                if (pos != null && setBlock(level, pos, Blocks.STONE.defaultBlockState())) removeScatterVegetation(level, pos.above());
            }
        }
    }

    /**
     * Returns null when any scanned position or the block beneath it is outside the write zone. It
     * also returns null when the first solid block is stone, holds fluid or is not scatter
     * terrain, or when nine blocks from nearY+5 down to nearY-3 hold only air and plants.
     */
    private static BlockPos findScatterSurface(WorldGenLevel level, Column column, int nearY) {
        // Scans down from above the sampled height, skipping air and plants, to the first terrain block.
        for (int y = nearY + 5; y >= nearY - 3; y--) {
            BlockPos pos = new BlockPos(column.x, y, column.z);
            if (!available(level, pos) || !available(level, pos.below())) return null;
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || isScatterVegetation(state)) continue;
            if (state.is(Blocks.STONE)) return null;
            if (!state.getFluidState().isEmpty() || !isScatterTerrain(state)) return null;
            BlockState below = level.getBlockState(pos.below());
            // The found block must rest on something that is neither air nor fluid.
            return below.isAir() || !below.getFluidState().isEmpty() ? null : pos;
        }
        return null;
    }

    /**
     * The same terrain families as isNatural, without terracotta or ores.
     */
    private static boolean isScatterTerrain(BlockState state) {
        return !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.DIRT)
                || state.is(BlockTags.MUD) || state.is(BlockTags.SAND)
                || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY) || state.is(Blocks.CALCITE) || state.is(Blocks.TUFF));
    }

    /**
     * Replaceable, fluid-free, non-air blocks other than logs and leaves.
     */
    private static boolean isScatterVegetation(BlockState state) {
        return state.is(BlockTags.REPLACEABLE)
                && state.getFluidState().isEmpty() && !state.isAir()
                && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES);
    }

    /**
     * Checks pos and the block above it, stopping at the first position outside the write zone.
     */
    private static void removeScatterVegetation(WorldGenLevel level, BlockPos pos) {
        for (int i = 0; i < 2; i++) {
            if (!available(level, pos)) return;
            BlockState state = level.getBlockState(pos);
            if (isScatterVegetation(state)) level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_CLIENTS);
            pos = pos.above();
        }
    }

    /**
     * The anchor must be unused and more than three blocks from every chosen column. Its free
     * valid neighbours are gathered in HORIZONTAL order. The first anchor that yields a full group
     * of the given size is committed; if none does, nothing is added.
     */
    private static void addCluster(List<Column> ranked, Set<Column> valid, Set<Column> used,
            List<List<Column>> groups, int size) {
        for (Column anchor : ranked) {
            if (used.contains(anchor) || tooCloseToAny(anchor, used, 3)) continue;
            List<Column> group = new ArrayList<>();
            group.add(anchor);
            for (int[] offset : HORIZONTAL) {
                Column next = new Column(anchor.x + offset[0], anchor.z + offset[1]);
                if (valid.contains(next) && !used.contains(next)) group.add(next);
                if (group.size() == size) break;
            }
            if (group.size() == size) {
                used.addAll(group);
                groups.add(group);
                return;
            }
        }
    }

    /**
     * Chebyshev distance, so (0,0) and (2,1) are 2 apart and count as too close for a distance of
     * 2.
     */
    private static boolean tooCloseToAny(Column column, Set<Column> others, int distance) {
        for (Column other : others) {
            if (Math.max(Math.abs(column.x - other.x), Math.abs(column.z - other.z)) <= distance) return true;
        }
        return false;
    }

    /**
     * Keeps each column's highest lava y, returned in x-then-z order.
     */
    private static Map<Column, Integer> surfaceColumns(Set<BlockPos> lava) {
        Map<Column, Integer> result = new HashMap<>();
        for (BlockPos pos : lava) result.merge(new Column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        return sorted(result);
    }

    /**
     * Sources are walked in x,z order, so a neighbour reached by several sources keeps the y of
     * the smallest one. For example, (1,0) between (0,0) at y 60 and (2,0) at y 62 gets 60.
     */
    private static Map<Column, Integer> expand(Map<Column, Integer> sources, Set<Column> excluded) {
        Map<Column, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<Column, Integer> entry : sorted(sources).entrySet()) {
            for (int[] offset : HORIZONTAL) {
                Column next = new Column(entry.getKey().x + offset[0], entry.getKey().z + offset[1]);
                if (!excluded.contains(next)) result.putIfAbsent(next, entry.getValue());
            }
        }
        return result;
    }

    /**
     * Scans from targetY-3 to targetY+5 in each column and overwrites only natural blocks. The
     * column material fills heights at or below targetY, and wallMaterial fills the heights above.
     * The highest block that is, or already was, the placed block type sets where removePlants
     * starts.
     */
    private static void placeLayer(WorldGenLevel level, Map<Column, Integer> layer, Material material,
            WallLayer wallLayer, long seed, WallStats wallStats) {
        for (Map.Entry<Column, Integer> entry : layer.entrySet()) {
            Column column = entry.getKey();
            int targetY = entry.getValue();
            BlockState target = material.at(column);
            int highestLayerBlock = Integer.MIN_VALUE;
            for (int y = targetY - 3; y <= targetY + 5; y++) {
                BlockPos pos = new BlockPos(column.x, y, column.z);
                if (!available(level, pos)) continue;
                BlockState current = level.getBlockState(pos);
                int relativeHeight = y - targetY;
                BlockState placedMaterial = relativeHeight <= 0 || wallLayer == WallLayer.UNCHANGED
                        ? target : wallMaterial(seed, column, y, relativeHeight, wallLayer);
                if (isNatural(current) && setBlock(level, pos, placedMaterial)) {
                    highestLayerBlock = Math.max(highestLayerBlock, y);
                    if (relativeHeight >= 0) wallStats.record(relativeHeight, placedMaterial);
                } else if (current.is(placedMaterial.getBlock())) {
                    highestLayerBlock = Math.max(highestLayerBlock, y);
                }
            }
            if (highestLayerBlock != Integer.MIN_VALUE) removePlants(level, column, highestLayerBlock + 1);
        }
    }

    /**
     * Heights here are 1 to 5. The first ring shows magma at 45% then 20% at heights 1 and 2, then
     * tuff at 70%, 20% and 10% above that, with stone otherwise. The second ring shows tuff at
     * 85%, 60%, 30%, 15% and 5% for heights 1 to 5, with stone otherwise.
     */
    private static BlockState wallMaterial(long seed, Column column, int y, int height, WallLayer layer) {
        double value = wallNoise(seed, column, y);
        if (layer == WallLayer.LAYER_1) {
            return switch (height) {
                case 1 -> value < 0.45 ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.TUFF.defaultBlockState();
                case 2 -> value < 0.20 ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.TUFF.defaultBlockState();
                case 3 -> value < 0.70 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
                case 4 -> value < 0.20 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
                default -> value < 0.10 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
            };
        }
        return switch (height) {
            case 1 -> value < 0.85 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
            case 2 -> value < 0.60 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
            case 3 -> value < 0.30 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
            case 4 -> value < 0.15 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
            default -> value < 0.05 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
        };
    }

    /**
     * Blends per-block noise with noise shared by 2x2 column patches at the same y. floorDiv keeps
     * -1 and -2 in one patch. The shared part shifts the value by at most 0.09, and the result
     * wraps back into [0,1): 0.95 + 0.09 = 1.04 becomes 0.04.
     */
    private static double wallNoise(long seed, Column column, int y) {
        double local = noise(seed ^ (y * 0xD6E8FEB86659FD93L), column);
        Column patch = new Column(Math.floorDiv(column.x, 2), Math.floorDiv(column.z, 2));
        double clustered = noise(seed ^ 0xA0761D6478BD642FL ^ (y * 0xE7037ED1A0B428DBL), patch);
        double value = local + (clustered - 0.5) * 0.18;
        return value - Math.floor(value);
    }

    /**
     * Touches only the block at the ring y, and only if it is natural and of a different type.
     */
    private static void validateLayer(WorldGenLevel level, Map<Column, Integer> layer, Material material) {
        for (Map.Entry<Column, Integer> entry : layer.entrySet()) {
            BlockPos pos = new BlockPos(entry.getKey().x, entry.getValue(), entry.getKey().z);
            if (!available(level, pos)) continue;
            BlockState expected = material.at(entry.getKey());
            BlockState current = level.getBlockState(pos);
            if (!current.is(expected.getBlock()) && isNatural(current)) setBlock(level, pos, expected);
        }
    }

    /**
     * Only ring columns orthogonally next to lava are forced, at their ring y, and only over
     * natural blocks.
     */
    private static void validateLavaEdges(WorldGenLevel level, Map<Column, Integer> surface,
            Map<Column, Integer> layer1, Set<Column> magma) {
        for (Map.Entry<Column, Integer> lava : surface.entrySet()) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                Column column = new Column(lava.getKey().x + direction.getStepX(), lava.getKey().z + direction.getStepZ());
                Integer y = layer1.get(column);
                if (y == null) continue;
                BlockPos pos = new BlockPos(column.x, y, column.z);
                if (!available(level, pos)) continue;
                BlockState state = level.getBlockState(pos);
                if (isNatural(state)) {
                    setBlock(level, pos, magma.contains(column) ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.TUFF.defaultBlockState());
                }
            }
        }
    }

    /**
     * Clears replaceable plants at startY and the block above it, never logs, leaves or fluids.
     */
    private static void removePlants(WorldGenLevel level, Column column, int startY) {
        for (int y = startY; y <= startY + 1; y++) {
            BlockPos pos = new BlockPos(column.x, y, column.z);
            if (!available(level, pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.is(BlockTags.REPLACEABLE) && state.getFluidState().isEmpty()
                    && !state.isAir() && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Inside a WorldGenRegion only its write zone may be touched; any other level is treated as
     * fully writable.
     */
    private static boolean available(WorldGenLevel level, BlockPos pos) {
        return !(level instanceof WorldGenRegion region) || region.isWithinWriteZone(pos);
    }

    private static boolean setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        return available(level, pos) && level.setBlock(pos, state, UPDATE_CLIENTS);
    }

    /**
     * Overworld terrain, terracotta and ores count as natural. Air, fluid-holding blocks, block
     * entities, bedrock, spawners, logs and leaves never do.
     */
    private static boolean isNatural(BlockState state) {
        return !state.isAir() && !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && !state.is(Blocks.BEDROCK) && !state.is(Blocks.SPAWNER)
                && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES)
                && (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.DIRT)
                || state.is(BlockTags.MUD) || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA) || state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY)
                || state.is(Blocks.CALCITE) || state.is(Blocks.TUFF) || isOre(state));
    }

    private static boolean isOre(BlockState state) {
        return state.is(Blocks.COAL_ORE) || state.is(Blocks.DEEPSLATE_COAL_ORE)
                || state.is(BlockTags.IRON_ORES) || state.is(BlockTags.COPPER_ORES)
                || state.is(BlockTags.GOLD_ORES) || state.is(Blocks.REDSTONE_ORE)
                || state.is(Blocks.DEEPSLATE_REDSTONE_ORE) || state.is(Blocks.LAPIS_ORE)
                || state.is(Blocks.DEEPSLATE_LAPIS_ORE) || state.is(Blocks.DIAMOND_ORE)
                || state.is(Blocks.DEEPSLATE_DIAMOND_ORE) || state.is(Blocks.EMERALD_ORE)
                || state.is(Blocks.DEEPSLATE_EMERALD_ORE);
    }

    /**
     * Sorts by noise ascending and keeps the first round(size * fraction) columns. With keepBoth
     * and two or more columns the count is clamped to 1 to size-1, so 2 columns at 0.70 give 1.
     */
    private static Set<Column> select(Set<Column> positions, double fraction, long seed, boolean keepBoth) {
        List<Column> ranked = new ArrayList<>(positions);
        ranked.sort(Comparator.comparingDouble(column -> noise(seed, column)));
        int count = (int) Math.round(ranked.size() * fraction);
        if (keepBoth && ranked.size() >= 2) count = Math.max(1, Math.min(ranked.size() - 1, count));
        return new HashSet<>(ranked.subList(0, Math.min(count, ranked.size())));
    }

    /**
     * Mixes the seed with the coordinates, then applies a SplitMix64-style finaliser. The top 53
     * bits are scaled to a double in [0,1), so equal inputs always give equal values.
     */
    private static double noise(long seed, Column column) {
        long value = seed ^ (column.x * 0x9E3779B97F4A7C15L) ^ (column.z * 0xC2B2AE3D27D4EB4FL);
        value ^= value >>> 30; value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27; value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return (value >>> 11) * (1.0 / (1L << 53));
    }

    /**
     * Orders entries by x then z in a LinkedHashMap, making iteration independent of hash order.
     */
    private static Map<Column, Integer> sorted(Map<Column, Integer> input) {
        List<Map.Entry<Column, Integer>> entries = new ArrayList<>(input.entrySet());
        entries.sort(Map.Entry.comparingByKey(Comparator.comparingInt(Column::x).thenComparingInt(Column::z)));
        Map<Column, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<Column, Integer> entry : entries) result.put(entry.getKey(), entry.getValue());
        return result;
    }

    /**
     * Keeps the source's iteration order.
     */
    private static Map<Column, Integer> subset(Map<Column, Integer> source, Set<Column> selected) {
        Map<Column, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<Column, Integer> entry : source.entrySet()) if (selected.contains(entry.getKey())) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @SafeVarargs
    private static Set<Column> union(Set<Column>... sets) {
        Set<Column> result = new HashSet<>();
        for (Set<Column> set : sets) result.addAll(set);
        return result;
    }

    /**
     * Gives the block for a column at and below the ring height.
     */
    private interface Material { BlockState at(Column column); }
    /**
     * UNCHANGED uses the column material at every height, with no wall mix.
     */
    private enum WallLayer { LAYER_1, LAYER_2, UNCHANGED }
    private record VegetationStats(int removed, int doublePlants, int unavailable) {}
    /**
     * Per-height counters for indexes 0 to 5 above the ring y, written only through record.
     */
    public static final class WallStats {
        private final int[] magma = new int[6];
        private final int[] tuff = new int[6];
        private final int[] stone = new int[6];
        /**
         * Heights outside 0 to 5 and blocks other than magma, tuff or stone are ignored.
         */
        private void record(int height, BlockState state) {
            if (height < 0 || height > 5) return;
            if (state.is(Blocks.MAGMA_BLOCK)) magma[height]++;
            else if (state.is(Blocks.TUFF)) tuff[height]++;
            else if (state.is(Blocks.STONE)) stone[height]++;
        }
    }
    /**
     * A horizontal position; record equality makes it usable as a map key.
     */
    private record Column(int x, int z) {}
}
