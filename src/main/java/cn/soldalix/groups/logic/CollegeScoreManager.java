package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.CollegeScoreResp;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

/**
 * The scores of a college course category; each reply is kept in the cache under getCacheKey.
 */
public final class CollegeScoreManager extends BaseLogic {

	public CollegeScoreManager(Context context) {
		super(context);
	}

	/**
	 * E.g. ("7", "12", "college_score") gives "college_score_7_12".
	 */
	public static String getCacheKey(String userId, String categoryId, String tag) {
		return String.format("%1$s_%2$s_%3$s", tag, userId, categoryId);
	}

	/**
	 * Scores changed since ts (0 for all), from the category's own address when it has one (code
	 * 3074).
	 */
	public RequestHandle queryScores(String userId, String categoryId, String extraUrl, String tag, long ts,
			ResponseListener listener) {
		String path = extraUrl != null && extraUrl.length() > 0 ? extraUrl : "/rest/college/query/score.json";
		String url = UrlBuilder.buildUrl(path + (path.indexOf('?') < 0 ? '?' : '&')
				+ String.format("userId=%1$s&categoryId=%2$s&ts=%3$d", userId, categoryId, ts));
		return sendCached(3074, 0, url, null, categoryId, userId, getCacheKey(userId, categoryId, tag), listener,
				CollegeScoreResp.class);
	}
}
