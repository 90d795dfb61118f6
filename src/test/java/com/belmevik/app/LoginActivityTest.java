/*
 * Drives LoginActivity through Robolectric against the local backend. A click signs in anonymously
 * behind a progress dialog; success opens SelectStateActivity two seconds later and failure
 * restores the button. A returning user sees the load-proposals button, or, with no stored
 * ranking, is signed out when the activity comes back. Each test waits on the dialog or moves the
 * looper clock rather than relying on timing, and clears the backend afterward.
 */
package com.belmevik.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belmevik.app.utils.TinyDB;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseTestRule;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Anonymous sign-in, and what a returning user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public ParseTestRule parse = new ParseTestRule();

    @After
    public void tearDown() throws Exception {
        Backend.clear();
    }

    @Test
    public void signInOpensSelectStateAfterTwoSeconds() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.loginButton).performClick();

        // The click hides the button and shows the dialog before any reply arrives, so both are
        // checked at once.
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.loginButton).getVisibility());
        Backend.awaitDismissed("sign-in", dialog);
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        // Backend.get throws on a failed read, so this proves the user row exists on the server
        // and not only in Parse's local state.
        assertNotNull(Backend.get("_User", ParseUser.getCurrentUser().getObjectId()));

        // Right after sign-in nothing has started; only moving the looper clock on two seconds
        // releases the delayed start of SelectStateActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectStateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedSignInShowsTheButtonAgain() throws Exception {
        // With the server down the sign-in fails and the dialog still closes, so awaitDismissed
        // serves for failure as for success.
        parse.serverDown();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.loginButton).performClick();

        Backend.awaitDismissed("failed sign-in", ShadowProgressDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
        // A failed anonymous sign-in leaves no current user behind.
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void returningUserWithRankingCanLoadProposals() throws Exception {
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        // rankingCriado is the stored flag that marks the user's ranking as made.
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean("rankingCriado", true);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.carregarPropostas).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void returningUserWithoutRankingIsLoggedOutOnRestart() throws Exception {
        // The activity is built and stopped before anyone signs in, so only the restart, start and
        // resume calls below see the new user.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.pause().stop();
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        assertNotNull(ParseUser.getCurrentUser());

        controller.restart().start().resume();
        // A signed-in user without the rankingCriado flag gets an error toast and is logged out,
        // and the screen goes back to the sign-in button.
        assertEquals("Houve um erro. Tente novamente", ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.loginButton).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.carregarPropostas).getVisibility());
    }
}
