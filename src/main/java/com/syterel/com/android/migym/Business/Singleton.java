/*
 * Holds app-wide state in one lazily created instance reached through getInstance: the list of all
 * gyms and the currently selected gym, news item and event. Callers read and write this state
 * through the accessors or the public fields directly.
 */
package com.syterel.com.android.migym.Business;

import com.syterel.com.android.migym.Data.datamodels.Event;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.NewsData;

import java.util.ArrayList;

public class Singleton {
	private static Singleton instance = null;

	/*
	 * Static variable used to synchronize access to the Singleton
	 * instance when getInstance() is first called.
	 */
	static final Object sLock = new Object();

	private ArrayList<Gym> allGyms;

	public NewsData selectedNewsData;
	public Gym selectedGym;
	public Event selectedEvent;

	boolean onlyOneProGym;


	public static Singleton getInstance(){
		// Creation happens under sLock, so two threads making the first call at the same time
		// still get one instance.
		synchronized (sLock){
			if(instance == null){
				instance = new Singleton();
			}
		}
		return instance;
	}

	private Singleton(){

	}

	public ArrayList<Gym> getAllGyms() {
		// Returns null until setAllGyms is called. The setter stores the caller's list reference,
		// so later changes to that list show up here.
		return allGyms;
	}

	public void setAllGyms(ArrayList<Gym> allGyms) {
		this.allGyms = allGyms;
	}

	public Gym getSelectedGym() {
		return selectedGym;
	}

	public void setSelectedGym(Gym selectedGym) {
		this.selectedGym = selectedGym;
	}

}
