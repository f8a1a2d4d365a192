/*
 * Checks two storage rules of GymManager against the config database that startUp creates. A
 * membership card inserted for one gym is loaded for another gym of the same chain, and a free
 * trial pass is read back only for the gym whose result id it carries. Before each test, startUp
 * reads the app selection from the plist, creates the database and only then fetches the
 * GymManager singleton.
 */
package com.syterel.com.android.migym.Business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.datamodels.FreeTrialPass;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Utility.StartUpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the config database that the screens' tests don't reach: a single-chain app's
 * membership cards belong to the chain, a trial pass to its gym.
 */
@RunWith(RobolectricTestRunner.class)
public class GymManagerStoreTest {
	private Context context;
	private GymManager gymManager;

	@Before
	public void startUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// As MiGym.selectApp does at every launch.
		GymConstants.SELECT_APP = new StartUpManager(context).selectAppSettingsFromPlist(context);
		// This runs before every test and ahead of getInstance, so each test finds the config
		// database in place.
		MasterDAO.getInstance(context).createDataBase(Utilities.getDataBasePath(context), GymConstants.CONFIGDB_NAME);
		gymManager = GymManager.getInstance(context);
	}

	@Test
	public void aSingleChainAppShowsTheMembersCardsAtEveryGymOfTheChain() {
		// The card is stored under gym 101 only, and the assertion below reads it back through gym
		// 102, which carries nothing but its result id.
		gymManager.insertMembershipCard(gym("101"), "AB1234", null, "Ann Lee");
		Gym riverside = gym("102");
		gymManager.loadMembershipCardForGym(riverside);
		// Exactly one card is expected: the card stored for 101 also appears for 102.
		assertEquals(1, riverside.getMembershipCards().size());
	}

	@Test
	public void aRequestedTrialPassIsReadBackForItsGymOnly() throws Exception {
		FreeTrialPass pass = new FreeTrialPass();
		pass.setGymResultId("101");
		pass.setNameOfUser("Ann Lee");
		pass.setEmailOfUser("ann@mail.test");
		pass.setPhoneNumberOfUser("5035550100");
		pass.setLocationOfGym("MiGym_Downtown");
		pass.setFreePassRequestedDate("2026-12-13");
		gymManager.insertFreePassData(pass);

		// The same pass is read for two gyms. It is present for 101, the result id it was inserted
		// with, and absent for 102.
		Gym downtown = gym("101");
		gymManager.readtFreeTrialPasses(downtown);
		assertEquals(1, downtown.getFreeTrialPasses().size());
		Gym riverside = gym("102");
		gymManager.readtFreeTrialPasses(riverside);
		assertTrue(riverside.getFreeTrialPasses().isEmpty());
	}

	/**
	 * Builds a bare Gym with only its result id set, which is all these reads have to go on.
	 */
	private static Gym gym(String resultId) {
		Gym gym = new Gym();
		gym.setGymResultId(resultId);
		return gym;
	}
}
