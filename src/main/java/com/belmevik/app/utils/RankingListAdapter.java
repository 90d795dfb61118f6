/*
 * Turns ranking rows into list items. Each item shows the politician's position, name, party and
 * number, a photo loaded by Picasso with rounded corners, the raw vote and veto counts, and a bar
 * filled by the share of votes. Item views are reused through a ViewHolder kept as the view's tag,
 * so the child lookups and bar setup run only when a new view is inflated.
 */
package com.belmevik.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.belmevik.app.R;

import java.util.List;

public class RankingListAdapter extends ArrayAdapter<ParseObject> {
    Context mContext;
    int resource;
    List<ParseObject> politicos;

    public RankingListAdapter(Context context, int textViewResourceId, List<ParseObject> ob) {
        super(context, textViewResourceId, ob);
        mContext = context;
        resource = textViewResourceId;
        politicos = ob;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The bar drawable and its 0 to 1000 range are set only here, on first inflation; recycled
        // views keep them.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            //View na lista
            holder.name = (TextView) convertView.findViewById(R.id.politician_adapter_name);
            holder.party = (TextView) convertView.findViewById(R.id.politician_adapter_party);
            holder.picture = (ImageView) convertView.findViewById(R.id.politician_adapter_picture);
            holder.rating = (ProgressBar) convertView.findViewById(R.id.rating);
            Drawable draw = mContext.getResources().getDrawable(R.drawable.rating_progress);
            holder.rating.setProgressDrawable(draw);
            holder.rating.setMax(1000);

            holder.euVoto = (TextView) convertView.findViewById(R.id.total_eu_voto);
            holder.euVeto = (TextView) convertView.findViewById(R.id.total_eu_veto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // Picasso loads into the holder's image view, so it drops an earlier request for a
        // recycled view. The app icon shows while loading and if the load fails.
        Picasso.with(getContext()).load(politicos.get(position).getString(Constants.kPoliticianImage))
                .placeholder(R.drawable.ic_app_icon_70dp).error(R.drawable.ic_app_icon_70dp).fit().transform(transformation).into(holder.picture);

        // The position is zero-based, so the first row is labelled "1- ". One long name is
        // replaced by a shorter form.
        if (politicos.get(position).getString(Constants.kPoliticianName).equals("Rui Costa Pimenta"))
            holder.name.setText(position + 1 + "- " + "Rui C. Pimenta");
        else
            holder.name.setText(position + 1 + "- " + politicos.get(position).getString(Constants.kPoliticianName));

        int euVoto = politicos.get(position).getInt(Constants.kEuVoto);
        int euVeto = politicos.get(position).getInt(Constants.kEuVeto);

        // Progress is the vote share scaled to 1000: 30 votes and 10 vetoes give 30000 / 40 = 750.
        // With no vetoes the bar is full, and with neither votes nor vetoes it is empty, which
        // also avoids dividing by zero.
        int progress = 0;
        if (euVeto == 0) {
            progress = 1000;
            if (euVoto == 0)
                progress = 0;
        } else
            progress = Math.round((euVoto * 1000) / (euVeto + euVoto));

        Log.d("EuVotoValue", String.valueOf(euVoto));
        Log.d("EuVetoValue", String.valueOf(euVeto));

        Log.d("PoliticianName", politicos.get(position).getString(Constants.kPoliticianName));
        holder.rating.setProgress(progress);
        // Party and number appear together in parentheses, for example (ABC-12).
        holder.party.setText("(" + politicos.get(position).getString(Constants.kPoliticianParty) + "-" + politicos.get(position).getString(Constants.kPoliticianNumber) + ")");

        holder.euVoto.setText(politicos.get(position).getInt(Constants.kEuVoto) + "");
        holder.euVeto.setText(politicos.get(position).getInt(Constants.kEuVeto) + "");

        return convertView;

    }

    /**
     * Holds the item's child views. Its constructor does nothing; getView fills the fields.
     */
    class ViewHolder {
        TextView name;
        TextView party;
        ImageView picture;
        ProgressBar rating;
        TextView euVoto;
        TextView euVeto;

        public ViewHolder(View convertview) {

        }

    }
}
