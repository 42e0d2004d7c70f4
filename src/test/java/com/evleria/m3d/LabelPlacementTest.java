/*
 * Checks how point labels avoid each other. Each test places two labels at one point into a shared
 * list of occupied rectangles and then inspects what was added.
 */
package com.evleria.m3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real text measurement, so labels get real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelPlacementTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list.
	 */
	private List<LabelRect> mRects = new ArrayList<LabelRect>();

	@Before
	public void setUp() {
		M3DEngine.resize(480, 800, 30, 5.0f, 5000.0f);
		M3DEngine.setCenter(419040000, 143640000);
		M3DEngine.setzoomval(16);
	}

	// ctrl: priority * 100 + icon mode * 10 + label mode (1 centred on the point, 2 below it)
	private void place(int ctrl) {
		M3DPointLabel label = new M3DPointLabel("餐厅名称", (short) 1, ctrl, (short) 1, 16, null, Color.BLACK);
		label.setLonLat(419040000, 143640000);
		label.resetPos(480, 800, 0, mRects);
	}

	@Test
	public void aLowPriorityLabelOverAnotherIsHidden() {
		// Priorities 9 then 1, both centred on the point: the second label would overlap the first
		// and is not added.
		place(901);
		place(101);
		assertEquals(1, mRects.size());
	}

	@Test
	public void aLabelOverAnotherMovesToAFreeCorner() {
		// Priorities 9 then 6, both below the point: the second label is moved, and its rectangle
		// does not meet the first.
		place(902);
		place(602);
		assertEquals(2, mRects.size());
		assertFalse(mRects.get(1).intersect(mRects.get(0)));
	}
}
