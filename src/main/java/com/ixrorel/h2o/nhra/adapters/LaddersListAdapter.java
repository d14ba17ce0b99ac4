/*
 * Feeds a sticky-header list with one row per matchup of a single category from a ladder, each row
 * showing both drivers' qualifying position, reaction time, elapsed time and speed, with a
 * winner's name in the emphasis color. The constructor filters the ladder's matchups down to the
 * requested category and writes that list back into the ladder, so every later call reads the
 * filtered list through the ladder. Headers come from each matchup's round code: getHeaderId
 * groups rows by round and getHeaderView turns the code into a round label.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.Ladder;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra.models.RaceStat;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LaddersListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Ladder mLadder;
    private Context mCtx;

    /**
     * Category matching ignores case, and a matchup already collected (as judged by
     * Matchup.equals) is skipped, so a duplicate in the ladder appears once. The caller's Ladder
     * object is changed: after construction its matchup list holds only this category.
     */
    public LaddersListAdapter(Ladder l, String category, Context ctx) {
        mLadder = l;
        mCtx = ctx;

        List<Matchup> matchups = new ArrayList<Matchup>(mLadder.getMatchups());
        List<Matchup> matchupsForCategory = new ArrayList<Matchup>();
        for (Matchup m : matchups) {
            if (m.getCategory().equalsIgnoreCase(category) && !matchupsForCategory.contains(m))
                matchupsForCategory.add(m);
        }

        mLadder.setMatchups(matchupsForCategory);
    }

    @Override
    public int getCount() {
        return mLadder.getMatchups().size();
    }

    @Override
    public Object getItem(int pos) {
        return mLadder.getMatchups().get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are display-only, so the list neither highlights nor reports taps on them.
        return false;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled row still holds the text and colors of the matchup it showed before, so every
        // field is set on both branches below.
        if (convertView == null)
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.list_row_ladder, null);

        Matchup m = mLadder.getMatchups().get(pos);
        RaceStat left = m.getLeftDriver();
        RaceStat right = m.getRightDriver();

        AQuery aq = new AQuery(convertView);

        if (left != null) {
            aq.id(R.id.tv_left_driver).text(left.getDriver()).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, mCtx));
            // A qualifying position of 3 shows as "#3".
            aq.id(R.id.tv_left_position).text("#" + Integer.toString(left.getQP())).typeface(Util.getFont(NHRAFonts.REGULAR, mCtx));
            aq.id(R.id.tv_left_rt).text(Double.toString(left.getReactionTime())).typeface(Util.getFont(NHRAFonts.REGULAR, mCtx));
            aq.id(R.id.tv_left_et).text(Double.toString(left.getElapsedTime())).typeface(Util.getFont(NHRAFonts.REGULAR, mCtx));
            aq.id(R.id.tv_left_mph).text(Double.toString(left.getSpeed1320())).typeface(Util.getFont(NHRAFonts.REGULAR, mCtx));

            // White is set explicitly so that a recycled row that showed a winner does not keep
            // the emphasis color.
            if (left.getWin())
                aq.id(R.id.tv_left_driver).textColor(mCtx.getResources().getColor(R.color.emphasis));
            else
                aq.id(R.id.tv_left_driver).textColor(Color.WHITE);
        } else {
            // Blanked because a recycled row still shows the previous matchup's driver.
            aq.id(R.id.tv_left_driver).text("").id(R.id.tv_left_position).text("").id(R.id.tv_left_rt).text("").id(R.id.tv_left_et).text("").id(R.id.tv_left_mph).text("");
        }

        if (right != null) {
            aq.id(R.id.tv_right_driver).text(right.getDriver()).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, mCtx));
            aq.id(R.id.tv_right_position).text("#" + Integer.toString(right.getQP())).typeface(Util.getFont(NHRAFonts.REGULAR, mCtx));
            aq.id(R.id.tv_right_rt).text(Double.toString(right.getReactionTime())).typeface(Util.getFont(NHRAFonts.REGULAR, mCtx));
            aq.id(R.id.tv_right_et).text(Double.toString(right.getElapsedTime())).typeface(Util.getFont(NHRAFonts.REGULAR, mCtx));
            aq.id(R.id.tv_right_mph).text(Double.toString(right.getSpeed1320())).typeface(Util.getFont(NHRAFonts.REGULAR, mCtx));

            if (right.getWin())
                aq.id(R.id.tv_right_driver).textColor(mCtx.getResources().getColor(R.color.emphasis));
            else
                aq.id(R.id.tv_right_driver).textColor(Color.WHITE);


        } else {
            // Same blanking as the left side, for a matchup with no right driver.
            aq.id(R.id.tv_right_driver).text("").id(R.id.tv_right_position).text("").id(R.id.tv_right_rt).text("").id(R.id.tv_right_et).text("").id(R.id.tv_right_mph).text("");
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.ladder_list_header, parent, false);

        Matchup m = mLadder.getMatchups().get(pos);
        String round = m.getRound();
        String displayedRound;
        // E1, E2 and E3 map to named rounds; any other code is labelled Finals.
        if (round.equals("E1"))
            displayedRound = "Round 1";
        else if (round.equals("E2"))
            displayedRound = "Quarterfinals";
        else if (round.equals("E3"))
            displayedRound = "Semifinals";
        else
            displayedRound = "Finals";

        AQuery aq = new AQuery(convertView);
        aq.id(R.id.tv_round).text(displayedRound).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, mCtx));

        return convertView;
    }

    @Override
    public long getHeaderId(int pos) {
        // Header ids are the round string's hash, so neighbouring rows with the same round code
        // share one header, and a new header starts where the round changes.
        Matchup m = mLadder.getMatchups().get(pos);
        String round = m.getRound();
        return round.hashCode();
    }
}
