/*
 * Shows one proposal at a time on each of two tabs, Presidente and Governador, and records the
 * user's voto, veto or skip. The activity links action-bar tabs and a ViewPager in both directions
 * and keeps the adapter in a static field, so the static RateFragment can reach it. Each fragment
 * takes its section's current proposal from BelmeVik.initializer and looks up its ranking. After a
 * choice it removes the proposal, saves counters and asks the adapter to rebuild. Because
 * getItemPosition returns POSITION_NONE, each rebuild recreates both fragments, which then load
 * the next proposal.
 */
package com.belmevik.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.belmevik.app.utils.CustomFontsLoader;
import com.belmevik.app.utils.TinyDB;
import com.belmevik.app.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class RateSectionActivity extends ActionBarActivity implements ActionBar.TabListener {


    /**
     * Static so RateFragment.nextFragment can call notifyDataSetChanged without an activity
     * reference. It holds whichever adapter the latest onCreate created.
     */
    public static SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Static and assigned in onCreate. onTabSelected reads it, so it must be set before any tab is
     * added.
     */
    public static ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_section);

        final ActionBar actionBar = getSupportActionBar();
        // Tab navigation mode must be set before addTab in the loop below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_rate_action_bar, null);
        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all display flags, so only the home area and the custom view
        // stay visible and the default title is hidden.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView mTitleTextView = (TextView) mCustomView
                .findViewById(R.id.title_text);
        mTitleTextView.setText("voto x veto");
        mTitleTextView.setTypeface(CustomFontsLoader.getTypeface(this, 3));
        ImageView picture = (ImageView) mCustomView
                .findViewById(R.id.picture);
        picture.setImageBitmap(Utils.getCroppedBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_app_icon_70dp)));
        ProgressBar rating = (ProgressBar) mCustomView
                .findViewById(R.id.rating_action_bar);
        Drawable draw = getResources().getDrawable(R.drawable.rating_progress);
        rating.setProgressDrawable(draw);
        // The bar always shows 50 of 100; nothing here ties it to ranking data.
        rating.setMax(100);
        rating.setProgress(50);
        ImageButton rankingButton = (ImageButton) mCustomView.findViewById(R.id.rankingButton);

        // Kept for the listener below, where this refers to the anonymous class.
        final Context context = this;

        rankingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RankingSharedActivity.class);
                startActivity(intent);

            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // A swipe selects the matching tab, and onTabSelected moves the pager when a tab is
        // tapped, so the two stay in step.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // One tab per page, in page order, so tab position equals page index. The action bar
        // selects the first tab as it is added, which calls onTabSelected and needs mViewPager
        // already assigned.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so Back never returns to
        // the login or state screens.
        moveTaskToBack(true);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {

        // Works because tabs were added in page order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers start at 1: page 0 builds section 1 (Presidente), page 1 builds
            // section 2 (Governador). Fragments test only for 1, so any other value means
            // Governador.
            return RateFragment.newInstance(position + 1);
        }

        // Makes notifyDataSetChanged rebuild the pages with the next proposal
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two titles below.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale. Positions other than 0 and 1 give
            // null, which getCount never allows.
            Locale l = Locale.getDefault();

            switch (position) {
                case 0:
                    return "Presidente".toUpperCase(l);
                case 1:
                    return "Governador".toUpperCase(l);
            }

            return null;
        }
    }

    public static class RateFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Empty public constructor, needed by the framework to recreate the fragment; data arrives
         * through arguments instead.
         */
        public RateFragment() {

        }


        /**
         * The section number goes into the arguments bundle so it survives recreation by the
         * fragment manager.
         */
        public static RateFragment newInstance(int sectionNumber) {
            RateFragment fragment = new RateFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);


            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_rate, container, false);


            // Every rebuilt page starts with the confirmation panel hidden and the footer with the
            // buttons shown.
            final RelativeLayout afterRate = (RelativeLayout) rootView.findViewById(R.id.afterRate);
            afterRate.setVisibility(View.GONE);
            final RelativeLayout footer = (RelativeLayout) rootView.findViewById(R.id.footer);
            footer.setVisibility(View.VISIBLE);

            final ImageView pictureAfterRate = (ImageView) rootView.findViewById(R.id.pictureAfterRate);
            final TextView textAfterRate = (TextView) rootView.findViewById(R.id.textAfterRate);
            final TextView title = (TextView) rootView.findViewById(R.id.title);
            Button pular = (Button) rootView.findViewById(R.id.pular);
            final Button euVoto = (Button) rootView.findViewById(R.id.euVoto);
            final Button euVeto = (Button) rootView.findViewById(R.id.euVeto);
            ImageView aspas = (ImageView) rootView.findViewById(R.id.aspas);

            title.setTypeface(CustomFontsLoader.getTypeface(getActivity(), 2));
            pular.setTypeface(CustomFontsLoader.getTypeface(getActivity(), 2));

            final ParseObject news;
            // Section 1 reads the presidential queue; every other section reads the governor
            // queue.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                news = BelmeVik.initializer.getNewsPresidente();
            } else {
                news = BelmeVik.initializer.getNewsGovernador();
            }

            // A null proposal means the section's queue is empty: only the placeholder title stays
            // and every action is hidden.
            if (news == null) {
                pictureAfterRate.setVisibility(View.GONE);
                textAfterRate.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setText("Sem novas propostas");
                pular.setVisibility(View.GONE);
                euVoto.setVisibility(View.GONE);
                euVeto.setVisibility(View.GONE);
                aspas.setVisibility(View.GONE);

            } else {


                // Undoes the hidden state, since the same layout serves both cases.
                pictureAfterRate.setVisibility(View.VISIBLE);
                textAfterRate.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                pular.setVisibility(View.VISIBLE);
                euVoto.setVisibility(View.VISIBLE);
                euVeto.setVisibility(View.VISIBLE);
                aspas.setVisibility(View.VISIBLE);

                // The length tests use the raw title, before "- " is removed. A 450-character
                // title hides the quote image; 150 characters is centred; 300 keeps the image and
                // the layout's default gravity.
                if (news.getString("newsTitle") != null) {
                    title.setText(news.getString("newsTitle").replace("- ", ""));
                    if (news.getString("newsTitle").length() > 400)
                        aspas.setVisibility(View.GONE);
                    else
                        aspas.setVisibility(View.VISIBLE);
                    if (news.getString("newsTitle").length() < 200)
                        title.setGravity(Gravity.CENTER_HORIZONTAL);

                }

                // The ranking record for the politician behind this proposal; the vote buttons
                // update it.
                final ParseObject ranking;
                if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                    ranking = BelmeVik.initializer.getRankingPresidente(news);
                } else {
                    ranking = BelmeVik.initializer.getRankingGovernador(news);
                }


                // A proposal with no ranking cannot be voted on. It is dropped from the queue
                // without being added to lidas, then the pages are rebuilt.
                if (ranking == null) {
                    if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                        BelmeVik.initializer.removeNewsPresidente(news);
                    } else {
                        BelmeVik.initializer.removeNewsGovernador(news);
                    }
                    // Posted: the pager can't change its pages while it is building this one.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            nextFragment();
                        }
                    });
                } else {
                    // Offline, or when the download fails or returns no bitmap, the cropped app
                    // icon is shown instead.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        Ion.with(getActivity()).load(ranking.getString("politicianImage")).asBitmap().
                                setCallback(new FutureCallback<Bitmap>() {
                                    @Override
                                    public void onCompleted(Exception e, Bitmap result) {
                                        // The download can finish after the page was rebuilt and
                                        // the fragment detached. getResources would then throw, so
                                        // nothing is drawn.
                                        if (isAdded()) {
                                            if (e != null) {
                                                pictureAfterRate.setImageBitmap(Utils.getCroppedBitmap(BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.ic_app_icon_70dp)));

                                            } else if (result != null) {
                                                pictureAfterRate.setImageBitmap(Utils.getCroppedBitmap(result));

                                            } else {
                                                pictureAfterRate.setImageBitmap(Utils.getCroppedBitmap(BitmapFactory.decodeResource(getResources(),
                                                        R.drawable.ic_app_icon_70dp)));
                                            }
                                        }
                                    }
                                });
                    } else {
                        if (isAdded()) {
                            pictureAfterRate.setImageBitmap(Utils.getCroppedBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_app_icon_70dp)));
                        }

                    }
                    // lidas is loaded once per page build. Each click appends the proposal's
                    // object id and writes the whole list back under the same key.
                    final TinyDB tinyDB = new TinyDB(getActivity());
                    final ArrayList<String> lidas = tinyDB.getList("lidas");

                    pular.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Skipping marks the proposal as read and counts euPasso on it, but
                            // leaves the ranking untouched.
                            lidas.add(news.getObjectId());
                            tinyDB.putList("lidas", lidas);
                            news.increment("euPasso");
                            // saveEventually queues the save, so the count is kept even when
                            // offline.
                            news.saveEventually();

                            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                                BelmeVik.initializer.removeNewsPresidente(news);
                            } else {
                                BelmeVik.initializer.removeNewsGovernador(news);
                            }

                            // Moves on at once; a skip shows no confirmation.
                            nextFragment();
                        }
                    });

                    euVoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("Error", "votoEntrou");
                            // Removal comes first so nextFragment's size checks already see the
                            // shorter queue.
                            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                                BelmeVik.initializer.removeNewsPresidente(news);
                            } else {
                                BelmeVik.initializer.removeNewsGovernador(news);
                            }

                            Log.e("Error", "removeNews");
                            lidas.add(news.getObjectId());
                            tinyDB.putList("lidas", lidas);
                            Log.e("Error", "lidasSize:" + lidas.size());
                            Log.e("Error", "salvouLidas");

                            // The proposal counts its own votes, apart from the politician's
                            // ranking.
                            news.increment("euVoto");
                            news.saveEventually();
                            // The increment is local until saved, so the getInt calls below read
                            // the new count.
                            ranking.increment("euVoto");

                            int euVotou = ranking.getInt("euVoto");
                            int euVetou = ranking.getInt("euVeto");

                            // points = round((votes − vetoes) × 1000 / (votes + vetoes + 1)); the
                            // +1 keeps the divisor nonzero, and only the numerator is cast to
                            // float, which is enough for float division. Example: 3 votes and 1
                            // veto give 2000 / 5 = 400; a first vote with no vetoes gives 1000 / 2
                            // = 500. Results stay strictly between −1000 and 1000.
                            int points = Math.round((float) ((euVotou - euVetou) * 1000) / (euVotou + euVetou + 1));

                            ranking.put("points", points);

                            // Saves the new euVoto count and points together.
                            ranking.saveEventually();
                            Log.e("Error", "salvouNoServidor");

                            // Replaces the buttons with a coloured confirmation naming the
                            // politician and number from the ranking.
                            footer.setVisibility(View.GONE);
                            afterRate.setVisibility(View.VISIBLE);
                            afterRate.setBackgroundColor(Color.parseColor("#1abc9c"));
                            textAfterRate.setTypeface(CustomFontsLoader
                                    .getTypeface(getActivity(), 2));

                            textAfterRate.setText("Você votou "
                                    + ranking.getString("politicianName") + " "
                                    + ranking.getString("politicianNumber"));
                            // One politician name is swapped for a fixed shorter label.
                            if (ranking.getString("politicianName").equals("Rui Costa Pimenta"))
                                textAfterRate.setText("Você votou Rui C. Pimenta 29");

                            Log.e("Error", "apareceuVoto");

                            // Waits 1000 ms so the confirmation is visible before nextFragment
                            // rebuilds the pages.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("Error", "entrouNoHandler");
                                    nextFragment();
                                }
                            }, 1000);
                        }
                    });

                    // Same steps as euVoto, but counts euVeto and shows a different colour and
                    // wording.
                    euVeto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                                BelmeVik.initializer.removeNewsPresidente(news);
                            } else {
                                BelmeVik.initializer.removeNewsGovernador(news);
                            }


                            lidas.add(news.getObjectId());
                            tinyDB.putList("lidas", lidas);

                            news.increment("euVeto");
                            news.saveEventually();
                            ranking.increment("euVeto");


                            // Queued before points is recomputed. The saveInBackground below sends
                            // the new points value.
                            ranking.saveEventually();

                            int euVotou = ranking.getInt("euVoto");
                            int euVetou = ranking.getInt("euVeto");

                            // Same formula as for a vote. Example: 2 votes and 3 vetoes after the
                            // increment give −1000 / 6 ≈ −166.67, rounded to −167.
                            int points = Math.round((float) ((euVotou - euVetou) * 1000) / (euVotou + euVetou + 1));


                            ranking.put("points", points);

                            // The save result is ignored; the callback body is empty.
                            ranking.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException exception) {
                                }

                            });

                            footer.setVisibility(View.GONE);
                            afterRate.setVisibility(View.VISIBLE);
                            afterRate.setBackgroundColor(Color.parseColor("#e74c3c"));
                            textAfterRate.setTypeface(CustomFontsLoader
                                    .getTypeface(getActivity(), 2));

                            textAfterRate.setText("Você vetou "
                                    + ranking.getString("politicianName") + " "
                                    + ranking.getString("politicianNumber"));
                            if (ranking.getString("politicianName").equals("Rui Costa Pimenta"))
                                textAfterRate.setText("Você vetou Rui C. Pimenta 29");

                            // Same 1000 ms pause as after a vote before the next proposal.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextFragment();
                                }
                            }, 1000);

                        }
                    });
                }
            }
            return rootView;
        }


        /**
         * Called after every choice and when a proposal lacks a ranking. It opens FinalActivity
         * once both queues are empty, and always rebuilds the pages through the shared adapter.
         */
        public void nextFragment() {

            // Both queues are checked, so voting through one tab doesn't leave while the other
            // still has proposals.
            if (BelmeVik.initializer.sizePresidenteNews() == 0 && BelmeVik.initializer.sizeGovernadorNews() == 0) {
                startActivity(new Intent(getActivity(), FinalActivity.class));
            }
            // With POSITION_NONE every page is destroyed and recreated, so both tabs re-read their
            // queue heads, including the one not just voted on.
            mSectionsPagerAdapter.notifyDataSetChanged();

        }
    }

}
