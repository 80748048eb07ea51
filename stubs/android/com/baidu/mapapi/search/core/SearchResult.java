// Stand-in for Baidu's map search (a cloud service that can't be had here; see core.NearbyPlaces): a search's answer and its error.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
