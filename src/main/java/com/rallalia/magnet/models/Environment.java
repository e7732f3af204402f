/*
 * Represents a selectable environment with a name, a numeric id used only for ordering, and a
 * checked flag; getEnvName builds the display label from the name and a preference value stored
 * under that name.
 */
package com.rallalia.magnet.models;

import com.rallalia.magnet.utils.SharedPreferenceManager;

public class Environment implements Comparable<Environment> {

	private String envName;
	private int id;
	private Boolean isChecked = false;

	public Environment(String name, int id) {
		this.envName = name;
		this.id = id;
	}

	public String getEnvName() {
		if (!this.envName.equalsIgnoreCase("Edit")) {
			String value = SharedPreferenceManager.getInstance()
					.getStringValue(envName, "NA");

			// Unless the stored value is empty it is appended, e.g. "prod" stored as "x" shows
			// "PROD (x)", and a missing key shows "PROD (NA)".
			if (value.length() > 0) {
				return this.envName.toUpperCase() + " (" + value + ")";
			}
		}
		return this.envName.toUpperCase();
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public int compareTo(Environment another) {
		return this.id - another.id;
	}
}
