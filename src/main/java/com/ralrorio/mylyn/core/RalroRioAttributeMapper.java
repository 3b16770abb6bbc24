package com.ralrorio.mylyn.core;

import java.util.Date;

import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;

/**
 * Attribute mapper of the task data: maps Mylyn's common attributes to the server's field IDs and
 * keeps dates in the ISO form of DateTimeUtil.
 */
public class RalroRioAttributeMapper extends TaskAttributeMapper {

	public RalroRioAttributeMapper(TaskRepository taskRepository) {
		super(taskRepository);
	}

	@Override
	public String mapToRepositoryKey(TaskAttribute parent, String key) {
		if (TaskAttribute.PRODUCT.equals(key)) {
			return "1";
		} else if (TaskAttribute.TASK_KIND.equals(key)) {
			return "2";
		} else if (TaskAttribute.STATUS.equals(key)) {
			return "3";
		} else if (TaskAttribute.USER_REPORTER.equals(key)) {
			return "4";
		} else if (TaskAttribute.USER_ASSIGNED.equals(key)) {
			return "6";
		} else if (TaskAttribute.PRIORITY.equals(key)) {
			return "8";
		} else if (TaskAttribute.TASK_KEY.equals(key)) {
			return "12";
		} else if (TaskAttribute.DATE_MODIFICATION.equals(key)) {
			return "15";
		} else if (TaskAttribute.SUMMARY.equals(key)) {
			return "17";
		} else if (TaskAttribute.DESCRIPTION.equals(key)) {
			return "21";
		}
		return key;
	}

	@Override
	public Date getDateValue(TaskAttribute attribute) {
		return DateTimeUtil.parseDateIso(attribute.getValue());
	}

	@Override
	public void setDateValue(TaskAttribute attribute, Date date) {
		attribute.setValue(date == null ? "" : DateTimeUtil.formatDateIso(date));
	}

	/**
	 * Creates a child of parent with the given id, metadata and value (a null value leaves it
	 * empty), of the default kind so the editors show it.
	 */
	public static TaskAttribute createAttribute(TaskAttribute parent, String id, String type, String label,
			String value, boolean readOnly) {
		TaskAttribute attribute = parent.createAttribute(id);
		attribute.getMetaData().defaults().setType(type).setLabel(label).setReadOnly(readOnly)
				.setKind(TaskAttribute.KIND_DEFAULT);
		if (value != null) {
			attribute.setValue(value);
		}
		return attribute;
	}

	/**
	 * Creates the child "parent id + '.' + suffix", the ids under which the editors read a
	 * cost's or a budget's values.
	 */
	public static TaskAttribute createAttributeChildID(TaskAttribute parent, String suffix, String type,
			String label, String value, boolean readOnly) {
		return createAttribute(parent, parent.getId() + "." + suffix, type, label, value, readOnly);
	}
}
