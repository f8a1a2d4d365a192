package com.syterel.com.android.migym.Business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.FreeTrialPass;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Utility.StartUpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start-up reads Config.plist into GymConfig and copies the bundled config database; the
 * screens keep membership cards and trial passes in it through GymManager and the DAOs.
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
		MasterDAO.getInstance(context).createDataBase(Utilities.getDataBasePath(context), GymConstants.CONFIGDB_NAME);
		gymManager = GymManager.getInstance(context);
	}

	@Test
	public void thePlistChoosesTheSingleChainApp() {
		assertEquals("MiGym", GymConstants.SELECT_APP);
		assertEquals("MiGym", Preferences.getCurrentChainName(context));
	}

	@Test
	public void membershipCardsAreTheChainsAndFoundWhateverTheirCaseAndSpaces() {
		Gym downtown = gym("101");
		Gym riverside = gym("102");
		assertTrue(gymManager.isMemberShipTableExist());

		gymManager.insertMembershipCard(downtown, "AB-1234", null, "Ann Lee");
		gymManager.insertMembershipCard(downtown, "ZZ-9", null, "Bob King");

		// A single-chain app shows the member's cards at every gym of the chain.
		gymManager.loadMembershipCardForGym(riverside);
		assertEquals(2, riverside.getMembershipCards().size());
		assertTrue(gymManager.isBarcodeAlreadyExist(" ab-1234 ", riverside));
		assertFalse(gymManager.isBarcodeAlreadyExist("AB-12345", riverside));

		gymManager.deleteMembershipCard(downtown, "AB-1234");
		gymManager.loadMembershipCardForGym(downtown);
		assertEquals(1, downtown.getMembershipCards().size());
		assertEquals("ZZ-9", downtown.getMembershipCards().get(0).getMembershipNumber());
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

		Gym downtown = gym("101");
		gymManager.readtFreeTrialPasses(downtown);
		assertEquals(1, downtown.getFreeTrialPasses().size());
		assertEquals("ann@mail.test", downtown.getFreeTrialPasses().get(0).getEmailOfUser());
		Gym riverside = gym("102");
		gymManager.readtFreeTrialPasses(riverside);
		assertTrue(riverside.getFreeTrialPasses().isEmpty());
	}

	private static Gym gym(String resultId) {
		Gym gym = new Gym();
		gym.setGymResultId(resultId);
		return gym;
	}
}
