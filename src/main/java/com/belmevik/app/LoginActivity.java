/*
 * Entry screen that shows one of two buttons: anonymous sign-in, or, for a returning user, a
 * button that loads proposals. onCreate and onRestart run the same check on
 * ParseUser.getCurrentUser and the TinyDB flag rankingCriado, so the right button is chosen again
 * whenever the screen comes back. A successful anonymous login opens SelectStateActivity after a
 * short delay. The load button hands off to Utils.getNewsFromParse.
 */
package com.belmevik.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.belmevik.app.utils.CustomFontsLoader;
import com.belmevik.app.utils.TinyDB;
import com.belmevik.app.utils.Utils;

public class LoginActivity extends ActionBarActivity {


    /**
     * Local key-value store; only the rankingCriado boolean is read here.
     */
    protected TinyDB tinyDB;
    private TextView description;
    private Button loginButton;
    private Button carregarPropostas;
    private TextView belmevik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        ParseAnalytics.trackAppOpened(getIntent());

        // Set by FinalActivity's back handler so the app closes here. finish() does not end
        // onCreate, so the views below are still set up before the activity goes away.
        if (this.getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }

        tinyDB = new TinyDB(this);

        carregarPropostas = (Button) findViewById(R.id.carregarPropostas);
        belmevik = (TextView) findViewById(R.id.belmevik);
        belmevik.setTypeface(CustomFontsLoader.getTypeface(this, 3));
        description = (TextView) findViewById(R.id.description);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setTypeface(CustomFontsLoader.getTypeface(this, 0));
        carregarPropostas.setTypeface(CustomFontsLoader.getTypeface(this, 0));


        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onLoginClicked();
            }
        });
        carregarPropostas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onCarregarButtonClicked();
            }
        });

        // Three cases: a user with the flag sees only the load button; a user without it is logged
        // out with an error toast; no user sees only the login button.
        if (ParseUser.getCurrentUser() != null && tinyDB.getBoolean("rankingCriado")) {
            carregarPropostas.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);

        } else {
            // A session without rankingCriado counts as a setup that never finished, so it is
            // discarded and the user must log in again.
            if (ParseUser.getCurrentUser() != null && !tinyDB.getBoolean("rankingCriado")) {
                Toast.makeText(this, "Houve um erro. Tente novamente", Toast.LENGTH_LONG).show();
                ParseUser.logOut();
            }
            carregarPropostas.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);

        }

    }

    @Override
    protected void onRestart() {
        // Same decision as in onCreate, so coming back from SelectStateActivity shows the button
        // that fits the current user and flag.
        if (ParseUser.getCurrentUser() != null && tinyDB.getBoolean("rankingCriado")) {
            carregarPropostas.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            if (ParseUser.getCurrentUser() != null && !tinyDB.getBoolean("rankingCriado")) {
                Toast.makeText(this, "Houve um erro. Tente novamente", Toast.LENGTH_LONG).show();
                ParseUser.logOut();
            }
            carregarPropostas.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
        super.onRestart();
    }

    private void onLoginClicked() {

        // The dialog cannot be cancelled and the button is hidden, so no second login can start
        // while one is pending.
        final ProgressDialog mDialog = new ProgressDialog(LoginActivity.this);
        mDialog.setCancelable(false);
        mDialog.show();

        loginButton.setVisibility(View.GONE);
        ParseAnonymousUtils.logIn(new LogInCallback() {

            @Override
            public void done(ParseUser user, ParseException e) {
                // The dialog closes on both outcomes. On failure the button comes back so the user
                // can retry.
                mDialog.cancel();
                if (e != null)
                    loginButton.setVisibility(View.VISIBLE);
                else {
                    Handler handler = new Handler();
                    // The next screen opens 2000 ms after a successful login, with no cancellation
                    // if the user leaves first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getApplicationContext(), SelectStateActivity.class));
                        }
                    }, 2000);

                }

            }
        });
    }

    private void onCarregarButtonClicked() {
        // Passes this activity and the load button to the shared loader.
        Utils.getNewsFromParse(this, carregarPropostas);
    }
}
