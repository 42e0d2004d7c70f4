/*
 * Checks LineCliper.ClipLine, built from an x range and then a y range. ClipLine cuts an AEELine
 * in place and returns whether any part of it lies inside.
 */
package com.evleria.maplet.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LineCliperTest {

	private AEELine line(int sx, int sy, int ex, int ey) {
		AEELine l = new AEELine();
		l.sx = sx;
		l.sy = sy;
		l.ex = ex;
		l.ey = ey;
		return l;
	}

	private void assertLine(AEELine l, int sx, int sy, int ex, int ey) {
		assertEquals(sx, l.sx);
		assertEquals(sy, l.sy);
		assertEquals(ex, l.ex);
		assertEquals(ey, l.ey);
	}

	@Test
	public void aLineAcrossTheScreenIsCutAtItsEdges() {
		LineCliper cliper = new LineCliper(0, 480, 0, 800);
		AEELine l = line(-100, -100, 600, 600);
		assertTrue(cliper.ClipLine(l));
		// Slope 1 from (-100, -100): the line enters at (0, 0) and leaves at x 480, where y is
		// also 480.
		assertLine(l, 0, 0, 480, 480);
	}

	@Test
	public void aLinePassingBesideACornerIsRejectedUnchanged() {
		LineCliper cliper = new LineCliper(0, 480, 0, 800);
		// left of the screen at one end, below it at the other, missing the corner between
		AEELine l = line(-200, 700, 100, 1100);
		// Slope 4/3: at x 0, y is about 967, past 800, and at y 800, x is -125, left of 0, so no
		// part is inside.
		assertFalse(cliper.ClipLine(l));
		assertLine(l, -200, 700, 100, 1100);
	}

	@Test
	public void mapCoordinatesAreClippedWithoutOverflow() {
		LineCliper cliper = new LineCliper(419000000, 419100000, 143600000, 143700000);
		AEELine l = line(409050000, 136150000, 429050000, 151150000);
		assertTrue(cliper.ClipLine(l));
		// Slope 0.75: at x 419000000 the offset 9950000 gives y 143612500. Products such as
		// 9950000 × 15000000 exceed the int range, so exact ends need wider arithmetic.
		assertLine(l, 419000000, 143612500, 419100000, 143687500);
	}
}
