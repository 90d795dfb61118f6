/*
 * Screen shown after the proposals run out. It reuses the login layout, renaming its login button
 * to a button that asks Utils.getNewsFromParse for more proposals, but only when the current user
 * is linked to Facebook. Back does not return to the voting screens: it relaunches LoginActivity
 * with the EXIT extra, which closes that screen.
 */
package com.belmevik.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseAnalytics;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.belmevik.app.utils.CustomFontsLoader;
import com.belmevik.app.utils.Utils;

public class FinalActivity extends ActionBarActivity {
    private Button carregarMaisButton;
    private boolean carregarClicked;
    private TextView belmevik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with LoginActivity, so R.id.loginButton here is the button for
        // loading more proposals.
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        ParseAnalytics.trackAppOpened(getIntent());

        carregarClicked = false;

        carregarMaisButton = (Button) findViewById(R.id.loginButton);
        belmevik = (TextView) findViewById(R.id.belmevik);
        belmevik.setTypeface(CustomFontsLoader.getTypeface(this, 3));

        carregarMaisButton.setText("Carregar mais propostas");


        carregarMaisButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button is hidden while the request starts and shown again before onClick
                // returns.
                carregarMaisButton.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Conectando ao servidor", Toast.LENGTH_LONG).show();

                if (!carregarClicked) {

                    carregarClicked = true;
                    ParseUser user = ParseUser.getCurrentUser();


                    // Anonymous users, or users not linked to Facebook, get the toast but no
                    // request.
                    if (user != null && ParseFacebookUtils.isLinked(user)) {
                        Utils.getNewsFromParse(FinalActivity.this, carregarMaisButton);
                    }
                    carregarClicked = false;
                    carregarMaisButton.setVisibility(View.VISIBLE);
                } else {
                    carregarMaisButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onRestart() {
        // Returning to this screen always shows the button again.
        carregarMaisButton.setVisibility(View.VISIBLE);
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(getApplicationContext(), LoginActivity.class);
        // With CLEAR_TOP, activities above an existing LoginActivity are removed, and that
        // instance is recreated so its onCreate reads EXIT and finishes.
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.putExtra("EXIT", true);
        startActivity(startMain);

    }

}
