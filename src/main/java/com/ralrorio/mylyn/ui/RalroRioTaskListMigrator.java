package com.ralrorio.mylyn.ui;

import com.ralrorio.mylyn.core.DateTimeUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.mylyn.tasks.core.AbstractTaskListMigrator;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.w3c.dom.Element;

/**
 * Migrates tasks from the older task list format.
 */
public class RalroRioTaskListMigrator extends AbstractTaskListMigrator {
	/**
	 * Element names of the older task list format: "RalrorioTask" and "RalrorioQuery". They must
	 * match the saved XML exactly.
	 */
	private static final String KEY_TRACK_PLUS = "Ralrorio";

	private static final String KEY_TRACK_PLUS_TASK = KEY_TRACK_PLUS + "Task";

	private static final String KEY_TRACK_PLUS_QUERY = KEY_TRACK_PLUS + "Query";

	@Override
	public String getConnectorKind() {
		return "ralrorio";
	}

	@Override
	public String getTaskElementName() {
		return KEY_TRACK_PLUS_TASK;
	}

	@Override
	public Set<String> getQueryElementNames() {
		Set<String> names = new HashSet<String>();
		names.add(KEY_TRACK_PLUS_QUERY);
		return names;
	}

	/**
	 * Query elements are recognized, but nothing is copied from them.
	 */
	@Override
	public void migrateQuery(IRepositoryQuery query, Element element) {
	}

	@Override
	public void migrateTask(ITask task, Element element) {
		//restore the modification date
		String lastModDate = element.getAttribute("LastModified");
		// The parsed date drives the task's modification date. The unparsed string is also stored
		// under attribute "15".
		task.setModificationDate(DateTimeUtil.parseDateIso(lastModDate));
		//keep the raw change date as task attribute
		task.setAttribute("15",lastModDate);
	}
}
