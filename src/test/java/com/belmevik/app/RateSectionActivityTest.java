/*
 * Each test seeds the local backend over REST with two candidates, one national and one Acre
 * proposal, one proposal already read and one from another state, then runs the saveRanking cloud
 * function to make the user's Rank rows and stores the values LoginActivity reads. Tests click the
 * load-proposals button, wait for the progress dialog to close, and open RateSectionActivity from
 * the intent LoginActivity queued. An answer is checked twice: on screen at once, and on the
 * backend by polling the counts the app saves in the background.
 */
package com.belmevik.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.app.utils.Initializer;
import com.belmevik.app.utils.TinyDB;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseTestRule;
import com.parse.ParseUser;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loading the proposals, the rate screen, and vote, veto and skip landing on the
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class RateSectionActivityTest {

    @Rule
    public ParseTestRule parse = new ParseTestRule();

    /**
     * Set in setUp and read by the helpers and assertions of every test.
     */
    private TinyDB tinyDB;
    /**
     * The anonymous user's objectId; the Rank lookups and photo addresses use it.
     */
    private String userId;
    /**
     * objectIds of the unread national and Acre proposals, the only ones the two tabs may show.
     */
    private String proposta;
    private String propostaEstadual;
    /**
     * Built in setUp after the stored flags, so it shows the load-proposals button every test
     * clicks.
     */
    private LoginActivity login;

    /** A user who chose Acre, one candidate and one proposal for each race, and one proposal read. */
    @Before
    public void setUp() throws Exception {
        // A fresh Initializer so lists from another test can't leak through the static field.
        BelmeVik.initializer = new Initializer();
        ParseAnonymousUtils.logInInBackground().waitForCompletion();
        userId = ParseUser.getCurrentUser().getObjectId();
        // Ana Lima's state Brasil puts her in the president race and Caio Dias's Acre in the
        // governor race; rank() looks their rows up by those states.
        Backend.create("Politicos", "politicianName", "Ana Lima", "politicianParty", "PA",
                "politicianNumber", "10", "politicianImage", photo("ana"), "state", "Brasil");
        Backend.create("Politicos", "politicianName", "Caio Dias", "politicianParty", "PC",
                "politicianNumber", "45", "politicianImage", photo("caio"), "state", "Acre");
        // The leading "- " is not shown: the tab must read "Escola em tempo integral".
        proposta = Backend.create("Propostas", "newsTitle", "- Escola em tempo integral",
                "politicianNumber", "10", "priority", 1);
        // This proposal goes into lidas below, so it counts as read, is never shown, and makes
        // totalread 1.
        String lida = Backend.create("Propostas", "newsTitle", "Lida", "politicianNumber", "10", "priority", 2);
        propostaEstadual = Backend.create("PropostasEstaduais", "newsTitle", "Hospital em Rio Branco",
                "politicianNumber", "45", "state", "Acre", "priority", 1);
        // A proposal from Bahia, which the Acre user must never be given.
        Backend.create("PropostasEstaduais", "newsTitle", "Outro estado", "politicianNumber", "12",
                "state", "Bahia", "priority", 1);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("state", "Acre");
        // callFunction blocks until the reply, so the Rank rows exist before any test reads them.
        ParseCloud.callFunction("saveRanking", params);

        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        tinyDB.putBoolean("rankingCriado", true);
        tinyDB.putString("state", "Acre");
        // lidas holds the ids of proposals already answered; loading leaves them out.
        tinyDB.putList("lidas", new ArrayList<String>(Arrays.asList(lida)));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * A photo address where nothing answers, new in each test: Ion, one per process, would join a
     * request to one that an earlier test's looper dropped.
     */
    private String photo(String name) {
        // setUp signs in anew for each test, so userId, and with it each address, differs from
        // test to test.
        return "http://127.0.0.1:9/" + name + "-" + userId + ".png";
    }

    @After
    public void tearDown() throws Exception {
        Backend.clear();
    }

    private void loadProposals() throws Exception {
        login.findViewById(R.id.carregarPropostas).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        // The message tells which load this is; awaitDismissed then waits until the queries have
        // all answered, whether or not they succeed.
        assertEquals("Baixando propostas", shadowOf(dialog).getMessage().toString());
        Backend.awaitDismissed("the four queries", dialog);
    }

    private RateSectionActivity openRateSection() throws Exception {
        loadProposals();
        // LoginActivity only queues the intent; building the activity from it hands
        // RateSectionActivity the same extras.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RateSectionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RateSectionActivity.class, next).setup().get();
    }

    private static View page(RateSectionActivity activity, int section) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments whose view is gone are skipped; only one with the wanted section_number
            // and a live view counts.
            if (fragment.getArguments().getInt("section_number") == section && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + section);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void awaitField(final String className, final String objectId, final String field, final int value)
            throws Exception {
        Backend.await(className + "." + field + " = " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // optInt gives 0 for a missing field, so a counter the app hasn't saved yet reads
                // 0 until its write lands.
                return Backend.get(className, objectId).optInt(field) == value;
            }
        });
    }

    private JSONObject rank(String state) throws Exception {
        // The user's Rank row for that state's race; getJSONObject(0) throws if saveRanking made
        // none.
        return Backend.find("Rank", new JSONObject().put("userId", userId).put("state", state)).getJSONObject(0);
    }

    @Test
    public void loadingSavesTotalReadAndFillsTheProposals() throws Exception {
        loadProposals();
        assertEquals(RateSectionActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // One proposal per tab: the read one and the Bahia one were left out.
        assertEquals(1, BelmeVik.initializer.sizePresidenteNews());
        assertEquals(1, BelmeVik.initializer.sizeGovernadorNews());
        assertEquals(1, BelmeVik.initializer.getFullRankingPresidente().size());
        assertEquals("Acre", BelmeVik.initializer.getFullRankingGovernador().get(0).getString("state"));
        // totalread is saved to the user in the background, so it is polled until it reaches 1,
        // the one proposal in lidas.
        awaitField("_User", userId, "totalread", 1);
    }

    @Test
    public void failedQueryShowsServerErrorAndTheButton() throws Exception {
        // With the server down before the click every query fails; the dialog still closes, then
        // the error toast shows and the button comes back.
        parse.serverDown();
        loadProposals();
        assertEquals("Ocorreu um erro no servidor", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.carregarPropostas).getVisibility());
    }

    @Test
    public void rateScreenShowsAProposalOnEachTab() throws Exception {
        RateSectionActivity activity = openRateSection();
        assertEquals(2, activity.getSupportActionBar().getTabCount());
        assertEquals("PRESIDENTE", activity.getSupportActionBar().getTabAt(0).getText());
        assertEquals("GOVERNADOR", activity.getSupportActionBar().getTabAt(1).getText());
        assertEquals("voto x veto", ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.title_text)).getText().toString());

        final View presidente = page(activity, 1);
        assertEquals("Escola em tempo integral", text(presidente, R.id.title));
        assertEquals("Hospital em Rio Branco", text(page(activity, 2), R.id.title));
        // The photo address has nothing answering, so the image is either the photo or the app
        // icon after the load fails; stepping the clock 100 ms each turn lets delayed image
        // callbacks run.
        Backend.await("the photo, or the app icon when it fails", Duration.ofMillis(100), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) presidente.findViewById(R.id.pictureAfterRate)).getDrawable() != null;
            }
        });

        // The ranking button sits in the action bar's custom view and opens RankingSharedActivity.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.rankingButton).performClick();
        assertEquals(RankingSharedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proposalWithoutItsRankingRowIsPassedOver() {
        // The draw pile keeps a row of an earlier load that the user's rows no longer hold.
        ParseObject row = ParseObject.create("Rank");
        row.put("politicianNumber", "13");
        ParseObject proposal = ParseObject.create("Propostas");
        proposal.put("politicianNumber", "13");
        // The second call, with an empty list, leaves the current ranking without any row for
        // number 13.
        BelmeVik.initializer.initializeRankingPresidente(new ArrayList<ParseObject>(Arrays.asList(row)));
        BelmeVik.initializer.initializeRankingPresidente(new ArrayList<ParseObject>());
        BelmeVik.initializer.initializeNewsPresidente(new ArrayList<ParseObject>(Arrays.asList(proposal)));

        // Built with no intent; the only proposal is passed over, so the president tab shows its
        // empty text.
        RateSectionActivity activity = Robolectric.buildActivity(RateSectionActivity.class).setup().get();
        assertEquals("Sem novas propostas", text(page(activity, 1), R.id.title));
    }

    /** Answers the proposal on a tab, then reads the counts back from the backend. */
    private void rate(int section, int button, String panel, String color, String className, String objectId,
                      String field, String state, int points) throws Exception {
        // Section 1 is the president tab and 2 the governor tab; panel and color are the text and
        // background shown once the button is pressed.
        RateSectionActivity activity = openRateSection();
        View page = page(activity, section);
        page.findViewById(button).performClick();

        assertEquals(panel, text(page, R.id.textAfterRate));
        assertEquals(Color.parseColor(color), ((ColorDrawable) page.findViewById(R.id.afterRate).getBackground()).getColor());
        // The proposal joins lidas at once, before any backend write.
        assertTrue(tinyDB.getList("lidas").contains(objectId));
        // After one second on the looper clock the tab moves on, and with a single proposal it
        // shows the empty text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Sem novas propostas", text(page(activity, section), R.id.title));

        // The proposal's counter, then the counter and points of the user's Rank row for that
        // state, are all saved in the background, so each is polled.
        awaitField(className, objectId, field, 1);
        String rankId = rank(state).getString("objectId");
        awaitField("Rank", rankId, field, 1);
        awaitField("Rank", rankId, "points", points);
    }

    @Test
    public void voteCountsOnTheProposalAndTheRanking() throws Exception {
        // A vote on the president tab: Ana Lima 10, counted on the Brasil row, whose points go
        // from 0 to 500.
        rate(1, R.id.euVoto, "Você votou Ana Lima 10", "#1abc9c", "Propostas", proposta, "euVoto", "Brasil", 500);
    }

    @Test
    public void vetoCountsOnTheProposalAndTheRanking() throws Exception {
        // A veto on the governor tab moves Caio Dias's Acre row to -500 points.
        rate(2, R.id.euVeto, "Você vetou Caio Dias 45", "#e74c3c", "PropostasEstaduais", propostaEstadual,
                "euVeto", "Acre", -500);
    }

    @Test
    public void skipCountsAPassAndShowsTheNext() throws Exception {
        RateSectionActivity activity = openRateSection();
        // A skip marks the proposal read and adds one euPasso to it, but leaves the Rank counts
        // alone.
        page(activity, 1).findViewById(R.id.pular).performClick();

        assertTrue(tinyDB.getList("lidas").contains(proposta));
        // idle with no clock step is enough here: unlike a vote or veto, a skip shows the next
        // proposal with no delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sem novas propostas", text(page(activity, 1), R.id.title));
        awaitField("Propostas", proposta, "euPasso", 1);
        assertEquals(0, rank("Brasil").getInt("euVoto"));
    }

    @Test
    public void answeringTheLastProposalOfBothTabsOpensFinalActivity() throws Exception {
        RateSectionActivity activity = openRateSection();
        page(activity, 1).findViewById(R.id.pular).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the governor tab still holding a proposal nothing starts; the second skip empties
        // both tabs and opens FinalActivity at once, with no looper turn.
        assertNull(shadowOf(activity).getNextStartedActivity());

        page(activity, 2).findViewById(R.id.pular).performClick();
        assertEquals(FinalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
