/*
 * Tests how EventAdapter marks day headers. addSeparatorItem turns the row just added into a
 * separator, so its view type and header check change while plain rows keep TYPE_ITEM.
 */
package com.syterel.com.android.migym.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syterel.com.android.migym.Data.datamodels.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The schedule lists group classes under day headers: a header marks the row added just before it. */
@RunWith(RobolectricTestRunner.class)
public class EventAdapterTest {

	@Test
	public void separatorMarksTheLastAddedRowAsAHeader() {
		// Built on the application context with resource 0, an empty list and a null last
		// argument, so rows come only from the add calls below.
		EventAdapter adapter = new EventAdapter(RuntimeEnvironment.getApplication(), 0, new ArrayList<Event>(), null);
		Event monday = new Event();
		adapter.add(monday);
		adapter.addSeparatorItem(monday);
		adapter.add(new Event());
		adapter.add(new Event());
		Event tuesday = new Event();
		adapter.add(tuesday);
		adapter.addSeparatorItem(tuesday);

		// Rows are 0 monday, 1 and 2 plain, 3 tuesday, so headers sit at 0 and 3.
		assertEquals(EventAdapter.TYPE_SEPARATOR, adapter.getItemViewType(0));
		assertEquals(EventAdapter.TYPE_ITEM, adapter.getItemViewType(1));
		assertEquals(EventAdapter.TYPE_SEPARATOR, adapter.getItemViewType(3));
		// Row 3 reads as a header click while row 2, a plain class, does not.
		assertTrue(adapter.isClickingListHeaderItem(3));
		assertFalse(adapter.isClickingListHeaderItem(2));
	}
}
