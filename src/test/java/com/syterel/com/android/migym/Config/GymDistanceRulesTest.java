/*
 * Checks Utilities.setGymDistance and sortListByDistance with three gyms around one point: two
 * with coordinates and one with empty ones. The US country code gives the distance in miles and DE
 * gives it in kilometres.
 */
package com.syterel.com.android.migym.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syterel.com.android.migym.Data.datamodels.Gym;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The distance rules the location chooser and the search screen list by. */
@RunWith(RobolectricTestRunner.class)
public class GymDistanceRulesTest {

	private static Gym gym(String name, String latitude, String longitude) {
		Gym gym = new Gym();
		gym.setName(name);
		gym.setGymResultId(name);
		gym.setLatitude(latitude);
		gym.setLongitude(longitude);
		return gym;
	}

	@Test
	public void nearestFirstInMilesOrKilometresAndGymsWithoutAPlaceLast() {
		Gym riverside = gym("Riverside", "45.576", "-122.686");
		Gym downtown = gym("Downtown", "45.519", "-122.6794");
		// Empty latitude and longitude leave the distance null, and the sort puts such a gym after
		// the gyms that have a distance.
		Gym unknown = gym("Unknown", "", "");
		List<Gym> gyms = new ArrayList<>(Arrays.asList(unknown, riverside, downtown));
		for (Gym g : gyms) {
			Utilities.setGymDistance(g, 45.5152, -122.6784, "US");
		}
		Utilities.sortListByDistance(gyms);
		assertEquals(Arrays.asList(downtown, riverside, unknown), gyms);
		assertNull(unknown.getDistance());
		// Riverside lies 6.78 km (4.21 mi) from the city centre
		assertEquals(4.21, riverside.getDistance(), 0.02);

		// The same gym measured again with the DE country code gets its distance in kilometres,
		// 6.78 rather than 4.21.
		Utilities.setGymDistance(riverside, 45.5152, -122.6784, "DE");
		assertEquals(6.78, riverside.getDistance(), 0.02);
	}
}
