/*
 * Holds the state shared by the form builders: the task data whose attributes back the fields, the
 * ControlFactory that makes widgets, the locale and a client. Every field starts null and is
 * filled through its setter before the context is passed to FormBuilder.createForm.
 */
package com.ralrorio.mylyn.ui.form;

import com.ralrorio.mylyn.core.RalroRioClient;
import com.ralrorio.mylyn.ui.form.builder.ControlFactory;

import java.util.Locale;

import org.eclipse.mylyn.tasks.core.data.TaskData;

public class FormContext {

	private TaskData taskData;
	private ControlFactory controlFactory;
	/**
	 * May stay null, as ChangeStatusDialog leaves it.
	 */
	private RalroRioClient ralroRioClient;
	private Locale locale;

	public FormContext() {
	}

	public TaskData getTaskData() {
		return taskData;
	}

	public void setTaskData(TaskData taskData) {
		this.taskData = taskData;
	}

	public ControlFactory getControlFactory() {
		return controlFactory;
	}

	public void setControlFactory(ControlFactory controlFactory) {
		this.controlFactory = controlFactory;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public RalroRioClient getRalroRioClient() {
		return ralroRioClient;
	}

	public void setRalroRioClient(RalroRioClient ralroRioClient) {
		this.ralroRioClient = ralroRioClient;
	}


}
