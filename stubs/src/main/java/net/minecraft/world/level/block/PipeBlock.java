// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A block connecting to its six sides (one boolean property per side). */
public abstract class PipeBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION;

    static {
        Map<Direction, BooleanProperty> m = new EnumMap<>(Direction.class);
        m.put(Direction.NORTH, NORTH);
        m.put(Direction.EAST, EAST);
        m.put(Direction.SOUTH, SOUTH);
        m.put(Direction.WEST, WEST);
        m.put(Direction.UP, UP);
        m.put(Direction.DOWN, DOWN);
        PROPERTY_BY_DIRECTION = Collections.unmodifiableMap(m);
    }

    private final float apothem;

    /** The apothem is the thickness of the core and arms, in sixteenths. */
    protected PipeBlock(float apothem, BlockBehaviour.Properties properties) {
        super(properties);
        this.apothem = apothem;
    }

    /** A core cube with an arm to each connected side. */
    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        double lo = 8.0 - apothem / 2.0, hi = 8.0 + apothem / 2.0;
        net.minecraft.world.phys.shapes.VoxelShape shape = box(lo, lo, lo, hi, hi, hi);
        for (Map.Entry<Direction, BooleanProperty> e : PROPERTY_BY_DIRECTION.entrySet()) {
            if (!state.hasProperty(e.getValue()) || !state.getValue(e.getValue())) continue;
            net.minecraft.world.phys.shapes.VoxelShape arm = switch (e.getKey()) {
                case DOWN -> box(lo, 0, lo, hi, lo, hi);
                case UP -> box(lo, hi, lo, hi, 16, hi);
                case NORTH -> box(lo, lo, 0, hi, hi, lo);
                case SOUTH -> box(lo, lo, hi, hi, hi, 16);
                case WEST -> box(0, lo, lo, lo, hi, hi);
                case EAST -> box(hi, lo, lo, 16, hi, hi);
            };
            shape = net.minecraft.world.phys.shapes.Shapes.or(shape, arm);
        }
        return shape;
    }
}
