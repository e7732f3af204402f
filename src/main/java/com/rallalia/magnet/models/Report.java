/*
 * Holds one report's figures parsed from a JSON response: actual, available, target and unused
 * values as Doubles, and the target and available percentages, employee count and display type as
 * the strings the response gives.
 */
package com.rallalia.magnet.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Report {

	private Double actualValue;
	private Double availableValue;
	private Double targetValue;
	private Double unusedValue;
	private String targetPercent;
	private String availablePercent;
	private String employeecount;
	private String displayType;

	/**
	 * All values come from the nested "reportResults" object, read in field order; getDouble and
	 * getString throw on a missing key, so the field at that key and all after it stay null and
	 * their getters return null.
	 */
	public Report(JSONObject jsonReport) {

		try {
			JSONObject jsonResult = jsonReport.getJSONObject("reportResults");
			this.actualValue = jsonResult.getDouble("actualValue");
			this.availableValue = jsonResult.getDouble("availableValue");
			this.targetValue = jsonResult.getDouble("targetValue");
			// The JSON key is "unUsedValue".
			this.unusedValue = jsonResult.getDouble("unUsedValue");
			this.targetPercent = jsonResult.getString("targetPercent");
			this.availablePercent = jsonResult.getString("availablePercent");
			this.employeecount = jsonResult.getString("employeeCount");
			this.displayType = jsonResult.getString("displayType");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public Double getActualValue() {
		return this.actualValue;
	}

	public Double getAvailableValue() {
		return this.availableValue;
	}

	public Double getTargetValue() {
		return this.targetValue;
	}

	public Double getUnusedValue() {
		return this.unusedValue;
	}

	public String getTargetPercent() {
		return this.targetPercent;
	}

	public String getAvailablePercent() {
		return this.availablePercent;
	}

	public String getEmployeecount() {
		return this.employeecount;
	}

	public String getDisplayType() {
		return this.displayType;
	}

}
