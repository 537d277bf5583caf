package cn.soldalix.groups.logic.location.listener;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Hears each page of places a PoiSearcher finds.
 */
public interface PoiSearchListener {
	void showResults(List<PoiInfo> infos);
}
