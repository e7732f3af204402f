/*
 * Pairs an id with display text for spinner entries; toString returns only the text, which
 * ArrayAdapter's default row view shows.
 */
package com.rallalia.magnet.adapter;

public class SpinnerData {

    private String dataId;
    private String data;

    public SpinnerData(String dataID, String data) {
        this.data = data;
        this.dataId = dataID;
    }

    public String getDataId() {
        return dataId;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return data;
    }


}
