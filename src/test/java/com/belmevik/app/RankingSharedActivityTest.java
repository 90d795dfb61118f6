/*
 * Fills the initializer with unsaved Rank objects, opens RankingSharedActivity and builds rows
 * straight from each list's adapter, reading each row's texts and rating bar. No backend call is
 * made, so everything runs on the objects held in memory.
 */
package com.belmevik.app;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevik.app.utils.Initializer;
import com.parse.ParseObject;
import com.parse.ParseTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The ranking screen lists the user's Rank rows by points.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingSharedActivityTest {

    @Rule
    public ParseTestRule parse = new ParseTestRule();

    /**
     * Builds an unsaved Rank row holding the fields the ranking rows show; nothing is sent to the
     * server.
     */
    private static ParseObject rank(String name, String party, String number, int points, int euVoto, int euVeto) {
        ParseObject rank = ParseObject.create("Rank");
        rank.put("politicianName", name);
        rank.put("politicianParty", party);
        rank.put("politicianNumber", number);
        rank.put("points", points);
        rank.put("euVoto", euVoto);
        rank.put("euVeto", euVeto);
        return rank;
    }

    private static View row(ListView list, int position) {
        // getView with no view to reuse inflates a fresh row, so any position can be read as the
        // adapter builds it without scrolling the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsBothRankingsInPointsOrder() {
        BelmeVik.initializer = new Initializer();
        // Points -500, 667 and 0 are given out of order; the list must come out by descending
        // points: 667, 0, -500.
        BelmeVik.initializer.initializeRankingPresidente(new ArrayList<ParseObject>(Arrays.asList(
                rank("Ana Lima", "PA", "10", -500, 1, 3),
                rank("Rui Costa Pimenta", "PCO", "29", 667, 5, 1),
                rank("Bia Reis", "PB", "20", 0, 0, 0))));
        BelmeVik.initializer.initializeRankingGovernador(new ArrayList<ParseObject>(Arrays.asList(
                rank("Caio Dias", "PC", "45", 0, 0, 2),
                rank("Davi Melo", "PD", "12", 500, 3, 0))));

        RankingSharedActivity activity = Robolectric.buildActivity(RankingSharedActivity.class).setup().get();
        ListView presidente = (ListView) activity.findViewById(R.id.ranking_presidente);
        ListView governador = (ListView) activity.findViewById(R.id.ranking_governador);

        assertEquals(3, presidente.getAdapter().getCount());
        View first = row(presidente, 0);
        // Rows are numbered from 1 and a middle name is cut to its initial, as Rui Costa Pimenta
        // shows; party and number follow in parentheses.
        assertEquals("1- Rui C. Pimenta", text(first, R.id.politician_adapter_name));
        assertEquals("(PCO-29)", text(first, R.id.politician_adapter_party));
        assertEquals("5", text(first, R.id.total_eu_voto));
        assertEquals("1", text(first, R.id.total_eu_veto));
        // The rating bar is filled from the points: 667 at the top shows 833, the 0 row below
        // shows 0, and 500 at the top of the governor list shows 1000.
        assertEquals(833, ((ProgressBar) first.findViewById(R.id.rating)).getProgress());
        assertEquals("2- Bia Reis", text(row(presidente, 1), R.id.politician_adapter_name));
        assertEquals(0, ((ProgressBar) row(presidente, 1).findViewById(R.id.rating)).getProgress());
        assertEquals("3- Ana Lima", text(row(presidente, 2), R.id.politician_adapter_name));

        List<String> names = Arrays.asList(text(row(governador, 0), R.id.politician_adapter_name),
                text(row(governador, 1), R.id.politician_adapter_name));
        // The governor list is sorted on its own, 500 before 0.
        assertEquals(Arrays.asList("1- Davi Melo", "2- Caio Dias"), names);
        assertEquals(1000, ((ProgressBar) row(governador, 0).findViewById(R.id.rating)).getProgress());
    }
}
