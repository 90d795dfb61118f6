/*
 * Lets the user pick one of the listed Brazilian states and asks the Parse cloud function
 * saveRanking to create that user's ranking for the chosen state. A tap on a row passes that row's
 * state name to saveRanking. saveRanking shows a blocking dialog, calls the function with the
 * current user's object id and the state, and then opens LoginActivity whatever the outcome. Only
 * on success are the ranking flag and the chosen state stored through TinyDB. Utils later reads
 * that stored state to filter its state-level queries.
 */
package com.belmevik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.belmevik.app.utils.TinyDB;

import java.util.HashMap;

public class SelectStateActivity extends ActionBarActivity {
    public boolean flagClickable;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_state);
        ListView states = (ListView) findViewById(R.id.state_list);

        // Guards against double taps. It is cleared before the cloud call and set back only when
        // the call fails or is skipped, so extra taps while the dialog is up start no second request.
        flagClickable = true;

        Spannable text = new SpannableString("Escolha seu estado");
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(text);
        tinyDB = new TinyDB(this);

        // The adapter shows these names in this order, and the click handler indexes this same
        // array by position, so the array and the list must stay in step.
        final String[] statesName = {"Acre", "Alagoas", "Amapá", "Amazonas", "Bahia", "Ceará", "Distrito Federal", "Espírito Santo",
        "Goiás", "Maranhão", "Mato Grosso", "Mato Grosso do Sul", "Minas Gerais", "Pará", "Paraíba", "Paraná", "Piauí",
        "Pernambuco", "Rio de Janeiro", "Rio Grande do Norte", "Rio Grande do Sul", "Rondônia", "Roraima", "Santa Catarina",
        "São Paulo", "Sergipe", "Tocantins"};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, statesName);

        states.setAdapter(arrayAdapter);


        states.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flagClickable) {
                    flagClickable = false;
                    saveRanking(SelectStateActivity.this, statesName[position]);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by the user, and it is closed in both callback branches and
     * in the skip branch, so it stays up until the request settles.
     */
    public void saveRanking(final Context mContext, final String state) {
        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage("Criando seu ranking");
        mDialog.setCancelable(false);
        mDialog.show();

        HashMap<String, Object> params = new HashMap<String, Object>();

        // If the current user has no object id, the cloud call is skipped. The dialog closes, taps
        // are allowed again and LoginActivity opens with nothing stored.
        if (ParseUser.getCurrentUser().getObjectId() != null) {
            params.put("userId", ParseUser.getCurrentUser().getObjectId());
            params.put("state", state);

            ParseCloud.callFunctionInBackground("saveRanking", params, new FunctionCallback<Object>() {
                public void done(Object result, ParseException e) {
                    mDialog.cancel();
                    if (e != null) {
                        flagClickable = true;
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        // The stored state is the value Utils.getNewsFromParse later uses to
                        // filter state proposals and the state ranking.
                        tinyDB.putBoolean("rankingCriado", true);
                        tinyDB.putString("state", state);
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        } else {
            mDialog.cancel();
            flagClickable = true;
            startActivity(new Intent(mContext, LoginActivity.class));
        }
    }
}
