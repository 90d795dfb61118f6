/*
 * Shows the president and governor rankings as two lists on one screen, each drawn by a
 * RankingListAdapter over a ranking list held by BelmeVik.initializer. onCreate reads both lists
 * only once, when it builds the adapters, so they need to be filled before this screen opens.
 */
package com.belmevik.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.belmevik.app.utils.RankingListAdapter;

/**
 * The user's own rankings, president above and governor below, each ordered by points.
 */
public class RankingSharedActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_shared);

        ListView presidente = (ListView) findViewById(R.id.ranking_presidente);
        // Both lists share one row layout; only the list handed to the adapter differs.
        presidente.setAdapter(new RankingListAdapter(this, R.layout.ranking_list_item,
                BelmeVik.initializer.getFullRankingPresidente()));
        ListView governador = (ListView) findViewById(R.id.ranking_governador);
        governador.setAdapter(new RankingListAdapter(this, R.layout.ranking_list_item,
                BelmeVik.initializer.getFullRankingGovernador()));
    }
}
