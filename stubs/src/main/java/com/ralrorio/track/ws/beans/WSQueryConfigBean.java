/*
 * Stand-in for the RalroRio server's web service bean of the same name (outside code that cannot be
 * had here): a plain JavaBean with the members the plug-in, the connector core and the server
 * stand-in use. The web service wire writes it with java.beans.XMLEncoder.
 */
package com.ralrorio.track.ws.beans;

/**
 * The configuration of a custom query: the option lists for the selected projects and the
 * selections made in each, the watcher selector and a keyword.
 */
public class WSQueryConfigBean {

	private WSTreeNode[] projects;
	private WSTreeNode[] relScheduled;
	private WSLabelValueBean[] issueTypes;
	private WSLabelValueBean[] managers;
	private WSLabelValueBean[] states;
	private WSLabelValueBean[] priorities;
	private WSLabelValueBean[] originators;
	private WSLabelValueBean[] responsibles;
	private WSLabelValueBean[] consultantsInformants;
	private WSLabelValueBean[] severities;
	private String[] selectedProjects;
	private String[] selectedRelScheduled;
	private String[] selectedIssueTypes;
	private String[] selectedManagers;
	private String[] selectedStates;
	private String[] selectedPriorities;
	private String[] selectedOriginators;
	private String[] selectedResponsibles;
	private String[] selectedConsultantsInformants;
	private String[] selectedSeverities;
	private String consultantInformantSelector;
	private String keyword;

	public WSTreeNode[] getProjects() {
		return projects;
	}

	public void setProjects(WSTreeNode[] projects) {
		this.projects = projects;
	}

	public WSTreeNode[] getRelScheduled() {
		return relScheduled;
	}

	public void setRelScheduled(WSTreeNode[] relScheduled) {
		this.relScheduled = relScheduled;
	}

	public WSLabelValueBean[] getIssueTypes() {
		return issueTypes;
	}

	public void setIssueTypes(WSLabelValueBean[] issueTypes) {
		this.issueTypes = issueTypes;
	}

	public WSLabelValueBean[] getManagers() {
		return managers;
	}

	public void setManagers(WSLabelValueBean[] managers) {
		this.managers = managers;
	}

	public WSLabelValueBean[] getStates() {
		return states;
	}

	public void setStates(WSLabelValueBean[] states) {
		this.states = states;
	}

	public WSLabelValueBean[] getPriorities() {
		return priorities;
	}

	public void setPriorities(WSLabelValueBean[] priorities) {
		this.priorities = priorities;
	}

	public WSLabelValueBean[] getOriginators() {
		return originators;
	}

	public void setOriginators(WSLabelValueBean[] originators) {
		this.originators = originators;
	}

	public WSLabelValueBean[] getResponsibles() {
		return responsibles;
	}

	public void setResponsibles(WSLabelValueBean[] responsibles) {
		this.responsibles = responsibles;
	}

	public WSLabelValueBean[] getConsultantsInformants() {
		return consultantsInformants;
	}

	public void setConsultantsInformants(WSLabelValueBean[] consultantsInformants) {
		this.consultantsInformants = consultantsInformants;
	}

	public WSLabelValueBean[] getSeverities() {
		return severities;
	}

	public void setSeverities(WSLabelValueBean[] severities) {
		this.severities = severities;
	}

	public String[] getSelectedProjects() {
		return selectedProjects;
	}

	public void setSelectedProjects(String[] selectedProjects) {
		this.selectedProjects = selectedProjects;
	}

	public String[] getSelectedRelScheduled() {
		return selectedRelScheduled;
	}

	public void setSelectedRelScheduled(String[] selectedRelScheduled) {
		this.selectedRelScheduled = selectedRelScheduled;
	}

	public String[] getSelectedIssueTypes() {
		return selectedIssueTypes;
	}

	public void setSelectedIssueTypes(String[] selectedIssueTypes) {
		this.selectedIssueTypes = selectedIssueTypes;
	}

	public String[] getSelectedManagers() {
		return selectedManagers;
	}

	public void setSelectedManagers(String[] selectedManagers) {
		this.selectedManagers = selectedManagers;
	}

	public String[] getSelectedStates() {
		return selectedStates;
	}

	public void setSelectedStates(String[] selectedStates) {
		this.selectedStates = selectedStates;
	}

	public String[] getSelectedPriorities() {
		return selectedPriorities;
	}

	public void setSelectedPriorities(String[] selectedPriorities) {
		this.selectedPriorities = selectedPriorities;
	}

	public String[] getSelectedOriginators() {
		return selectedOriginators;
	}

	public void setSelectedOriginators(String[] selectedOriginators) {
		this.selectedOriginators = selectedOriginators;
	}

	public String[] getSelectedResponsibles() {
		return selectedResponsibles;
	}

	public void setSelectedResponsibles(String[] selectedResponsibles) {
		this.selectedResponsibles = selectedResponsibles;
	}

	public String[] getSelectedConsultantsInformants() {
		return selectedConsultantsInformants;
	}

	public void setSelectedConsultantsInformants(String[] selectedConsultantsInformants) {
		this.selectedConsultantsInformants = selectedConsultantsInformants;
	}

	public String[] getSelectedSeverities() {
		return selectedSeverities;
	}

	public void setSelectedSeverities(String[] selectedSeverities) {
		this.selectedSeverities = selectedSeverities;
	}

	public String getConsultantInformantSelector() {
		return consultantInformantSelector;
	}

	public void setConsultantInformantSelector(String consultantInformantSelector) {
		this.consultantInformantSelector = consultantInformantSelector;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
