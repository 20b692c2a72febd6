/*
 * Drives the strata openings with a fixed sine-cosine noise and two flat seals, one centred at Y
 * -20 and the other at Y -60, each half 3 thick. Over a 7 by 7 block of cells for both seals, it
 * checks where each opening is anchored, how its top, bottom and length follow from its core, and
 * that every tunnel ends in open space. It also checks that the same cell always yields the same
 * opening.
 */
package com.weltatix.primitivecraft.world.r12u.strata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StrataOpeningsTest {

	private static final StrataOpenings.Seals SEALS = new StrataOpenings.Seals() {
		public double middle(int seal, double x, double z) { return seal == 0 ? -20 : -60; }
		public double half() { return 3; }
	};

	private static StrataOpenings openings() {
		// The noise mixes x and z so that cells differ from one another, and it stays within -1 to
		// 1.
		return new StrataOpenings((x, z) -> Math.sin(x * 0.37 + z * 1.91) * Math.cos(z * 0.73 - x * 0.11), SEALS);
	}

	@Test
	void anchorsStayInsideTheirCellMarginAndReachPastTheCore() {
		StrataOpenings openings = openings();
		for (int ci = -3; ci <= 3; ci++) {
			for (int cj = -3; cj <= 3; cj++) {
				for (int seal = 0; seal < 2; seal++) {
					StrataOpenings.Opening o = openings.cell(seal, ci, cj);
					// The anchor keeps MARGIN clear of both edges of its cell, and hi is
					// inclusive, so a cell spans CELL columns starting at ci * CELL.
					int lo = ci * StrataOpenings.CELL + StrataOpenings.MARGIN;
					int hi = ci * StrataOpenings.CELL + StrataOpenings.CELL - StrataOpenings.MARGIN - 1;
					assertTrue(o.x() >= lo && o.x() <= hi, "x " + o.x() + " outside " + lo + ".." + hi);
					// For example, a core top of -17.4 gives a top of -16, and a core bottom of
					// -22.6 gives a bottom of ceil(-22.6) - 9 = -31.
					assertEquals(Math.floor(o.coreTop()) + 2, o.top());
					assertEquals(Math.ceil(o.coreBottom()) - 9, o.bottom());
					if (o.kind() == StrataOpenings.Kind.RIFT) {
						assertTrue(o.length() >= 44 && o.length() < 60);
					} else {
						assertEquals(0, o.length());
					}
				}
			}
		}
	}

	@Test
	void theFarTipOfEveryTunnelIsOpen() {
		StrataOpenings openings = openings();
		for (int ci = -3; ci <= 3; ci++) {
			for (int cj = -3; cj <= 3; cj++) {
				for (int seal = 0; seal < 2; seal++) {
					for (StrataOpenings.Tunnel t : openings.cell(seal, ci, cj).tunnels()) {
						// x and z are floored to the block column, while y is rounded to the
						// nearest level.
						int x = (int) Math.floor(t.x1()), y = (int) Math.round(t.y1()), z = (int) Math.floor(t.z1());
						assertTrue(openings.inside(x, y, z), "tunnel tip " + x + " " + y + " " + z + " is solid");
					}
				}
			}
		}
	}

	@Test
	void openingsArePureFunctionsOfTheNoise() {
		// Two separately built instances must agree, so a cell depends only on the noise, the
		// seals and its arguments.
		assertEquals(openings().cell(1, 2, -1), openings().cell(1, 2, -1));
	}
}
