/*
 * Parses a filters JSON object into spinner option lists. Country, business unit and practice maps
 * are sorted by display name, while duration types keep map order. The year range is expanded into
 * yearly and quarter lists. A business-unit-to-practice-ids mapping lets getPracticeByBu build a
 * per-unit practice list on demand, looking names up in the map setPractice keeps. The constructor
 * fills every list once, and the getters hand out those same list objects.
 */
package com.rallalia.magnet.models;

import com.rallalia.magnet.adapter.SpinnerData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Filters implements Serializable {

	private List<SpinnerData> lstCountry;
	private List<SpinnerData> lstBusinessUnit;
	private List<SpinnerData> lstPractice;
	private List<SpinnerData> lstPracticeByBu;
	private List<SpinnerData> lstDuration;
	private ArrayList<SpinnerData> yearlyData;
	private ArrayList<SpinnerData> quarterlyData;
	private ArrayList<SpinnerData> quarterYearData;
	/**
	 * Practice id to name, kept from setPractice so getPracticeByBu can look up names for a unit's
	 * ids.
	 */
	HashMap<String, String> mapPractice;
	/**
	 * Raw duration_data arrays by key; setMapData reads the "year" entry from it.
	 */
	HashMap<String, String[]> mapData;
	/**
	 * Business unit key to practice ids; the ids are turned into strings to match the keys of
	 * mapPractice.
	 */
	HashMap<String, Integer[]> mapPracticeByBu;
	/**
	 * Gson type tokens giving the generic map type to deserialize into, one per JSON shape used
	 * below.
	 */
	Type mapType = new TypeToken<Map<String, String>>() {
	}.getType();
	Type mapTypeYear = new TypeToken<Map<String, String[]>>() {
	}.getType();
	Type mapTypePractice = new TypeToken<Map<String, Integer[]>>() {
	}.getType();
	/**
	 * Exclusive upper bound of the year range, one past the last listed year.
	 */
	private int maxYear;
	private int minYear;

	/**
	 * Each step needs its key; a missing key throws JSONException at that step, so that step and
	 * every later one are skipped and their fields stay null.
	 */
	public Filters(JSONObject jsonObject) {

		try {
			setCountry(jsonObject.getJSONObject("country").toString());
			setBusinessUnit(jsonObject.getJSONObject("business_unit")
					.toString());
			setPractice(jsonObject.getJSONObject("practice").toString());
			setDuration(jsonObject.getJSONObject("duration_type").toString());
			setMapData(jsonObject.getJSONObject("duration_data").toString());
			setMapPracticeByBu(jsonObject.getJSONObject("bupractice_mapping")
					.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public List<SpinnerData> getCountry() {

		return this.lstCountry;
	}

	/**
	 * Builds lstCountry from an id-to-name JSON map sorted by name, e.g.
	 * {"1":"india","2":"Brazil"} yields ("2","Brazil") then ("1","india"); the list is created
	 * only when the map has entries, so an empty map leaves it null.
	 */
	private void setCountry(String jsonCountry) {

		try {
			HashMap<String, String> mapCountry = new Gson().fromJson(
					jsonCountry, mapType);

			// Sorts keys by their display value, ignoring case; keys with equal values are ordered
			// by key, so the TreeMap keeps each of them.
			ValueComparator bvc = new ValueComparator(mapCountry);

			TreeMap<String, String> sorted_map = new TreeMap<String, String>(
					bvc);

			// putAll orders through the comparator, which reads names from mapCountry, so each key
			// inserted must be present in that map.
			sorted_map.putAll(mapCountry);
			for (Map.Entry<String, String> entry : sorted_map.entrySet()) {
				if (lstCountry == null) {
					lstCountry = new ArrayList<SpinnerData>();
				}
				lstCountry.add(new SpinnerData(entry.getKey(), entry.getValue()));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

	}

	public List<SpinnerData> getBusinessUnit() {

		return this.lstBusinessUnit;
	}

	/**
	 * Public, unlike the other setters, and replaces the whole mapping rather than appending.
	 */
	public void setMapPracticeByBu(String jsonfilter) {
		mapPracticeByBu = new Gson().fromJson(jsonfilter, mapTypePractice);
	}

	private void setBusinessUnit(String jsonUnit) {

		try {
			HashMap<String, String> mapBusinessUnit = new Gson().fromJson(
					jsonUnit, mapType);
			ValueComparator bvc = new ValueComparator(mapBusinessUnit);

			TreeMap<String, String> sorted_map = new TreeMap<String, String>(
					bvc);

			sorted_map.putAll(mapBusinessUnit);
			for (Map.Entry<String, String> entry : sorted_map.entrySet()) {
				if (lstBusinessUnit == null) {
					lstBusinessUnit = new ArrayList<SpinnerData>();
				}
				lstBusinessUnit.add(new SpinnerData(entry.getKey(), entry
						.getValue()));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

	}

	public List<SpinnerData> getPractice() {

		return this.lstPractice;
	}

	/**
	 * Pairs each of the unit's practice ids with its name from mapPractice and returns them sorted
	 * by name. The returned list is one shared instance, cleared and refilled on every call, so a
	 * list from an earlier call changes too. An empty id array rebuilds nothing and returns the
	 * previous result, or null before any result exists.
	 */
	public List<SpinnerData> getPracticeByBu(String bu) {
		Integer[] arrayPractice = null;
		HashMap<String, String> maptemp = null;
		arrayPractice = mapPracticeByBu.get(bu);

		for (int i = 0; i < arrayPractice.length; i++) {
			// The ids arrive as Integers; toString gives the string keys mapPractice uses, e.g. 7
			// becomes "7".
			String key = arrayPractice[i].toString();
			if (maptemp == null) {
				maptemp = new HashMap<String, String>();
			}
			maptemp.put(key, mapPractice.get(key));
		}

		if (maptemp != null) {
			ValueComparator bvc = new ValueComparator(maptemp);

			TreeMap<String, String> sorted_map = new TreeMap<String, String>(
					bvc);
			sorted_map.putAll(maptemp);
			if (lstPracticeByBu == null) {
				lstPracticeByBu = new ArrayList<SpinnerData>();
			}
			lstPracticeByBu.clear();

			for (Map.Entry<String, String> entry : sorted_map.entrySet()) {
				lstPracticeByBu.add(new SpinnerData(entry.getKey(), entry
						.getValue()));
			}

		}
		return lstPracticeByBu;
	}

	private void setPractice(String jsonPractice) {

		try {
			mapPractice = new Gson().fromJson(jsonPractice, mapType);
			ValueComparator bvc = new ValueComparator(mapPractice);

			TreeMap<String, String> sorted_map = new TreeMap<String, String>(
					bvc);

			sorted_map.putAll(mapPractice);

			for (Map.Entry<String, String> entry : sorted_map.entrySet()) {
				if (lstPractice == null) {
					lstPractice = new ArrayList<SpinnerData>();
				}
				lstPractice
						.add(new SpinnerData(entry.getKey(), entry.getValue()));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

	}

	public List<SpinnerData> getDuration() {

		return this.lstDuration;
	}

	/**
	 * Unlike the other lists, entries keep HashMap iteration order rather than being sorted by
	 * name.
	 */
	private void setDuration(String jsonDuration) {

		try {
			HashMap<String, String> mapDuration = new Gson().fromJson(
					jsonDuration, mapType);

			for (Map.Entry<String, String> entry : mapDuration.entrySet()) {

				if (lstDuration == null) {
					lstDuration = new ArrayList<SpinnerData>();
				}
				lstDuration
						.add(new SpinnerData(entry.getKey(), entry.getValue()));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

	}

	public HashMap<String, String[]> getMapData() {
		return this.mapData;
	}

	/**
	 * Builds three lists from the "year" array: yearlyData with one span per year, quarterYearData
	 * with plain years, and quarterlyData with four fixed quarter labels.
	 */
	private void setMapData(String jsonDuration) {
		try {
			mapData = new Gson().fromJson(jsonDuration, mapTypeYear);

			// The first entry is taken as the lowest year and the last as the highest, so with one
			// entry both branches give the same range; e.g. ["2015","2017"] gives minYear 2015 and
			// maxYear 2018.
			String[] years = mapData.get("year");
			String[] quarters = { "Q1 Apr-Jun", "Q2 Jul-Sept",
					"Q3 Oct-Dec", "Q4 Jan-Mar" };

			// get max and min year
			if (years.length == 1) {
				minYear = Integer.parseInt(years[0]);
				maxYear = minYear + 1;
			} else {
				minYear = Integer.parseInt(years[0]);
				maxYear = Integer.parseInt(years[years.length - 1]) + 1;
			}

			if (yearlyData == null) {
				yearlyData = new ArrayList<SpinnerData>();
			}
			// With minYear 2015 and maxYear 2018 this adds keys "2015", "2016", "2017" labelled
			// "2015-2016", "2016-2017", "2017-2018".
			for (int i = minYear; i < maxYear; i++) {
				yearlyData.add(new SpinnerData(Integer.toString(i), i + "-"
						+ (i + 1)));
			}

			if (quarterYearData == null) {
				quarterYearData = new ArrayList<SpinnerData>();
			}
			for (int i = minYear; i < maxYear; i++) {
				quarterYearData.add(new SpinnerData(Integer.toString(i), Integer
						.toString(i)));
			}
			if (quarterlyData == null) {
				quarterlyData = new ArrayList<SpinnerData>();
			}

			// Keys are the indexes "0" to "3", matching positions in quarters.
			for (int j = 0; j < 4; j++) {
				quarterlyData.add(new SpinnerData(Integer.toString(j),
						quarters[j]));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	public Integer getMaxYear() {
		return this.maxYear;
	}

	public Integer getMinYear() {
		return this.minYear;
	}

	public ArrayList<SpinnerData> getYearlyData() {

		return yearlyData;
	}

	/**
	 * Returns the years a quarter can be picked in, while getQuarterlyData returns the quarter
	 * labels.
	 */
	public ArrayList<SpinnerData> getQuarterYearData() {

		return quarterYearData;
	}

	public ArrayList<SpinnerData> getQuarterlyData() {

		return quarterlyData;
	}

	/**
	 * Orders keys by their values in base, case-insensitively, so both keys compared must be
	 * present in base.
	 */
	class ValueComparator implements Comparator<String> {

		Map<String, String> base;

		public ValueComparator(Map<String, String> base) {
			this.base = base;
		}

		public int compare(String a, String b) {
			int byValue = base.get(a).compareToIgnoreCase(base.get(b));
			return byValue != 0 ? byValue : a.compareTo(b);
		}
	}

}
