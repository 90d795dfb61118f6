/*
 * Starts LoginActivity under Robolectric after checking that the configured application class is
 * BelmeVik. It prints the activity name, title, description and login button text to standard
 * output, then checks the title text, that the login button is shown and that the load-proposals
 * button is hidden.
 */
package com.belmevik.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: opens the launcher activity with the BelmeVik
 * application, as Android does, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public ParseTestRule parse = new ParseTestRule();

    @Test
    public void appStartsOnTheLoginScreen() {
        // Asserting the application class first makes a wrong application setup fail here, before
        // the activity is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BelmeVik);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        TextView title = (TextView) activity.findViewById(R.id.belmevik);
        TextView description = (TextView) activity.findViewById(R.id.description);
        Button login = (Button) activity.findViewById(R.id.loginButton);
        // The printed lines are for a person reading the run; only the assertions below decide the
        // result.
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println(title.getText());
        System.out.println(description.getText());
        System.out.println("[" + login.getText() + "]");

        assertEquals("BelmeVik", title.getText().toString());
        assertEquals(View.VISIBLE, login.getVisibility());
        // The load-proposals button is the one a returning user with a ranking sees, as
        // LoginActivityTest shows; on this start it must stay gone.
        assertEquals(View.GONE, activity.findViewById(R.id.carregarPropostas).getVisibility());
    }
}
