/*
 * Each test opens FinalActivity with a fresh Initializer and the stored values a returning user
 * has, a ranking already made and the state Acre, then checks where the load button or back leads.
 * Loading is watched by polling the queue of started activities for RateSectionActivity, because
 * it starts only once the backend answers. The backend is cleared after each test so users made
 * here don't reach the next.
 */
package com.belmevik.app;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belmevik.app.utils.Initializer;
import com.belmevik.app.utils.TinyDB;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTestRule;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The final screen loads more proposals only for a user linked to Facebook, and back
 * closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    @Rule
    public ParseTestRule parse = new ParseTestRule();

    @Before
    public void setUp() {
        // A new Initializer drops the proposal and ranking lists that an earlier test may have
        // left in the static field.
        BelmeVik.initializer = new Initializer();
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        tinyDB.putBoolean("rankingCriado", true);
        tinyDB.putString("state", "Acre");
    }

    @After
    public void tearDown() throws Exception {
        Backend.clear();
    }

    @Test
    public void userNotLinkedToFacebookLoadsNothing() throws Exception {
        // An anonymous user has no Facebook link, which is the case under test.
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        FinalActivity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.loginButton);
        assertEquals("Carregar mais propostas", button.getText().toString());

        button.performClick();
        // The toast with no progress dialog shows the click stopped before any request: the
        // initializer still holds no proposals and no activity was started.
        assertEquals("Conectando ao servidor", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowProgressDialog.getLatestDialog());
        assertEquals(0, BelmeVik.initializer.sizePresidenteNews());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The button comes back, and loads once the user is linked.
        assertEquals(View.VISIBLE, button.getVisibility());
        // The same anonymous user is linked to Facebook and clicks again; now the load must reach
        // RateSectionActivity.
        ParseUser.getCurrentUser().linkWithInBackground("facebook", facebook()).waitForCompletion();
        button.performClick();
        awaitRateSection();
    }

    /**
     * Auth data in the form Parse's third-party link and login take, an id and an access_token.
     */
    private static HashMap<String, String> facebook() {
        HashMap<String, String> authData = new HashMap<String, String>();
        authData.put("id", "1000");
        authData.put("access_token", "token");
        return authData;
    }

    private static void awaitRateSection() throws Exception {
        Backend.await("RateSectionActivity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the condition can be checked on every turn
                // without consuming it.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(RateSectionActivity.class.getName());
            }
        });
    }

    @Test
    public void userLinkedToFacebookLoadsMore() throws Exception {
        // Logging in with Facebook auth data makes a user that is linked from the start, so the
        // first click loads.
        ParseUser.logInWithInBackground("facebook", facebook()).waitForCompletion();
        assertTrue(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));

        FinalActivity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        activity.findViewById(R.id.loginButton).performClick();
        awaitRateSection();
    }

    @Test
    public void backClosesTheApp() {
        FinalActivity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        // Back starts LoginActivity with the EXIT extra set, and a LoginActivity built from that
        // intent finishes itself at once.
        activity.onBackPressed();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("EXIT", false));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(login.isFinishing());
    }
}
