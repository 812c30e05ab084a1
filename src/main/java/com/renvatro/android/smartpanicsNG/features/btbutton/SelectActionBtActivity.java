/*
 * Lets the user pick which alarm the bluetooth button sends and stores the pick. findAndInitViews
 * fills a single-choice list and checks the action already kept in the button preferences. A tap
 * calls saveAction, which posts the action to the server through ButtonActionImpl while the base
 * class's loading dialog is shown. On success the server row id and the action are stored, and the
 * screen closes with ButtonHomeActivity.ACTION_SELECTED_CODE. Leaving with back closes it with
 * CANCEL_SELECTION_CODE instead.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the alarms the button can send. The picked one is saved on the server row of the button
 * and in the button preferences.
 */
public class SelectActionBtActivity extends RenvaTroActivity {

    /**
     * Parallel to the names array built in findAndInitViews: a tap on row p saves ACTIONS[p], so
     * both arrays must keep the same order and length. For example, tapping the second row saves
     * Constants.FIRE.
     */
    private static final String[] ACTIONS = {Constants.SOS, Constants.FIRE, Constants.ASSISTANCE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_action_bt);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        ListView listActions = (ListView) findViewById(R.id.listActionsBt);
        String[] names = {getString(R.string.bt_action_sos), getString(R.string.bt_action_fire), getString(R.string.bt_action_assistance)};
        listActions.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        listActions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when the stored action is none of the three, for example before any
        // action was saved, and then no row starts checked.
        int current = Arrays.asList(ACTIONS).indexOf(BtButtonSharedPreferenceRepository.getBtButtonAction());
        if (current >= 0) {
            listActions.setItemChecked(current, true);
        }
        listActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveAction(ACTIONS[position]);
            }
        });
    }

    private void saveAction(final String action) {
        // The dialog can't be cancelled by the user, so it stays up until one of the two callbacks
        // below dismisses it.
        loading.show();
        new ButtonActionImpl().saveAction(new ServiceFinishedListener() {
            @Override
            public void finished(Object result) {
                loading.dismiss();
                try {
                    // Reads the first element of the answer's "rows" array and keeps its "Id" as
                    // the button's server id.
                    JSONObject row = new JSONObject((String) result).getJSONArray("rows").getJSONObject(0);
                    BtButtonSharedPreferenceRepository.setBtButtonServerId(row.getString("Id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the answer could not be parsed, so the chosen action is kept
                // locally whatever the shape of the server's reply.
                BtButtonSharedPreferenceRepository.setBtButtonAction(action);
                Toast.makeText(SelectActionBtActivity.this, R.string.bt_action_saved, Toast.LENGTH_SHORT).show();
                // The caller uses this code to tell a saved pick apart from a back press.
                setResult(ButtonHomeActivity.ACTION_SELECTED_CODE);
                finish();
            }

            @Override
            public void error() {
                // The screen stays open and the stored action is unchanged, so the user can tap a
                // row again.
                loading.dismiss();
                Toast.makeText(SelectActionBtActivity.this, R.string.bt_action_save_error, Toast.LENGTH_SHORT).show();
            }
        }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(),
                BtButtonSharedPreferenceRepository.getBtButtonActionUuid(), action);
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour so the caller always gets an explicit cancel code.
        setResult(ButtonHomeActivity.CANCEL_SELECTION_CODE);
        finish();
    }
}
