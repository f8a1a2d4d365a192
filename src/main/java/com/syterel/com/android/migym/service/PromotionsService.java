package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.service.dao.PromotionsDAO;

import java.util.Observable;
import java.util.Observer;

/**
 * Fetches the chain's announcements (promotions) through PromotionsDAO, which saves them in
 * preferences. The selected gym's promotions are then read again from what was saved, and the
 * observers are notified with the DAO's data.
 */
public class PromotionsService extends Observable {

    /**
     * One handler for the service's whole life, added to the DAO again on every fetch.
     */
    private final PromotionsServiceHandler promotionsServiceHandler = new PromotionsServiceHandler();
    private final PromotionsDAO promotionsDAO;
    private final GymManager gymManager;

    public PromotionsService(Context context, GymManager gymManager) {
        this.gymManager = gymManager;
        promotionsDAO = new PromotionsDAO(context);
    }

    public void getPromotionsDataFromAPI(String chainID) {
        // The DAO drops its observers after every answer, so the handler is added for each call.
        if (promotionsDAO.countObservers() > 0) {
            promotionsDAO.deleteObservers();
        }
        promotionsDAO.addObserver(promotionsServiceHandler);
        // A null chain id is sent as an empty one.
        promotionsDAO.getPromotionsData(chainID == null ? "" : chainID);
    }

    class PromotionsServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // The saved promotions are read again for the selected gym before the observers hear,
            // so they see the new list. With no manager or no selected gym, only the notification
            // goes out.
            if (gymManager != null) {
                Gym selectedGym = gymManager.getSelectedGym();
                if (selectedGym != null) {
                    gymManager.readPromotionsForGymFromPreference(selectedGym);
                }
            }
            // notifyObservers does nothing unless setChanged was called first.
            setChanged();
            notifyObservers(data);
            clearChanged();
        }
    }
}
