/*
 * Robolectric tests of SelectStateActivity against a Parse backend. setUp logs in an anonymous
 * user, seeds three Politicos rows and starts the activity. tapAcre clicks the first of the 27
 * states and waits for the progress dialog to close. The tests then check where the app goes next,
 * what TinyDB holds, which Rank rows exist and whether flagClickable is back on. Three cases are
 * covered: a working server, a server that is down, and a user with no objectId.
 */
package com.belmevik.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.belmevik.app.utils.TinyDB;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseTestRule;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a state builds the user's ranking on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectStateActivityTest {

    /**
     * Re-creates Parse state around every test; serverDown() on this rule switches the backend off
     * for one test.
     */
    @Rule
    public ParseTestRule parse = new ParseTestRule();

    /**
     * Built fresh for each test in setUp.
     */
    private SelectStateActivity activity;
    /**
     * Set by tapAcre so that a test can read the dialog's message afterwards.
     */
    private ProgressDialog dialog;

    @Before
    public void setUp() throws Exception {
        // Saving the ranking needs a current user with an objectId, so the anonymous login must
        // finish before the activity starts.
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        // One politician per state. After choosing Acre, the Brasil and Acre rows should be ranked
        // and the Bahia row should not.
        Backend.create("Politicos", "politicianName", "Ana Lima", "politicianNumber", "10", "state", "Brasil");
        Backend.create("Politicos", "politicianName", "Caio Dias", "politicianNumber", "45", "state", "Acre");
        Backend.create("Politicos", "politicianName", "Dora Paz", "politicianNumber", "12", "state", "Bahia");
        activity = Robolectric.buildActivity(SelectStateActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Removes the seeded and saved rows so that later tests start empty.
        Backend.clear();
    }

    private Intent tapAcre() throws Exception {
        ListView states = (ListView) activity.findViewById(R.id.state_list);
        // Guards the click position: index 0 must be Acre, as the asserts on the stored state and
        // the ranked rows expect.
        assertEquals(27, states.getAdapter().getCount());
        shadowOf(states).performItemClick(0);
        dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The next started activity is read only after this returns, so it reflects the finished
        // save path.
        Backend.awaitDismissed("saveRanking", dialog);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void choosingAStateSavesTheRanking() throws Exception {
        Intent next = tapAcre();
        assertEquals("Criando seu ranking", shadowOf(dialog).getMessage().toString());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        assertTrue(tinyDB.getBoolean("rankingCriado"));
        assertEquals("Acre", tinyDB.getString("state"));
        JSONArray rows = Backend.find("Rank", new JSONObject().put("userId", ParseUser.getCurrentUser().getObjectId()));
        Set<String> ranked = new HashSet<String>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ranked.add(row.getString("state") + " " + row.getString("politicianName"));
            assertEquals(0, row.getInt("points"));
        }
        // A set comparison, so row order is ignored. Duplicate rows would collapse into one entry
        // and go unnoticed.
        assertEquals(new HashSet<String>(java.util.Arrays.asList("Brasil Ana Lima", "Acre Caio Dias")), ranked);
    }

    @Test
    public void failedSaveRankingEnablesTapsAndStoresNothing() throws Exception {
        parse.serverDown();
        // Even when the save fails, the user is still sent to LoginActivity.
        Intent next = tapAcre();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.flagClickable);
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        assertFalse(tinyDB.getBoolean("rankingCriado"));
        // The empty string is what TinyDB returns here when no state was written.
        assertEquals("", tinyDB.getString("state"));
    }

    @Test
    public void userWithoutObjectIdGetsTheDialogClosedAndTapsBack() {
        ParseUser.logOut();
        // Makes the current user a new automatic user with no objectId. ParseTestRule.after
        // disables this again.
        ParseUser.enableAutomaticUser();
        shadowOf((ListView) activity.findViewById(R.id.state_list)).performItemClick(0);
        // No awaitDismissed is needed here: the dialog is already closed when the click returns.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertTrue(activity.flagClickable);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
