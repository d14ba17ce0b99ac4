/*
 * Builds the matchup bracket for one event from a JSON file in app-private storage named after the
 * event code. getLadderForEvent walks the file's category, round and race-array nesting and turns
 * each race's left and right objects into RaceStat values held by a Matchup. Any read or parse
 * failure is printed, and the ladder comes back holding the matchups added before it.
 */
package com.ixrorel.h2o.nhra.models;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ladder {
	
	private Event mEvent;
	private List<Matchup> mMatchups;

	public Event getEvent() {
		return mEvent;
	}

	public void setEvent(Event mEvent) {
		this.mEvent = mEvent;
	}

	/**
	 * Creates the list on first use, so callers get a non-null list even after setMatchups(null).
	 */
	public List<Matchup> getMatchups() {
		if (mMatchups == null) {
			mMatchups = new ArrayList<Matchup>();
		}
		return mMatchups;
	}
	
	public void setMatchups(List<Matchup> m) {
		mMatchups = m;
	}

	public static Ladder getLadderForEvent(Context context, Event event) {
		Ladder l = new Ladder();
		l.setEvent(event);
		
		try {
			// For event code 123 this opens ladders-123.json; a missing file throws into the outer
			// catch, giving a ladder with no matchups.
			FileInputStream is = context.openFileInput(String.format("ladders-%s.json", event.getEventCode()));
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();

			JSONObject obj = new JSONObject(sb.toString());
			Iterator<String> categoryNames = obj.keys();
			String category;
			
			while(categoryNames.hasNext()) {
				category = categoryNames.next();
				// optJSONObject returns null for a value that is not an object, and keys() then
				// throws, ending the whole parse; races and oneRace behave the same way.
				JSONObject allRoundsForCategory = obj.optJSONObject(category);
				Iterator<String> roundNames = allRoundsForCategory.keys(); //round
				String round;
				while(roundNames.hasNext()) {
					round = roundNames.next();
					JSONArray races = allRoundsForCategory.optJSONArray(round);
					for (int i = 0; i < races.length(); i++) {
						Matchup m = new Matchup();
						m.setRound(round);
						m.setCategory(category);
						RaceStat rStat = new RaceStat();
						RaceStat lStat = new RaceStat();
						JSONObject oneRace = races.optJSONObject(i);
						JSONObject right = oneRace.optJSONObject("right");
						if (right != null) {
							rStat.setCategory(category);
							rStat.setDriver(right.optString("driver"));
							// A missing or non-numeric value reaches parseDouble as text it
							// rejects, such as "", so the field keeps its default 0, which
							// RaceStat.isPending treats as unset.
							try {
								rStat.setElapsedTime(Double.parseDouble(right.optString("et")));
							} catch (NumberFormatException nfe) {}
							try {
								rStat.setReactionTime(Double.parseDouble(right.optString("rt")));
							} catch (NumberFormatException nfe) {}
							rStat.setWin(right.optBoolean("win"));
							try {							
								rStat.setSpeed1320(Double.parseDouble(right.optString("mph")));
							} catch (NumberFormatException nfe) {}
							// This parse has no local catch, so a missing or non-numeric position
							// stops the rest of the file, and this matchup is not added.
							rStat.setQP(Integer.parseInt(right.optString("position")));
						
							m.setRightDriver(rStat);
						}
						JSONObject left = oneRace.optJSONObject("left");
						if (left != null) {
							lStat.setCategory(category);
							lStat.setDriver(left.optString("driver"));
							try {
								lStat.setElapsedTime(Double.parseDouble(left.optString("et")));
							} catch (NumberFormatException nfe) {}
							try {
								lStat.setReactionTime(Double.parseDouble(left.optString("rt")));
							} catch (NumberFormatException nfe) {}
							lStat.setWin(left.optBoolean("win"));
							try {
								lStat.setSpeed1320(Double.parseDouble(left.optString("mph")));
							} catch (NumberFormatException nfe) {}					
							lStat.setQP(Integer.parseInt(left.optString("position")));
							
							m.setLeftDriver(lStat);
						}
						
						l.getMatchups().add(m);
					
					}
					// Re-sorts the whole list after each round by comparing round names as
					// strings, so "10" comes before "2"; Collections.sort is stable, so races
					// within a round keep file order.
					Collections.sort(l.getMatchups(), new Comparator<Matchup>() {

						@Override
						public int compare(Matchup m1, Matchup m2) {
							return m1.getRound().compareTo(m2.getRound());
						}
						
						
					});
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return l;
	}
}
