package com.weltatix.primitivecraft.world.r12u.strata;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleBinaryOperator;

/**
 * The openings between strata.
 *
 * <p>Each grid cell gets one opening per seal, jittered by hashed noise samples.
 * Deterministic: a pure function of the noise, so every caller sees the same
 * openings. An opening is three parts:
 *
 * <ul>
 *   <li>an <b>anchor</b>: a shaft, rift or sinkhole through the seal's core band,
 *       with a room at its top and bottom;</li>
 *   <li>a handful of <b>passage</b> tubes running out of both rooms, the upper
 *       ones climbing and the lower ones descending;</li>
 *   <li>a <b>gallery</b> whenever two openings stack: a bent tube joining the
 *       bottom of the upper opening to the top of the deeper one.</li>
 * </ul>
 */
public final class StrataOpenings {

	/** Anchor-grid pitch in blocks. */
	public static final int CELL = 64;

	/** Keep-out from a cell edge for anchors. */
	public static final int MARGIN = 14;

	/** Horizontal reach within which an opening is considered near a point. */
	public static final int REACH = 72;

	public static final int CHAIN_MIN = 18;
	public static final int CHAIN_MAX = 30;

	public static final double GALLERY_RUN = 2.0;
	/** Radius of the gallery tubes. */
	public static final double GALLERY_RADIUS = 3.2;

	/** The strata seals; seal 0 lies above seal 1. */
	public interface Seals {
		/** Middle of a seal band in block Y; (x, z) lets callers read a warped joint. */
		double middle(int seal, double x, double z);

		/** Half the core band thickness in blocks. */
		double half();
	}

	public enum Kind {
		/** Round bore. */
		SHAFT,
		/** Narrow slot along the opening's angle. */
		RIFT,
		/** Wide bore that flares toward the top. */
		SINKHOLE
	}

	/** A carved tube: from (x0, y0, z0) to (x1, y1, z1), radius in blocks. */
	public record Tunnel(double x0, double y0, double z0, double x1, double y1, double z1, double r) {}

	/**
	 * One opening. Carve geometry lives here; reading geometry is derived from it
	 * through {@link Shape}.
	 */
	public record Opening(int seal, Kind kind, int x, int z, double angle, double length,
			double coreTop, double coreBottom, double top, double bottom,
			double topRoom, double bottomRoom,
			List<Tunnel> tunnels, List<Tunnel> gallery,
			long hash, double minY, double maxY) {

		/** End of a rift's major axis (the slot's deep end sits on {@code upper = false}). */
		public double endX(boolean upper) { return x + Math.cos(angle) * length * (upper ? -0.5 : 0.5); }
		public double endZ(boolean upper) { return z + Math.sin(angle) * length * (upper ? -0.5 : 0.5); }
	}

	private final DoubleBinaryOperator noise;
	private final Seals seals;
	private final ConcurrentHashMap<Long, Opening> cells = new ConcurrentHashMap<>();
	private volatile Candidates lastChunk;

	public StrataOpenings(DoubleBinaryOperator noise, Seals seals) {
		this.noise = noise;
		this.seals = seals;
	}

	/**
	 * Seed hash: two noise samples and the cell coordinates mixed through a long
	 * avalanche.
	 */
	private long hash(int seal, int ci, int cj) {
		double a = noise.applyAsDouble(ci * 31.71 + seal * 1013.3, cj * 31.71);
		double b = noise.applyAsDouble(cj * 29.13 - seal * 977.1, ci * 29.13 + 0.5);
		long h = Double.doubleToLongBits(a) * 0x9E3779B97F4A7C15L
				^ Double.doubleToLongBits(b) * 0xC2B2AE3D27D4EB4FL
				^ ci * 7146057691288625177L
				^ cj * -8306560040656073257L
				^ seal;
		h ^= h >>> 31;
		h *= 0xBF58476D1CE4E5B9L;
		h ^= h >>> 29;
		return h;
	}

	/** Independent unit derivations in [0, 1): h multiplied by a per-index odd
	    constant, mixed with a per-index shift of itself, then avalanched. */
	private static double unit(long h, int k) {
		// The shift (k*7 % 31) + 1 always lies in 1..31, so it is never zero and never reaches 64.
		long v = h * (0x9E3779B97F4A7C15L + 2L * k + 1L) ^ (h >>> ((k * 7) % 31 + 1));
		v ^= v >>> 33;
		v *= 0xFF51AFD7ED558CCDL;
		v ^= v >>> 33;
		// The top 53 bits scaled by 2^-53 fill a double's mantissa exactly, giving a value in [0,
		// 1) that can never be 1.
		return (v >>> 11) * 0x1.0p-53;
	}

	/** One grid cell's opening for a seal. */
	public Opening cell(int seal, int ci, int cj) {
		// Packs cell and seal into one key: ci occupies the high bits from 33, cj is shifted by 2
		// so the seal (0 or 1) sits in the low bits beneath it.
		long key = ((long) ci << 33) ^ ((long) cj << 2) ^ seal;
		Opening o = cells.get(key);
		if (o == null) {
			o = build(seal, ci, cj);
			// Dropping the whole cache past 4096 entries bounds memory; entries are pure functions
			// of the noise, so a cleared cell is simply rebuilt identically on the next request.
			if (cells.size() > 4096) cells.clear();
			cells.put(key, o);
		}
		return o;
	}

	private Opening build(int seal, int ci, int cj) {
		long h = hash(seal, ci, cj);
		// Anchor offset from the cell origin stays inside the margin on all sides.
		int x = ci * CELL + MARGIN + (int) (unit(h, 0) * (CELL - 2 * MARGIN));
		int z = cj * CELL + MARGIN + (int) (unit(h, 1) * (CELL - 2 * MARGIN));

		// The deeper opening of a stack is placed relative to its upper partner in
		// the same cell: a random bearing at a random distance, clamped to the margin.
		Opening upperSeal = null;
		if (seal == 1) {
			// Building seal 1 requests seal 0 of the same cell first; seal 0 never recurses, so
			// the lookup ends after one level.
			upperSeal = cell(0, ci, cj);
			double a = unit(h, 50) * Math.PI * 2;
			double d = 18 + unit(h, 51) * 12; // 18–30 blocks
			int lo0 = ci * CELL + MARGIN, hi0 = ci * CELL + CELL - MARGIN - 1;
			int lo1 = cj * CELL + MARGIN, hi1 = cj * CELL + CELL - MARGIN - 1;
			x = Math.max(lo0, Math.min(hi0, (int) Math.round(upperSeal.x() + Math.cos(a) * d)));
			z = Math.max(lo1, Math.min(hi1, (int) Math.round(upperSeal.z() + Math.sin(a) * d)));
			// The margin clamp at a cell edge may have pulled the anchor too close to
			// the upper one; try the opposite bearing instead.
			double gap = Math.hypot(x - upperSeal.x(), z - upperSeal.z());
			// Threshold is 10.8 blocks, sixty percent of the 18-block minimum distance; the
			// mirrored bearing is clamped the same way and is kept even if it is still close.
			if (gap < 18 * 0.6) {
				x = Math.max(lo0, Math.min(hi0, (int) Math.round(upperSeal.x() - Math.cos(a) * d)));
				z = Math.max(lo1, Math.min(hi1, (int) Math.round(upperSeal.z() - Math.sin(a) * d)));
			}
		}

		double k = unit(h, 2);
		// Sixty percent shafts, twenty-five percent rifts, fifteen percent sinkholes.
		Kind kind = k < 0.6 ? Kind.SHAFT : (k < 0.85 ? Kind.RIFT : Kind.SINKHOLE);
		double angle = unit(h, 3) * Math.PI * 2;
		// Non-rift openings have length 0, so endX and endZ give back the anchor itself.
		double length = kind == Kind.RIFT ? 44 + unit(h, 4) * 16 : 0;

		double mid = seals.middle(seal, x, z);
		double coreTop = mid + seals.half();
		double coreBottom = mid - seals.half();
		// The opening reaches two blocks above the core band and nine below it.
		double top = Math.floor(coreTop) + 2;
		double bottom = Math.ceil(coreBottom) - 9;
		double topRoom = kind == Kind.SINKHOLE ? 11 : 7;
		double bottomRoom = kind == Kind.SINKHOLE ? 10 : 8;

		List<Tunnel> tunnels = new ArrayList<>();
		for (int end = 0; end < 2; end++) {
			boolean upper = end == 0;
			double rx = kind == Kind.RIFT ? x + Math.cos(angle) * length * (upper ? -0.5 : 0.5) : x;
			double rz = kind == Kind.RIFT ? z + Math.sin(angle) * length * (upper ? -0.5 : 0.5) : z;
			double ry = (upper ? top : bottom) + 2;
			int n = kind == Kind.RIFT ? 2 : 3;
			double room = upper ? topRoom : bottomRoom;
			for (int t = 0; t < n; t++) {
				// Tubes are spread evenly around the room, each jittered by up to ±0.6 rad; a
				// rift's upper tubes are turned by π so they point away from the slot.
				double a = angle + Math.PI * 2 * t / n + (unit(h, 10 + end * 4 + t) - 0.5) * 1.2
						+ (kind == Kind.RIFT ? Math.PI : 0) * (upper ? 1 : 0);
				double len = 26 + unit(h, 20 + end * 4 + t) * 18;
				// Climb or fall is 15 to 45 percent of the tube's horizontal length.
				double rise = (upper ? 1 : -1) * (0.15 + unit(h, 30 + end * 4 + t) * 0.3) * len; // upper climbs out, lower descends deeper
				tunnels.add(new Tunnel(
						// Tubes start two blocks inside the room radius along the ray.
						rx + Math.cos(a) * (room - 2), ry, rz + Math.sin(a) * (room - 2),
						rx + Math.cos(a) * (room + len), ry + rise, rz + Math.sin(a) * (room + len),
						2.0 + unit(h, 40 + end * 4 + t) * 0.8));
			}
		}

		List<Tunnel> gallery = new ArrayList<>(2);
		if (upperSeal != null) {
			// Aim at the final anchors: a rift upper's gallery starts at its deep end,
			// and a rift lower's gallery ends at its upper end.
			boolean rift0 = upperSeal.kind() == Kind.RIFT;
			double ax = rift0 ? upperSeal.endX(false) : upperSeal.x();
			double az = rift0 ? upperSeal.endZ(false) : upperSeal.z();
			double bx = kind == Kind.RIFT ? x + Math.cos(angle) * length * -0.5 : x;
			double bz = kind == Kind.RIFT ? z + Math.sin(angle) * length * -0.5 : z;
			// Both gallery ends sit 2.4 blocks above a floor: the upper opening's bottom and this
			// opening's top.
			double ay = upperSeal.bottom() + 2.4;
			double by = top + 2.4;
			// The bent path runs at least twice the drop, so the gallery falls at most
			// one block per two.
			double dropBudget = Math.max(0, ay - by);
			double dx = bx - ax, dz = bz - az;
			double flat = Math.max(1, Math.hypot(dx, dz));
			// Worked example: anchors 20 blocks apart in plan with a 30-block drop give flat 20,
			// run max(28, 60) = 60, and side sqrt(900 - 100) ≈ 28.3 blocks off the midpoint.
			double run = Math.max(flat + 8, dropBudget * 2);
			// The floor of 64 keeps the bend at least 8 blocks off the straight line, even when
			// the run barely exceeds the plan distance.
			double side = Math.sqrt(Math.max(64, (run / 2) * (run / 2) - (flat / 2) * (flat / 2)));
			double sign = unit(h, 52) < 0.5 ? -1 : 1; // which side the hall bends toward
			// (-dz, dx)/flat is the unit normal to the plan segment, so the midpoint moves
			// sideways by side blocks toward the chosen sign.
			double mx = (ax + bx) / 2 - dz / flat * side * sign;
			double mz = (az + bz) / 2 + dx / flat * side * sign;
			double my = (ay + by) / 2;
			gallery.add(new Tunnel(ax, ay, az, mx, my, mz, GALLERY_RADIUS));
			gallery.add(new Tunnel(mx, my, mz, bx, by, bz, GALLERY_RADIUS));
		}

		// Starts from the anchor's own reach (12 below, 14 above), then widens to cover every tube
		// plus its radius and one block.
		double minY = bottom - 12, maxY = top + 14;
		for (List<Tunnel> list : List.of(tunnels, gallery))
			for (Tunnel t : list) {
				minY = Math.min(minY, Math.min(t.y0(), t.y1()) - t.r() - 1);
				maxY = Math.max(maxY, Math.max(t.y0(), t.y1()) + t.r() + 1);
			}
		return new Opening(seal, kind, x, z, angle, length,
				coreTop, coreBottom, top, bottom, topRoom, bottomRoom,
				List.copyOf(tunnels), List.copyOf(gallery), h, minY, maxY);
	}

	/** Openings of both seals anchored within reach of (x, z). */
	public List<Opening> near(int x, int z) {
		List<Opening> out = new ArrayList<>(2);
		int ci = Math.floorDiv(x, CELL), cj = Math.floorDiv(z, CELL);
		for (int seal = 0; seal < 2; seal++)
			for (int di = -1; di <= 1; di++)
				for (int dj = -1; dj <= 1; dj++) {
					Opening o = cell(seal, ci + di, cj + dj);
					if (Math.abs(o.x() - x) <= REACH && Math.abs(o.z() - z) <= REACH) out.add(o);
				}
		return out;
	}

	/** Openings whose tubes may reach (x, z): those anchored up to REACH + CELL away, as tubes run out past REACH. */
	public List<Opening> reaching(int x, int z) {
		int far = REACH + CELL;
		return anchoredIn(x - far, z - far, x + far, z + far);
	}

	/** Every opening anchored in a column rectangle (inclusive bounds). */
	public List<Opening> anchoredIn(int x0, int z0, int x1, int z1) {
		List<Opening> out = new ArrayList<>();
		for (int seal = 0; seal < 2; seal++)
			for (int ci = Math.floorDiv(x0, CELL); ci <= Math.floorDiv(x1, CELL); ci++)
				for (int cj = Math.floorDiv(z0, CELL); cj <= Math.floorDiv(z1, CELL); cj++) {
					Opening o = cell(seal, ci, cj);
					if (o.x() >= x0 && o.x() <= x1 && o.z() >= z0 && o.z() <= z1) out.add(o);
				}
		return out;
	}

	// ---- Reading geometry --------------------------------------------------

	/**
	 * Sweepable cavity shape: a signed distance field (d<0 inside) plus a footprint
	 * SDF letting horizontal sweeps prune to columns where the shape can stand.
	 */
	public interface Shape {
		double minY();
		double maxY();
		/** Horizontal distance function; d ≤ margin makes a column a candidate. */
		double footprint(double px, double pz);
		/** Vertical range to search in a column, widened by the margin. */
		default double[] span(double px, double pz, double margin) { return new double[]{minY() - margin, maxY() + margin}; }
		double distance(double x, double y, double z);
	}

	/** The shapes making up an opening: its anchor, rooms, passages and gallery. */
	public static List<Shape> shapes(Opening o) {
		List<Shape> out = new ArrayList<>();
		double cx = o.x() + 0.5, cz = o.z() + 0.5;
		switch (o.kind()) {
			case SHAFT -> {
				out.add(cylinder(cx, cz, o.bottom(), o.top() + 3.0, 3.5, 3.5));
				out.add(room(cx, o.top() + 3.5, cz, o.topRoom(), 4.5));
				out.add(room(cx, o.bottom() + 4.0, cz, o.bottomRoom(), 5.0));
			}
			case RIFT -> {
				out.add(rift(o));
				out.add(room(o.endX(true) + 0.5, o.top() + 3.5, o.endZ(true) + 0.5, 6, 4.5));
				out.add(room(o.endX(false) + 0.5, o.bottom() + 3.5, o.endZ(false) + 0.5, 7, 4.5));
			}
			case SINKHOLE -> {
				out.add(cylinder(cx, cz, o.bottom(), o.top() + 6.0, 5.0, 9.5));
				out.add(room(cx, o.top() + 4.0, cz, o.topRoom(), 5.0));
				out.add(room(cx, o.bottom() + 5.0, cz, o.bottomRoom(), 6.0));
			}
		}
		for (Tunnel t : o.tunnels()) out.add(tunnel(t));
		for (Tunnel t : o.gallery()) out.add(tunnel(t));
		return out;
	}

	/** Vertical bore whose radius eases quadratically from r0 at y0 to r1 at y1. */
	static Shape cylinder(double cx, double cz, double y0, double y1, double r0, double r1) {
		return new Shape() {
			public double minY() { return y0; }
			public double maxY() { return y1; }
			public double footprint(double x, double z) { return Math.hypot(x - cx, z - cz) - r1; }
			public double distance(double x, double y, double z) {
				// The 99 returned outside the band counts as far outside; it matches the default
				// in distance(List, ...).
				if (y < y0 || y > y1) return 99;
				// Dividing by at least 1 avoids division by zero for a bore of zero or negative
				// height.
				double t = (y - y0) / Math.max(1, y1 - y0);
				return Math.hypot(x - cx, z - cz) - (r0 + (r1 - r0) * t * t);
			}
		};
	}

	static Shape room(double cx, double cy, double cz, double rx, double ry) {
		return new Shape() {
			public double minY() { return cy - ry; }
			public double maxY() { return cy + ry; }
			public double footprint(double x, double z) { return Math.hypot(x - cx, z - cz) - rx; }
			public double distance(double x, double y, double z) {
				double dx = x - cx, dy = y - cy, dz = z - cz;
				double q = Math.sqrt((dx * dx + dz * dz) / (rx * rx) + dy * dy / (ry * ry));
				// Scaling by the smaller radius gives a distance that is only approximate, yet
				// keeps the sign right: negative exactly inside the ellipsoid.
				return (q - 1) * Math.min(rx, ry);
			}
		};
	}

	static Shape tunnel(Tunnel t) {
		double lo = Math.min(t.y0(), t.y1()) - t.r() - 1;
		double hi = Math.max(t.y0(), t.y1()) + t.r() + 1;
		return new Shape() {
			public double minY() { return lo; }
			public double maxY() { return hi; }
			/** Clamped parameter of the point on the segment nearest (x, z) in plan. */
			private double u(double x, double z) {
				double vx = t.x1() - t.x0(), vz = t.z1() - t.z0();
				double l2 = vx * vx + vz * vz;
				return l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - t.x0()) * vx + (z - t.z0()) * vz) / l2));
			}
			public double footprint(double x, double z) {
				double i = u(x, z);
				double vx = t.x1() - t.x0(), vz = t.z1() - t.z0();
				return Math.hypot(t.x0() + vx * i - x, t.z0() + vz * i - z) - t.r();
			}
			/** Vertical band following the tube's height over this column, widened by
			    the radius, the margin and a slope allowance. */
			public double[] span(double x, double z, double margin) {
				double i = u(x, z);
				double y = t.y0() + (t.y1() - t.y0()) * i;
				// Steeper tubes get a taller band: a 20-block rise adds 6 blocks on each side.
				double slope = Math.abs(t.y1() - t.y0()) * 0.25 + 1.0;
				return new double[]{y - t.r() - margin - slope, y + t.r() + margin + slope};
			}
			public double distance(double x, double y, double z) {
				double vx = t.x1() - t.x0(), vy = t.y1() - t.y0(), vz = t.z1() - t.z0();
				double wx = x - t.x0(), wy = y - t.y0(), wz = z - t.z0();
				double l2 = vx * vx + vy * vy + vz * vz;
				double i = l2 == 0 ? 0 : Math.max(0, Math.min(1, (wx * vx + wy * vy + wz * vz) / l2));
				double px = t.x0() + vx * i - x, py = t.y0() + vy * i - y, pz = t.z0() + vz * i - z;
				// Vertical offsets weigh 1.6×, so the tube is a little lower than wide.
				return Math.sqrt(px * px + py * py * 1.6 + pz * pz) - t.r();
			}
		};
	}

	static Shape rift(Opening o) {
		double c = Math.cos(o.angle()), s = Math.sin(o.angle());
		return new Shape() {
			public double minY() { return Math.min(o.top(), o.bottom()) - 1; }
			public double maxY() { return Math.max(o.top(), o.bottom()) + 13; }
			/** Position along the major axis: 0 at the upper end, 1 at the deep end. */
			private double along(double x, double z) { return (((x - o.x()) - 0.5) * c + ((z - o.z()) - 0.5) * s) / o.length() + 0.5; }
			public double footprint(double x, double z) {
				// Box around the slot: half its length along the axis, 4.4 blocks across.
				double gx = (x - o.x()) - 0.5, gz = (z - o.z()) - 0.5;
				double a = gx * c + gz * s;
				return Math.max(Math.abs(a) - o.length() / 2, Math.abs(-gx * s + gz * c) - 4.4);
			}
			public double[] span(double x, double z, double margin) {
				double mid = Math.max(0, Math.min(1, along(x, z)));
				double floor = o.top() + (o.bottom() - o.top()) * mid;
				return new double[]{floor - margin - 1, floor + 12 + margin};
			}
			public double distance(double x, double y, double z) {
				double gx = (x - o.x()) - 0.5, gz = (z - o.z()) - 0.5;
				double t = (gx * c + gz * s) / o.length() + 0.5;
				// Allows 2 percent of overshoot past either end before the slot counts as absent.
				if (t < -0.02 || t > 1.02) return 99;
				double side = Math.abs(-gx * s + gz * c);
				double u = Math.max(0, Math.min(1, t));
				// Half-width bulges from the ends toward the middle of the slot.
				double width = 1.8 + 2.6 * Math.sqrt(Math.sin(Math.PI * Math.max(0.05, Math.min(0.95, u))));
				double floor = o.top() + (o.bottom() - o.top()) * u;
				double ceil = floor + 8 + 4 * Math.sin(Math.PI * u);
				return Math.max(Math.max(side - width, floor - y), y - ceil);
			}
		};
	}

	/** Cached candidate shapes of the last chunk asked for, with the margin used. */
	private record Candidates(long key, double margin, List<Shape> shapes) {}

	/** Shapes whose footprint lies within margin of the column (x, z). */
	public List<Shape> shapesOver(int x, int z, double margin) {
		List<Shape> out = null;
		double px = x + 0.5, pz = z + 0.5;
		// x >> 4 is a floor division by 16, so negative coordinates map to the correct chunk.
		for (Shape sh : candidates(x >> 4, z >> 4, margin))
			if (sh.footprint(px, pz) <= margin) {
				if (out == null) out = new ArrayList<>(4);
				out.add(sh);
			}
		// Returns a shared empty list when nothing matches, so callers must not modify the result.
		return out == null ? List.of() : out;
	}

	/** Shapes that can reach a chunk, pruned once and reused across its columns. */
	private List<Shape> candidates(int cx, int cz, double margin) {
		// Masking cz to 32 bits stops a negative z chunk from sign-extending into cx's half of the
		// key.
		long key = (((long) cx) << 32) ^ (cz & 0xFFFFFFFFL);
		Candidates c = lastChunk;
		// Only the most recent chunk is cached, so alternating between two chunks rebuilds the
		// list every time. The single volatile write publishes an immutable record, so racing
		// threads at worst rebuild the same list.
		if (c != null && c.key() == key && c.margin() == margin) return c.shapes();
		List<Shape> list = new ArrayList<>();
		double mx = cx * 16 + 8, mz = cz * 16 + 8;
		for (Opening o : reaching((int) mx, (int) mz))
			for (Shape sh : shapesOf(o))
				if (sh.footprint(mx, mz) <= margin + 11.4) list.add(sh); // covers every column of the chunk from its centre
		lastChunk = new Candidates(key, margin, list);
		return list;
	}

	private final ConcurrentHashMap<Opening, List<Shape>> shapeCache = new ConcurrentHashMap<>();

	/** shapes(o) is trig-heavy; build it once per opening and keep it. */
	private List<Shape> shapesOf(Opening o) {
		// Opening is a record, so equal openings share one entry whether or not they are the same
		// instance; the clear past 4096 bounds memory the same way cells does.
		List<Shape> l = shapeCache.get(o);
		if (l == null) {
			l = shapes(o);
			if (shapeCache.size() > 4096) shapeCache.clear();
			shapeCache.put(o, l);
		}
		return l;
	}

	/** d(p) over the shapes whose vertical range covers y; 99 when none does. */
	public static double distance(List<Shape> shapes, double x, double y, double z) {
		double d = 99;
		for (Shape sh : shapes)
			if (y >= sh.minY() - 1 && y <= sh.maxY() + 1) d = Math.min(d, sh.distance(x, y, z));
		return d;
	}

	public boolean inside(int x, int y, int z) {
		List<Shape> s = shapesOver(x, z, 0);
		// Tests the centre of the column and the bottom face of the block in y.
		return distance(s, x + 0.5, y, z + 0.5) < 0;
	}

}
