/*
 * Keeps two separate pools, one for president and one for governor, each holding proposals fetched
 * from Parse and the user's ranking rows for the matching politicians. Utils fills them through
 * the initialize methods when its queries finish. The news getters draw ranking rows from a
 * shuffled stack and return a proposal whose politicianNumber matches, so proposals come up
 * politician by politician rather than in list order. The ranking getters find the row for a given
 * proposal, and the full-ranking getters sort the rows by points for display.
 */
package com.belmevik.app.utils;

import android.util.Log;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Holds the downloaded proposals and the user's ranking rows for president and governor. It is
 * shared app-wide through BelmeVik.initializer.
 */
public class Initializer {
    private List<ParseObject> newsPresidente = new ArrayList<ParseObject>();
    private List<ParseObject> newsGovernador = new ArrayList<ParseObject>();

    private List<ParseObject> rankingGovernador = new ArrayList<ParseObject>();
    private List<ParseObject> rankingPresidente = new ArrayList<ParseObject>();

    /**
     * Shuffled copies of the ranking rows, taken from the front. When a stack is empty, the news
     * getter refills it from its ranking list and reshuffles it.
     */
    private List<ParseObject> stackPresidente = new ArrayList<ParseObject>();
    private List<ParseObject> stackGovernador = new ArrayList<ParseObject>();

    private int currentPresidente;
    private int currentPresidente2;
    private int currentPresidente3;
    private int currentPresidente4;
    private int currentPresidente5;
    private int currentPresidente6;
    private int currentPresidente7;
    private int currentPresidente8;
    private int currentGovernador;
    private int currentGovernador2;
    private int currentGovernador3;

    public void initializeNewsPresidente(List<ParseObject> news) {
        currentPresidente = 0;
        currentPresidente2 = 0;
        currentPresidente3 = 0;
        currentPresidente4 = 0;
        currentPresidente5 = 0;
        currentPresidente6 = 0;
        currentPresidente7 = 0;
        newsPresidente.clear();
        // The caller's list itself is kept and shuffled in place, so that list is reordered and
        // later removals change it too.
        newsPresidente = news;
        if (newsPresidente.size() > 0) {
            Collections.shuffle(newsPresidente, new Random(System.nanoTime()));
            Collections.shuffle(newsPresidente, new Random(System.nanoTime()));
            Collections.shuffle(newsPresidente, new Random(System.nanoTime()));
            Collections.shuffle(newsPresidente, new Random(System.nanoTime()));
        }
    }

    public void initializeNewsGovernador(List<ParseObject> news) {
        currentGovernador = 0;
        currentGovernador2 = 0;
        currentGovernador3 = 0;
        newsGovernador.clear();
        newsGovernador = news;
        if (newsGovernador.size() > 0) {
            Collections.shuffle(newsGovernador, new Random(System.nanoTime()));
            Collections.shuffle(newsGovernador, new Random(System.nanoTime()));
            Collections.shuffle(newsGovernador, new Random(System.nanoTime()));
            Collections.shuffle(newsGovernador, new Random(System.nanoTime()));
        }
    }

    public void initializeRankingGovernador(List<ParseObject> ranking) {
        rankingGovernador.clear();
        rankingGovernador = ranking;

        // The rows are added to whatever the stack still holds rather than replacing it, and the
        // combined stack is then shuffled.
        stackGovernador.addAll(rankingGovernador);
        Collections.shuffle(stackGovernador, new Random(System.nanoTime()));
        Collections.shuffle(stackGovernador, new Random(System.nanoTime()));
    }

    public void initializeRankingPresidente(List<ParseObject> ranking) {
        rankingPresidente.clear();
        rankingPresidente = ranking;

        stackPresidente.addAll(rankingPresidente);
        Collections.shuffle(stackPresidente, new Random(System.nanoTime()));
        Collections.shuffle(stackPresidente, new Random(System.nanoTime()));
    }

    public ParseObject getNewsPresidente() {
        ParseObject newsObject = null;
        int count = 20;
        ParseObject ranking;
        if (newsPresidente.size() == 0) {
            newsObject = null;
        } else if (newsPresidente.size() > 0) {
            // At most 20 rows are drawn. Suppose there are rows for 13 and 45 but proposals only
            // for 45: drawing 13 finds nothing, so another row is drawn. After 20 misses the
            // method returns null even if proposals remain.
            while (newsObject == null && count > 0) {
                count--;
                if (stackPresidente.size() == 0) {
                    stackPresidente.addAll(rankingPresidente);
                    Collections.shuffle(stackPresidente, new Random(System.nanoTime()));
                    Collections.shuffle(stackPresidente, new Random(System.nanoTime()));
                    ranking = stackPresidente.remove(0);
                } else {
                    ranking = stackPresidente.remove(0);
                }
                Log.d("StackPresidente", "Number:" + ranking.getString("politicianNumber") + " Size:" + stackPresidente.size());
                // The scan does not stop at the first match, so when several proposals share a
                // politician number, the last one in the shuffled list wins.
                for (ParseObject element : newsPresidente) {
                    if (element.getString("politicianNumber").equals(ranking.getString("politicianNumber")))
                        newsObject = element;
                }
            }
        }
        return newsObject;
    }

    public ParseObject getNewsGovernador() {
        ParseObject newsObject = null;
        int count = 20;
        ParseObject ranking;
        if (newsGovernador.size() == 0) {
            newsObject = null;
        } else if (newsGovernador.size() > 0) {
            // This uses the same draw-and-match scheme as getNewsPresidente, applied to the
            // governor stack and the governor proposals.
            while (newsObject == null && count > 0) {
                count--;
                if (stackGovernador.size() == 0) {
                    stackGovernador.addAll(rankingGovernador);
                    Collections.shuffle(stackGovernador, new Random(System.nanoTime()));
                    Collections.shuffle(stackGovernador, new Random(System.nanoTime()));
                    ranking = stackGovernador.remove(0);
                } else {
                    ranking = stackGovernador.remove(0);
                }
                for (ParseObject element : newsGovernador) {
                    if (element.getString("politicianNumber").equals(ranking.getString("politicianNumber")))
                        newsObject = element;
                }
            }
        }
        return newsObject;
    }

    /**
     * A removed proposal can no longer be matched by the news getters; the ranking stack is not
     * touched.
     */
    public void removeNewsPresidente(ParseObject news) {
        newsPresidente.remove(news);
    }

    public void removeNewsGovernador(ParseObject news) {
        newsGovernador.remove(news);
    }

    /**
     * Returns the last ranking row whose politicianNumber equals the proposal's, or null when no
     * row matches.
     */
    public ParseObject getRankingPresidente(ParseObject news) {
        ParseObject ranking = null;
        Log.e("NewsNumber1", rankingPresidente.size() + "");
        for (ParseObject element : rankingPresidente) {
            Log.d("NewsNumber2", element.getString("politicianNumber"));
            if (element.getString("politicianNumber").equals(news.getString("politicianNumber"))) {
                ranking = element;
            }
        }
        return ranking;
    }

    public ParseObject getRankingGovernador(ParseObject news) {
        ParseObject ranking = null;
        for (ParseObject element : rankingGovernador) {
            // Governor rows must match the proposal on both state and politicianNumber.
            if (element.get("state").equals(news.getString("state")) && element.get("politicianNumber").equals(news.getString("politicianNumber"))) {
                ranking = element;
            }
        }
        return ranking;
    }

    public List<ParseObject> getFullRankingPresidente() {
        // Sorts in place, highest points first. For rows with 30 and 50 points, o2 minus o1 is 20,
        // which gives 1, so the 50-point row goes first. The list returned is the same one the
        // lookup methods search, not a copy.
        Collections.sort(rankingPresidente, new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject o1, ParseObject o2) {
                return o2.getInt("points") - o1.getInt("points") < 0 ? -1 :
                        o2.getInt("points") - o1.getInt("points") == 0 ? 0 : 1;
            }
        });
        return rankingPresidente;
    }

    public List<ParseObject> getFullRankingGovernador() {
        Collections.sort(rankingGovernador, new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject o1, ParseObject o2) {
                return o2.getInt("points") - o1.getInt("points") < 0 ? -1 :
                        o2.getInt("points") - o1.getInt("points") == 0 ? 0 : 1;
            }
        });
        return rankingGovernador;
    }

    /**
     * This count shrinks as removeNewsPresidente is called.
     */
    public int sizePresidenteNews() {
        return newsPresidente.size();
    }

    public int sizeGovernadorNews() {
        return newsGovernador.size();
    }

}
