/*
 * toQueryString hands each of the bean's selection arrays, the selector and the keyword to append,
 * which URL-encodes every value in UTF-8 and joins values with commas and pairs with '&'.
 * fromQueryString reverses this: it splits the pairs, decodes each comma-separated part and fills
 * a new bean from the resulting name map. Values are encoded before they are joined, so a comma or
 * '&' inside a value cannot be read back as a separator. Empty arrays are never written, so they
 * come back as null.
 */
package com.ralrorio.mylyn.core;

import com.ralrorio.track.ws.beans.WSQueryConfigBean;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the selections, the keyword and the watcher selector of a custom query as a query URL
 * string, e.g. "projects=1,3&states=2&keyword=login", and reads them back. Option lists are not
 * kept; they are loaded again from the server.
 */
public class QueryUtil {

	public static String toQueryString(WSQueryConfigBean bean) {
		StringBuilder query = new StringBuilder();
		append(query, "projects", bean.getSelectedProjects());
		append(query, "releases", bean.getSelectedRelScheduled());
		append(query, "issueTypes", bean.getSelectedIssueTypes());
		append(query, "managers", bean.getSelectedManagers());
		append(query, "responsibles", bean.getSelectedResponsibles());
		append(query, "originators", bean.getSelectedOriginators());
		append(query, "watchers", bean.getSelectedConsultantsInformants());
		append(query, "states", bean.getSelectedStates());
		append(query, "priorities", bean.getSelectedPriorities());
		append(query, "severities", bean.getSelectedSeverities());
		// append skips only null or empty arrays, so a null selector has to be caught here;
		// wrapped in an array it would reach URLEncoder as a null element.
		if (bean.getConsultantInformantSelector() != null) {
			append(query, "selector", new String[] { bean.getConsultantInformantSelector() });
		}
		// An empty keyword is left out like a null one, so "keyword=" is never written.
		if (bean.getKeyword() != null && bean.getKeyword().length() > 0) {
			append(query, "keyword", new String[] { bean.getKeyword() });
		}
		return query.toString();
	}

	/**
	 * Names missing from the string give null selections.
	 */
	public static WSQueryConfigBean fromQueryString(String queryString) {
		Map<String, String[]> values = new LinkedHashMap<String, String[]>();
		if (queryString != null) {
			for (String pair : queryString.split("&")) {
				int equals = pair.indexOf('=');
				// A pair without '=', or with nothing before it (e.g. "=5"), is skipped.
				if (equals > 0) {
					// The -1 limit keeps trailing empty parts: "1,," gives ["1", "", ""] instead
					// of ["1"].
					String[] parts = pair.substring(equals + 1).split(",", -1);
					for (int i = 0; i < parts.length; i++) {
						parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
					}
					// If a name appears twice, the later pair replaces the earlier one.
					values.put(pair.substring(0, equals), parts);
				}
			}
		}
		WSQueryConfigBean bean = new WSQueryConfigBean();
		bean.setSelectedProjects(values.get("projects"));
		bean.setSelectedRelScheduled(values.get("releases"));
		bean.setSelectedIssueTypes(values.get("issueTypes"));
		bean.setSelectedManagers(values.get("managers"));
		bean.setSelectedResponsibles(values.get("responsibles"));
		bean.setSelectedOriginators(values.get("originators"));
		bean.setSelectedConsultantsInformants(values.get("watchers"));
		bean.setSelectedStates(values.get("states"));
		bean.setSelectedPriorities(values.get("priorities"));
		bean.setSelectedSeverities(values.get("severities"));
		if (values.containsKey("selector")) {
			// Index 0 holds the whole value, because append encoded any comma in it as %2C.
			bean.setConsultantInformantSelector(values.get("selector")[0]);
		}
		if (values.containsKey("keyword")) {
			bean.setKeyword(values.get("keyword")[0]);
		}
		return bean;
	}

	/**
	 * The '&' goes before every pair except the first, so the result never starts or ends with a
	 * separator.
	 */
	private static void append(StringBuilder query, String name, String[] values) {
		if (values == null || values.length == 0) {
			return;
		}
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(name).append('=');
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				query.append(',');
			}
			query.append(URLEncoder.encode(values[i], StandardCharsets.UTF_8));
		}
	}
}
