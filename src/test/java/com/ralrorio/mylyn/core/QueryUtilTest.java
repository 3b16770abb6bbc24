/*
 * Checks that a query configuration survives a round trip through QueryUtil's query string. Every
 * selection list, the consultant/informant selector and the keyword come back equal, and fields
 * never set come back null rather than empty.
 */
package com.ralrorio.mylyn.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrorio.track.ws.beans.WSQueryConfigBean;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class QueryUtilTest {

	@Test
	void queryStringKeepsEverySelectionTheSelectorAndTheKeywordAndLeavesMissingOnesNull() {
		WSQueryConfigBean bean = new WSQueryConfigBean();
		bean.setSelectedProjects(new String[] { "1", "3" });
		bean.setSelectedRelScheduled(new String[] { "11" });
		bean.setSelectedIssueTypes(new String[] { "2" });
		bean.setSelectedManagers(new String[] { "1" });
		bean.setSelectedResponsibles(new String[] { "3" });
		bean.setSelectedOriginators(new String[] { "2" });
		// The entry with a comma, and the keyword with &, = and a comma, must come back whole, so
		// the encoding has to keep separator characters inside values.
		bean.setSelectedConsultantsInformants(new String[] { "4", "g,1" });
		bean.setSelectedStates(new String[] { "1", "2" });
		bean.setSelectedPriorities(new String[] { "3" });
		bean.setSelectedSeverities(new String[] { "1" });
		bean.setConsultantInformantSelector("2");
		bean.setKeyword("a&b=c, d");
		assertEquals(fields(bean), fields(QueryUtil.fromQueryString(QueryUtil.toQueryString(bean))));

		WSQueryConfigBean states = new WSQueryConfigBean();
		states.setSelectedStates(new String[] { "5" });
		// Only states is set, so in the order fields() lists them every slot but the eighth must
		// come back null.
		String expected = Arrays.deepToString(new Object[] { null, null, null, null, null, null, null,
				new String[] { "5" }, null, null, null, null });
		assertEquals(expected, fields(QueryUtil.fromQueryString(QueryUtil.toQueryString(states))));
	}

	/**
	 * Flattens the twelve compared fields into one string, so nested arrays compare by content
	 * rather than by identity.
	 */
	private static String fields(WSQueryConfigBean bean) {
		return Arrays.deepToString(new Object[] { bean.getSelectedProjects(), bean.getSelectedRelScheduled(),
				bean.getSelectedIssueTypes(), bean.getSelectedManagers(), bean.getSelectedResponsibles(),
				bean.getSelectedOriginators(), bean.getSelectedConsultantsInformants(), bean.getSelectedStates(),
				bean.getSelectedPriorities(), bean.getSelectedSeverities(), bean.getConsultantInformantSelector(),
				bean.getKeyword() });
	}
}
