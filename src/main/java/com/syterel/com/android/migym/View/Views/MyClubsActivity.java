package com.syterel.com.android.migym.View.Views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.PreferenceService.Preferences;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.adapters.MyClubsAdapter;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "My Clubs" of the aggregate app: the clubs saved by earlier picks on the search screen (kept in
 * the preferences as JSON objects joined by "///", newest first). Picking a club selects it and
 * loads its chain (GymConfigLoadingActivity); Edit shows a remove control on every club; Add opens
 * the search screen to save another club.
 */
public class MyClubsActivity extends AppCompatActivity {

    /**
     * The stored string also ends with this separator, e.g. "A///B///". Java's split drops the
     * empty string after the last one.
     */
    private static final String CLUB_SEPARATOR = "///";

    /** The saved entries as stored, and the clubs read from them, in the same order. */
    private final List<String> clubEntries = new ArrayList<>();
    /**
     * Index i of clubs was read from index i of clubEntries. removeClub removes from both lists by
     * the same position.
     */
    private final List<Gym> clubs = new ArrayList<>();
    private ListView clubsListView;
    private TextView editButton;
    /**
     * While this is on, taps on a club do nothing (see openClub).
     */
    private boolean isEdit = false;
    private final CheckConnectivity checkConnectivity = new CheckConnectivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clubs);
        Utilities.currentActivity = this;

        clubsListView = (ListView) findViewById(R.id.my_clubs_list);
        clubsListView.setEmptyView(findViewById(R.id.my_clubs_empty));
        clubsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openClub(clubs.get(position));
            }
        });

        editButton = (TextView) findViewById(R.id.my_clubs_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = !isEdit;
                showClubs();
            }
        });
        findViewById(R.id.my_clubs_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leave edit mode so the list comes back in normal mode after a club is added.
                isEdit = false;
                startActivity(new Intent(MyClubsActivity.this, SearchScreenActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utilities.currentActivity = this;
        // a club may have been saved on the search screen meanwhile
        readClubs();
        showClubs();
        // The hint is shown only once: the flag is cleared before the toast, and only when there
        // is a club to tap.
        if (!clubs.isEmpty() && Preferences.getMyClubsScreenSwipe(this)) {
            Preferences.setMyClubsScreenSwipe(false, this);
            Toast.makeText(this, "Tap a club to open it. Tap Edit to remove clubs.", Toast.LENGTH_LONG).show();
        }
    }

    /** Reads the saved clubs; entries that cannot be read are left out (and kept as they are). */
    private void readClubs() {
        clubEntries.clear();
        clubs.clear();
        // An empty preference splits into a single empty string, which the check below skips.
        for (String entry : Preferences.getMyClubsFromPreference(this).split(CLUB_SEPARATOR)) {
            if (TextUtils.isEmpty(entry.trim())) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(entry);
                Gym gym = new Gym();
                gym.setName(json.optString("name"));
                gym.setAddress(json.optString("address"));
                gym.setCity(json.optString("city"));
                gym.setState(json.optString("state"));
                // older entries carry the id as "resultId"
                String resultId = json.optString("result_id");
                if (TextUtils.isEmpty(resultId)) {
                    resultId = json.optString("resultId");
                }
                gym.setGymResultId(resultId);
                gym.setChainName(json.optString("chain_name"));
                gym.setChainId(json.optString("chain_id"));
                gym.setIsQA(json.optBoolean("isQA", false));
                // An entry is added only after it has been read. Both lists then stay the same
                // length and in the same order.
                clubEntries.add(entry);
                clubs.add(gym);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showClubs() {
        // Edit mode cannot stay on with no clubs, since the Edit button is hidden then.
        if (clubs.isEmpty()) {
            isEdit = false;
        }
        editButton.setText(isEdit ? "Done" : "Edit");
        // INVISIBLE, not GONE, so the button keeps its place in the layout.
        editButton.setVisibility(clubs.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // The adapter gets this activity so that its remove control can call getSwipeItem.
        clubsListView.setAdapter(new MyClubsAdapter(this, clubs, isEdit, this));
    }

    /**
     * The edit control of the club at the position was tapped: after a confirmation the club is
     * removed from My Clubs.
     */
    public void getSwipeItem(boolean isDeleteClicked, final int position) {
        // The position comes from the adapter, so it is checked against the current list.
        if (!isDeleteClicked || position < 0 || position >= clubs.size()) {
            return;
        }
        Gym gym = clubs.get(position);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("Remove " + gym.getName() + " from My Clubs?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position was taken when the dialog opened. removeClub checks it
                        // again, because onResume may have reread the list since.
                        removeClub(position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        DialogUtils.setCustomFontToAlertDialog(dialog, this);
        dialog.show();
    }

    private void removeClub(int position) {
        // The list may have shrunk while the dialog was showing.
        if (position >= clubs.size()) {
            return;
        }
        clubs.remove(position);
        clubEntries.remove(position);
        // With no clubs left, the preference is cleared instead of saving an empty string.
        if (clubEntries.isEmpty()) {
            Preferences.clearMyClubsFromPreference(this);
        } else {
            // Rewritten in the stored format with a trailing separator, e.g. entries A and B give
            // "A///B///".
            Preferences.saveMyClubsToPreference(this, TextUtils.join(CLUB_SEPARATOR, clubEntries) + CLUB_SEPARATOR);
        }
        showClubs();
    }

    /**
     * Selects the club (its chain, the gym and, for a club saved from the QA backend, that backend)
     * and loads its chain's configuration, as a pick on the search screen does.
     */
    private void openClub(Gym gym) {
        if (isEdit) {
            return;
        }
        // Loading the chain's configuration needs the network, so nothing is selected while
        // offline.
        if (!checkConnectivity.checkNow(this)) {
            new DialogUtils(this).createOkAlert(getString(R.string.alert_text_unavailable_while_offline), "");
            return;
        }
        // The backend changes only when the club comes from the other backend. The base URL and
        // the saved setting then follow the club.
        if (gym.isQA() != GymConstants.isQA) {
            GymConstants.isQA = gym.isQA();
            GymConstants.MIGYM_API_BASE_URL = gym.isQA() ? GymConstants.MIGYM_API_BASE_URL_QA
                    : GymConstants.MIGYM_API_BASE_URL_PRODUCTION;
            Preferences.setCurrentDevelopmentSettingInQA(this, gym.isQA());
        }
        // These globals are set before GymConfigLoadingActivity starts, which loads the chain
        // named here.
        GymConstants.GYM_RESULT_ID = gym.getGymResultId();
        GymConstants.chainName = gym.getChainName();
        GymConfig.getInstance().currentChainName(gym.getChainName());

        Preferences.saveCurrentChainIDToPreference(this, gym.getChainId());
        Preferences.setCurrentChainName(this, gym.getChainName());
        Preferences.setSelectedGymToPreference(this, gym);
        Preferences.setSelectedGymIDInPreference(this, gym.getGymResultId());

        // Subscribes to the admin topics of both the chain and the gym.
        Utilities.subscribeToAWSTopic(this, GymConstants.ADMIN_CHANNEL + "-" + gym.getChainName(), true);
        Utilities.subscribeToAWSTopic(this, GymConstants.ADMIN_CHANNEL + "-" + gym.getGymResultId(), true);

        // The chain is saved with the current time in milliseconds, as a string.
        Preferences.saveMyChain(this, gym.getChainName(), String.valueOf(Calendar.getInstance().getTimeInMillis()));
        startActivity(new Intent(this, GymConfigLoadingActivity.class));
    }
}
