/*
 * Shows glossary terms from the content provider as an expandable list: each term is a group, and
 * its definition is the child row beneath it. onCreateView inflates the layout and keeps an AQuery
 * over it. onActivityCreated uses that AQuery to wire up the list, queries every term sorted
 * case-insensitively, and hands the cursor to the inner adapter. The adapter runs a second query
 * for each group's children and inflates its own row layouts, styling rows by whether the group is
 * expanded.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

public class GlossaryFragment extends Fragment {

	/**
	 * Set in onCreateView and read in onActivityCreated, so the view must be created before the
	 * list is wired up.
	 */
	AQuery aq;
	
	public static GlossaryFragment newInstance(){
		return new GlossaryFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View mainLayout = inflater.inflate(R.layout.frag_glossary, null);
		aq = new AQuery(mainLayout);
		return mainLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		final ExpandableListView elv = (ExpandableListView) aq.id(R.id.elv_glossary).getView();
		// Only one term is kept expanded at a time
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			// When the group just expanded equals this position, the collapse is skipped, so
			// re-expanding the same group never collapses itself.
			int lastExpandedPosition;
			
			@Override
			public void onGroupExpand(int groupPosition) {
				if(lastExpandedPosition != -1 && groupPosition != lastExpandedPosition)
					elv.collapseGroup(lastExpandedPosition);
				
				lastExpandedPosition = groupPosition;
			}
		});
		// Column order matters: index 1 is "term", which getChildrenCursor and getGroupView read
		// by position. Sorting on upper(term) orders "apple", "Brake" and "clutch" alphabetically
		// regardless of case.
		Cursor c = getActivity().getContentResolver().query(NHRAContracts.Glossary.CONTENT_URI,
							new String[]{"_id", "term", "definition"},
					null, null, "upper(term)");
		// getGroupView and getChildView below inflate their own layouts and set the text
		// themselves, so the stock layouts and column mappings passed here do not decide how rows
		// look.
		SimpleCursorTreeAdapter adapter = new GlossaryAdapter(getActivity(), c,
				android.R.layout.simple_expandable_list_item_1,
				new String[]{"term"}, new int[]{android.R.id.text1},
				android.R.layout.simple_list_item_1, new String[]{"definition"},
				new int[]{android.R.id.text1});
		elv.setAdapter(adapter);
	}
	
	private class GlossaryAdapter extends SimpleCursorTreeAdapter {
		
		public GlossaryAdapter(Context context, Cursor cursor, int groupLayout,
				String[] groupFrom, int[] groupTo, int childLayout, String[] childFrom,
				int[] childTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
					childFrom, childTo);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor term) {
			// Runs once per group to fetch every row whose term equals the group's term (column 1
			// of the group cursor). If a term is stored twice, each of its groups lists both
			// definitions. Column 1 of this cursor is "definition", which getChildView reads.
			return getActivity().getContentResolver().query(NHRAContracts.Glossary.CONTENT_URI,
					new String[]{"_id", "definition"},
					"term = ?",
					new String[]{term.getString(1)}, null);
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
			Cursor c = getCursor();
			// The group cursor is shared by all rows, so it is repositioned on every call before
			// column 1 is read.
			c.moveToPosition(groupPosition);
			
			// Recycled rows keep their old font and background, so both branches below reset them.
			if(convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_row_glossary_term, null);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.tv_term).text(c.getString(1));
			
			if(isExpanded){
				aq.id(R.id.tv_term).text(c.getString(1));
				aq.id(R.id.tv_term).typeface(Util.getFont(NHRAFonts.MEDIUM, getActivity()));
				convertView.setBackgroundColor(0xFF242424);
			}else{
				aq.id(R.id.tv_term).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
			if(convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_row_glossary_definition, null);
			AQuery aq = new AQuery(convertView);
			// getChild returns the children cursor already moved to childPosition; column 1 holds
			// the definition.
			Cursor c = getChild(groupPosition, childPosition);
			aq.id(R.id.tv_definition).text(c.getString(1));
			aq.id(R.id.tv_definition).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
			
			// Uses the same dark colour as an expanded group, so the definition reads as part of
			// its term.
			convertView.setBackgroundColor(0xFF242424);
			return convertView;
		}
	}
}
