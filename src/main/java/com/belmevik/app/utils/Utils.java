/*
 * Holds shared helpers: a circular bitmap crop, a network check, and the loader that fetches
 * proposals and rankings before opening RateSectionActivity. getNewsFromParse starts four Parse
 * queries at once. Each callback hands its result to BelmeVik.initializer and sets its own flag.
 * syncCheck closes the dialog and moves on only once all four flags are set. Any failure sets
 * flagError, which turns that final step into a toast and a visible reload button instead of
 * navigation. The flags are static and are reset at the start of each load.
 */
package com.belmevik.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.belmevik.app.RateSectionActivity;
import com.belmevik.app.BelmeVik;

import java.util.List;

public class Utils {
    /**
     * There is one completion flag per query plus a shared error flag. Marking them volatile makes
     * each write visible across threads.
     */
    private volatile static boolean newsPresidenteFlag = false;
    private volatile static boolean rankingPresidenteFlag = false;
    private volatile static boolean newsGovernadorFlag = false;
    private volatile static boolean rankingGovernadorFlag = false;
    private volatile static boolean flagError = false;

    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The output starts fully transparent. A circle centred on the bitmap, with radius half
        // its width, is drawn, and SRC_IN keeps bitmap pixels only inside that circle. A 100x60
        // bitmap gets a circle of radius 50 centred at (50, 30), so the canvas clips the circle's
        // top and bottom.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network and having one that is not connected both count as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void getNewsFromParse(final Context context, final Button carregarMaisPropostas) {
        flagError = false;
        newsPresidenteFlag = false;
        rankingPresidenteFlag = false;
        newsGovernadorFlag = false;
        rankingGovernadorFlag = false;
        final TinyDB tinyDB = new TinyDB(context);

        // The reload button stays hidden while loading and is shown again on any query error.
        carregarMaisPropostas.setVisibility(View.GONE);

        final ProgressDialog mDialog = new ProgressDialog(context);
        mDialog.setMessage("Baixando propostas");
        mDialog.setCancelable(false);
        mDialog.show();

        //Total de notícias lidas pelo usuário
        ParseUser.getCurrentUser().put("totalread", tinyDB.getList("lidas").size());
        Log.d("Lidas", ParseUser.getCurrentUser().getInt("totalread") + "");
        // saveEventually lets the count reach the server later, even while offline, without
        // holding up the load.
        ParseUser.getCurrentUser().saveEventually();

        ParseQuery<ParseObject> queryPresidente = ParseQuery.getQuery("Propostas");
        queryPresidente.setLimit(1000);
        queryPresidente.orderByDescending("priority");
        // Proposal ids in the lidas list are excluded, so only unread proposals are fetched, at
        // most 1000, highest priority first.
        if (tinyDB.getList("lidas") != null)
            queryPresidente.whereNotContainedIn("objectId", tinyDB.getList("lidas"));

        queryPresidente.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> ob, ParseException e) {
                // On error the flag is still set, so syncCheck can finish and report the failure
                // instead of waiting for a flag that never comes.
                if (e != null) {
                    carregarMaisPropostas.setVisibility(View.VISIBLE);
                    flagError = true;
                    newsPresidenteFlag = true;
                    syncCheck(context, carregarMaisPropostas, mDialog);
                } else {
                    Log.e("PresidenteSize", ob.size() + "");
                    // The fetched list is handed over as is; Initializer keeps that same list and
                    // shuffles it.
                    BelmeVik.initializer.initializeNewsPresidente(ob);
                    newsPresidenteFlag = true;
                    syncCheck(context, carregarMaisPropostas, mDialog);
                }
            }
        });


        //Materias do governador
        ParseQuery<ParseObject> queryGovernador = ParseQuery.getQuery("PropostasEstaduais");
        // State proposals are filtered by the state saved in SelectStateActivity.
        queryGovernador.whereEqualTo("state", tinyDB.getString("state"));
        queryGovernador.setLimit(1000);
        queryGovernador.orderByDescending("priority");
        // Here the exclusion is added only when the read list is non-empty.
        if (tinyDB.getList("lidas").size() > 0)
            queryGovernador.whereNotContainedIn("objectId", tinyDB.getList("lidas"));

        queryGovernador.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> ob, ParseException e) {
                if (e != null) {
                    carregarMaisPropostas.setVisibility(View.VISIBLE);
                    flagError = true;
                    newsGovernadorFlag = true;
                    syncCheck(context, carregarMaisPropostas, mDialog);
                } else {
                    Log.e("GovernadorSize", ob.size() + "");
                    BelmeVik.initializer.initializeNewsGovernador(ob);
                    newsGovernadorFlag = true;
                    syncCheck(context, carregarMaisPropostas, mDialog);
                }
            }
        });

        //Pega o ranking para o presidente
        ParseQuery<ParseObject> queryRankingPresidente = ParseQuery.getQuery("Rank");
        queryRankingPresidente.orderByDescending("points");
        // President rankings are the current user's rows stored under the state value Brasil.
        queryRankingPresidente.whereEqualTo("state", "Brasil");
        queryRankingPresidente.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        queryRankingPresidente.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> ob, ParseException e) {
                if (e != null) {
                    carregarMaisPropostas.setVisibility(View.VISIBLE);
                    flagError = true;
                    rankingPresidenteFlag = true;
                    syncCheck(context, carregarMaisPropostas, mDialog);
                } else {
                    BelmeVik.initializer.initializeRankingPresidente(ob);
                    rankingPresidenteFlag = true;
                    syncCheck(context, carregarMaisPropostas, mDialog);
                }
            }
        });


        //Pega o ranking para o governador
        ParseQuery<ParseObject> queryRankingGovernador = ParseQuery.getQuery("Rank");
        // Both ranking queries sort by points descending; the full-ranking getters in Initializer
        // sort again before display.
        queryRankingGovernador.orderByDescending("points");
        queryRankingGovernador.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        queryRankingGovernador.whereEqualTo("state", tinyDB.getString("state"));
        queryRankingGovernador.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> ob, ParseException e) {
                if (e != null) {
                    carregarMaisPropostas.setVisibility(View.VISIBLE);
                    flagError = true;
                    rankingGovernadorFlag = true;
                    syncCheck(context, carregarMaisPropostas, mDialog);
                } else {
                    BelmeVik.initializer.initializeRankingGovernador(ob);
                    rankingGovernadorFlag = true;
                    syncCheck(context, carregarMaisPropostas, mDialog);
                }
            }
        });
    }

    /**
     * Being synchronized, this lets only one callback at a time check the flags. It does nothing
     * until all four flags are set. Then it closes the dialog and either shows the error or opens
     * RateSectionActivity.
     */
    synchronized private static void syncCheck(Context context, Button carregarMaisPropostas, ProgressDialog mDialog) {
        if (newsPresidenteFlag == true && rankingPresidenteFlag == true && newsGovernadorFlag == true && rankingGovernadorFlag == true) {
            mDialog.cancel();
            if (flagError == true) {
                Toast.makeText(context, "Ocorreu um erro no servidor", Toast.LENGTH_LONG).show();
                carregarMaisPropostas.setVisibility(View.VISIBLE);
            } else {
                Intent intent = new Intent(context, RateSectionActivity.class);
                // Needed only when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
