/*
 * Stands in for the RalroRio server's web service (its real server cannot be had here): the data
 * loaded from ralrorio-data.txt and the operations of the wire, done for real on that data.
 */
package com.ralrorio.stubs.server;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.ralrorio.track.ws.beans.WSBudgetBean;
import com.ralrorio.track.ws.beans.WSCostBean;
import com.ralrorio.track.ws.beans.WSEditItemContextBean;
import com.ralrorio.track.ws.beans.WSFormBean;
import com.ralrorio.track.ws.beans.WSFormFieldBean;
import com.ralrorio.track.ws.beans.WSFormPanelBean;
import com.ralrorio.track.ws.beans.WSFormTabBean;
import com.ralrorio.track.ws.beans.WSLabelValueBean;
import com.ralrorio.track.ws.beans.WSQueryConfigBean;
import com.ralrorio.track.ws.beans.WSTreeNode;

/**
 * The in-memory tracker. Not thread-safe by itself: the server calls it under one lock.
 */
class RalroRioService {

	/**
	 * A refused call: the HTTP status and the plain text message sent back.
	 */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * One item: its field values by field id, private flag, watchers ("inf", "infG", "cons",
	 * "consG" id lists), costs, budgets and history rows (date, user, field, old, new).
	 */
	static class Item {
		String id;
		boolean priv;
		Map<String, String> v = new HashMap<>();
		Map<String, List<String>> w = new HashMap<>();
		List<WSCostBean> costs = new ArrayList<>();
		WSBudgetBean budget, est;
		List<String[]> hist = new ArrayList<>();

		String get(String f) {
			return v.getOrDefault(f, "");
		}

		List<String> w(String kind) {
			return w.computeIfAbsent(kind, k -> new ArrayList<>());
		}
	}

	static final Set<String> FIXED = Set.of("1", "2", "4", "12", "13", "15");
	static final Predicate<String> EDIT = f -> !FIXED.contains(f);
	static final Predicate<String> STATUS = "3"::equals;
	static final String[] WATCH = { "inf", "infG", "cons", "consG" };
	static final String[] SEL_FIELDS = { "1", "7", "2", "5", "3", "8", "4", "6", "9" };

	/** Tables id -> name by kind: person, group, issuetype, state, priority, severity, account, set, field, ftype, release&lt;project&gt;. */
	final Map<String, Map<String, String>> tables = new HashMap<>();
	final Map<String, String[]> users = new HashMap<>(), projects = new LinkedHashMap<>();
	final Map<String, List<String>> projectTypes = new HashMap<>();
	final Map<String, WSFormBean> forms = new HashMap<>();
	final List<String[]> folders = new ArrayList<>(), queries = new ArrayList<>();
	final Map<String, Item> items = new LinkedHashMap<>();
	int lastCost;

	RalroRioService(InputStream data) {
		WSFormBean form = null;
		WSFormTabBean tab = null;
		WSFormPanelBean panel = null;
		for (String line : new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8)).lines()
				.collect(Collectors.toList())) {
			if (line.startsWith("#") || !line.contains("|")) {
				continue;
			}
			String[] p = line.replace("\\n", "\n").split("\\|", -1);
			switch (p[0]) {
			case "user" -> users.put(p[1], p);
			case "project" -> projects.put(p[1], p);
			case "release" -> table("release" + p[1]).put(p[2], p[3]);
			case "ptypes" -> projectTypes.put(p[1], Arrays.asList(p[2].split(",")));
			case "field" -> {
				table("field").put(p[1], p[2]);
				table("ftype").put(p[1], p[3]);
			}
			case "layout" -> {
				form = new WSFormBean();
				form.setTabs(new WSFormTabBean[0]);
				for (String type : p[2].split(",")) {
					forms.put(type, form);
				}
			}
			case "tab" -> {
				tab = new WSFormTabBean();
				tab.setLabel(p[1]);
				tab.setPanels(new WSFormPanelBean[0]);
				form.setTabs(add(form.getTabs(), tab));
			}
			case "panel" -> {
				panel = panel(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
				tab.setPanels(add(tab.getPanels(), panel));
			}
			case "ff" -> panel.setFields(add(panel.getFields(), cell(p)));
			case "folder" -> folders.add(p);
			case "query" -> queries.add(p);
			case "item" -> {
				Item it = new Item();
				it.id = p[1];
				it.priv = Boolean.parseBoolean(p[2]);
				for (int i = 3; i < p.length; i++) {
					it.v.put(p[i].substring(0, p[i].indexOf('=')), p[i].substring(p[i].indexOf('=') + 1));
				}
				items.put(it.id, it);
			}
			case "watch" -> items.get(p[1]).w(p[2]).add(p[3]);
			case "cost" -> {
				WSCostBean c = new WSCostBean();
				c.setObjectID(p[2]);
				c.setWorkHours(p[3]);
				c.setCost(p[4]);
				c.setSubject(p[5]);
				c.setDescription(p[6]);
				c.setPersonID(p[7]);
				c.setAccountID(p[8]);
				c.setEffortDate(p[9]);
				items.get(p[1]).costs.add(c);
				lastCost = Math.max(lastCost, Integer.parseInt(p[2]));
			}
			case "budget" -> {
				WSBudgetBean b = budget(p[3], p[4], p[5], p[6], p[7], p[8]);
				if (p[2].equals("B")) {
					items.get(p[1]).budget = b;
				} else {
					items.get(p[1]).est = b;
				}
			}
			case "hist" -> items.get(p[1]).hist.add(Arrays.copyOfRange(p, 2, 7));
			default -> table(p[0]).put(p[1], p[2]);
			}
		}
	}

	// ---- the operations of the wire

	/**
	 * The user whose login and password match; refused with 401 otherwise.
	 */
	String[] login(String login, String password) {
		String[] u = users.get(login);
		if (u == null || !u[2].equals(password)) {
			throw new Fail(401, "Login refused for user " + login);
		}
		return u;
	}

	/**
	 * Runs one operation of the wire for user u: a[0] is its name, a[1..] its arguments.
	 */
	Object call(String[] u, String op, Object[] a) {
		switch (op) {
		case "login":
			return lv(u[3], table("person").get(u[3]));
		case "getProjects":
			return projectTree(u, "");
		case "getIssueTypes":
			return lvs(types(project(u, (String) a[1])));
		case "getQueries":
			return queryTree("");
		case "loadQueryConfig":
			return loadQueryConfig(u, or((WSQueryConfigBean) a[1], new WSQueryConfigBean()), (Boolean) a[2]);
		case "runQuery":
			return runQuery(u, (WSQueryConfigBean) a[1]);
		case "runSavedQuery":
			return runQuery(u, savedQuery((String) a[1]));
		case "getEditItemContext": {
			Item it = item(u, (String) a[1]);
			return context(u, it, it.v, form(it.get("2")), EDIT);
		}
		case "getNewItemContext":
			return newContext(u, (String) a[1], (String) a[2], "");
		case "getNewItemChildContext":
			return newContext(u, (String) a[1], (String) a[2], item(u, (String) a[3]).id);
		case "saveItem":
			return saveItem(u, (WSEditItemContextBean) a[1]);
		case "copyItem":
			return copyItem(u, item(u, (String) a[1]), Boolean.TRUE.equals(a[2]));
		case "getMoveItemContext": {
			Item it = item(u, (String) a[1]);
			Map<String, String> vals = new HashMap<>(it.v);
			vals.put("1", target(u, (String) a[2], (String) a[3]));
			vals.put("2", (String) a[3]);
			return context(u, it, vals, form((String) a[3]), EDIT);
		}
		case "moveItem": {
			WSEditItemContextBean c = (WSEditItemContextBean) a[1];
			Item it = item(u, c.getItemID());
			Map<String, String> before = snapshot(it);
			String type = or(c.getIssueTypeID(), value(c, "2"));
			it.v.put("1", target(u, or(c.getProjectID(), value(c, "1")), type));
			it.v.put("2", type);
			return store(u, it, c, EDIT, false, before);
		}
		case "getChangeStatusItemContext": {
			Item it = item(u, (String) a[1]);
			return context(u, it, it.v, form("status"), STATUS);
		}
		case "changeStatus": {
			WSEditItemContextBean c = (WSEditItemContextBean) a[1];
			Item it = item(u, c.getItemID());
			return store(u, it, c, STATUS, false, snapshot(it));
		}
		default:
			throw new Fail(400, "Unknown operation " + op);
		}
	}

	WSQueryConfigBean loadQueryConfig(String[] u, WSQueryConfigBean q, Boolean firstTime) {
		WSTreeNode[] tree = projectTree(u, "");
		Map<String, String> readable = readableProjects(u);
		q.setProjects(tree);
		q.setSelectedProjects(keep(q.getSelectedProjects(), readable));
		if (Boolean.TRUE.equals(firstTime) && tree.length > 0
				&& Arrays.stream(selections(q)).allMatch(s -> s == null || s.length == 0)) {
			q.setSelectedProjects(new String[] { tree[0].getId() });
		}
		Set<String> ps = q.getSelectedProjects().length > 0 ? new HashSet<>(Arrays.asList(q.getSelectedProjects())) : readable.keySet();
		Map<String, String> types = new LinkedHashMap<>(), releases = new LinkedHashMap<>();
		for (String p : readable.keySet()) {
			if (ps.contains(p)) {
				types.putAll(types(p));
				releases.putAll(table("release" + p));
			}
		}
		Map<String, String> people = table("person");
		q.setRelScheduled(releases.entrySet().stream().map(e -> node(e.getKey(), e.getValue(), new WSTreeNode[0]))
				.toArray(WSTreeNode[]::new));
		q.setIssueTypes(lvs(types));
		q.setManagers(lvs(people));
		q.setStates(lvs(table("state")));
		q.setPriorities(lvs(table("priority")));
		q.setOriginators(lvs(people));
		q.setResponsibles(lvs(people));
		q.setConsultantsInformants(lvs(people));
		q.setSeverities(lvs(table("severity")));
		q.setSelectedRelScheduled(keep(q.getSelectedRelScheduled(), releases));
		q.setSelectedIssueTypes(keep(q.getSelectedIssueTypes(), types));
		q.setSelectedManagers(keep(q.getSelectedManagers(), people));
		q.setSelectedStates(keep(q.getSelectedStates(), table("state")));
		q.setSelectedPriorities(keep(q.getSelectedPriorities(), table("priority")));
		q.setSelectedOriginators(keep(q.getSelectedOriginators(), people));
		q.setSelectedResponsibles(keep(q.getSelectedResponsibles(), people));
		q.setSelectedConsultantsInformants(keep(q.getSelectedConsultantsInformants(), people));
		q.setSelectedSeverities(keep(q.getSelectedSeverities(), table("severity")));
		q.setConsultantInformantSelector(or(q.getConsultantInformantSelector(), "0"));
		return q;
	}

	WSEditItemContextBean[] runQuery(String[] u, WSQueryConfigBean q) {
		String[][] sels = selections(q);
		String keyword = or(q.getKeyword(), "").toLowerCase();
		String[] watchers = q.getSelectedConsultantsInformants();
		String selector = or(q.getConsultantInformantSelector(), "0");
		List<WSEditItemContextBean> result = new ArrayList<>();
		for (Item it : items.values()) {
			boolean ok = visible(u, it) && (it.get("17") + "\n" + it.get("21")).toLowerCase().contains(keyword);
			for (int i = 0; i < SEL_FIELDS.length; i++) {
				ok &= sels[i] == null || sels[i].length == 0 || Arrays.asList(sels[i]).contains(it.get(SEL_FIELDS[i]));
			}
			if (watchers != null && watchers.length > 0) {
				Set<String> w = new LinkedHashSet<>();
				if (!selector.equals("2")) {
					w.addAll(it.w("cons"));
				}
				if (!selector.equals("1")) {
					w.addAll(it.w("inf"));
				}
				ok &= !Collections.disjoint(w, Arrays.asList(watchers));
			}
			if (ok) {
				WSEditItemContextBean c = new WSEditItemContextBean();
				c.setItemID(it.id);
				c.setProjectID(it.get("1"));
				c.setIssueTypeID(it.get("2"));
				c.setPrivateItem(it.priv);
				c.setFields(fields(u, it.v, EDIT));
				result.add(c);
			}
		}
		return result.toArray(new WSEditItemContextBean[0]);
	}

	WSQueryConfigBean savedQuery(String id) {
		for (String[] q : queries) {
			if (q[1].equals(id)) {
				WSQueryConfigBean bean = new WSQueryConfigBean();
				try {
					for (String setting : q[4].split(";")) {
						String[] kv = setting.split("=", 2);
						PropertyDescriptor pd = new PropertyDescriptor(kv[0], WSQueryConfigBean.class);
						pd.getWriteMethod().invoke(bean,
								pd.getPropertyType() == String.class ? kv[1] : (Object) kv[1].split(","));
					}
				} catch (Exception e) {
					throw new Fail(500, "Query " + id + " has a bad configuration: " + e);
				}
				return bean;
			}
		}
		throw new Fail(404, "Query " + id + " not found");
	}

	WSEditItemContextBean newContext(String[] u, String projectID, String issueTypeID, String parentID) {
		Item it = new Item();
		it.v.put("1", target(u, projectID, issueTypeID));
		it.v.put("2", issueTypeID);
		it.v.put("3", key(table("state"), "opened"));
		it.v.put("4", u[3]);
		it.v.put("16", parentID);
		it.v.put("18", "false");
		return context(u, it, it.v, form(issueTypeID), EDIT);
	}

	String saveItem(String[] u, WSEditItemContextBean c) {
		if (c.getItemID() != null && !c.getItemID().isEmpty()) {
			Item it = item(u, c.getItemID());
			return store(u, it, c, EDIT, true, snapshot(it));
		}
		Item it = new Item();
		it.id = nextId();
		String type = or(c.getIssueTypeID(), value(c, "2"));
		it.v.put("1", target(u, or(c.getProjectID(), value(c, "1")), type));
		it.v.put("2", type);
		it.v.put("4", u[3]);
		it.v.put("12", it.id);
		it.v.put("13", now());
		items.put(it.id, it);
		store(u, it, c, EDIT, true, null);
		it.hist.add(new String[] { now(), name(u), "Item", "", "created" });
		return it.id;
	}

	/**
	 * Takes the editable fields (and with all the private flag, watchers, costs and budgets) from
	 * the context, sets the last modified date and records in the history what changed since
	 * before (no history when before is null).
	 */
	String store(String[] u, Item it, WSEditItemContextBean c, Predicate<String> editable, boolean all,
			Map<String, String> before) {
		for (WSFormFieldBean f : or(c.getFields(), new WSFormFieldBean[0])) {
			if (editable.test(f.getFieldID()) && table("field").containsKey(f.getFieldID())) {
				it.v.put(f.getFieldID(), or(f.getValue(), ""));
			}
		}
		if (all) {
			it.priv = c.isPrivateItem();
			WSLabelValueBean[][] watchers = { c.getInformants(), c.getInformantGroups(), c.getConsultants(),
					c.getConsultantGroups() };
			for (int i = 0; i < WATCH.length; i++) {
				it.w.put(WATCH[i], Arrays.stream(or(watchers[i], new WSLabelValueBean[0])).map(WSLabelValueBean::getValue)
						.collect(Collectors.toList()));
			}
			if (booksTimeAndCost(it.get("1"))) {
				it.costs.clear();
				for (WSCostBean cost : or(c.getCosts(), new WSCostBean[0])) {
					if (cost.getObjectID() == null || cost.getObjectID().isEmpty()) {
						cost.setObjectID("" + ++lastCost);
					}
					cost.setEffortDate(or(cost.getEffortDate(), LocalDate.now() + "T00:00:00"));
					cost.setPersonID(or(cost.getPersonID(), u[3]));
					it.costs.add(cost);
				}
				it.budget = budget(u, it.budget, c.getBudget());
				it.est = budget(u, it.est, c.getEstimatedBudget());
			}
		}
		it.v.put("15", now());
		if (before != null) {
			Map<String, String> after = snapshot(it);
			for (String k : after.keySet()) {
				if (!Objects.equals(before.get(k), after.get(k))) {
					it.hist.add(new String[] { now(), name(u), k, before.get(k), after.get(k) });
				}
			}
		}
		return it.id;
	}

	String copyItem(String[] u, Item o, boolean deep) {
		Item n = new Item();
		n.id = nextId();
		n.priv = o.priv;
		n.v.putAll(o.v);
		n.v.put("4", u[3]);
		n.v.put("12", n.id);
		n.v.put("13", now());
		n.v.put("15", now());
		n.v.put("17", "Copy of " + o.get("17"));
		if (deep) {
			o.w.forEach((k, l) -> n.w.put(k, new ArrayList<>(l)));
			for (WSCostBean c : o.costs) {
				WSCostBean d = RalroRioServer.copy(c);
				d.setObjectID("" + ++lastCost);
				n.costs.add(d);
			}
			n.budget = o.budget == null ? null : RalroRioServer.copy(o.budget);
			n.est = o.est == null ? null : RalroRioServer.copy(o.est);
			n.hist.addAll(o.hist);
		}
		n.hist.add(new String[] { now(), name(u), "Item", "", "copied from " + o.id });
		items.put(n.id, n);
		return n.id;
	}

	// ---- contexts

	WSEditItemContextBean context(String[] u, Item it, Map<String, String> vals, WSFormBean form,
			Predicate<String> editable) {
		WSEditItemContextBean c = new WSEditItemContextBean();
		c.setItemID(it.id);
		c.setProjectID(vals.get("1"));
		c.setIssueTypeID(vals.get("2"));
		c.setForm(form);
		c.setFields(fields(u, vals, editable));
		c.setPrivateItem(it.priv);
		c.setPeople(lvs(table("person")));
		c.setGroups(lvs(table("group")));
		c.setInformants(watchers(it, "inf", "person"));
		c.setInformantGroups(watchers(it, "infG", "group"));
		c.setConsultants(watchers(it, "cons", "person"));
		c.setConsultantGroups(watchers(it, "consG", "group"));
		if (booksTimeAndCost(vals.get("1"))) {
			for (WSCostBean cost : it.costs) {
				cost.setPersonName(table("person").get(cost.getPersonID()));
				cost.setAccountName(table("account").get(cost.getAccountID()));
			}
			c.setCosts(it.costs.toArray(new WSCostBean[0]));
			c.setBudget(it.budget != null ? it.budget : budget("0", "0", "", "", "", "false"));
			c.setEstimatedBudget(it.est != null ? it.est : budget("0", "0", "", "", "", "false"));
			c.setAccounts(lvs(table("account")));
			c.setCurrency(table("set").get("currency"));
			c.setHoursPerWorkday(table("set").get("hoursPerWorkday"));
		}
		return c;
	}

	WSFormFieldBean[] fields(String[] u, Map<String, String> vals, Predicate<String> editable) {
		List<WSFormFieldBean> fields = new ArrayList<>();
		for (String id : table("field").keySet()) {
			WSFormFieldBean f = new WSFormFieldBean();
			f.setFieldID(id);
			f.setLabel(table("field").get(id));
			f.setType(table("ftype").get(id));
			f.setValue(vals.getOrDefault(id, ""));
			f.setReadOnly(!editable.test(id));
			f.setOptions(lvs(or(options(u, id, vals.get("1")), Map.of())));
			fields.add(f);
		}
		return fields.toArray(new WSFormFieldBean[0]);
	}

	/**
	 * The options of a field (value id -> label), null for a field without options. With user
	 * null, field 1 offers all projects.
	 */
	Map<String, String> options(String[] u, String field, String project) {
		switch (field) {
		case "1":
			return u == null ? projects.values().stream().collect(Collectors.toMap(p -> p[1], p -> p[2])) : readableProjects(u);
		case "2":
			return types(project);
		case "3":
			return table("state");
		case "4", "5", "6":
			return table("person");
		case "7":
			return table("release" + project);
		case "8":
			return table("priority");
		case "9":
			return table("severity");
		default:
			return null;
		}
	}

	/**
	 * What the history and the print page show for each field and for the private flag,
	 * watchers, costs and budgets (the last modified date left out).
	 */
	Map<String, String> snapshot(Item it) {
		Map<String, String> s = new LinkedHashMap<>();
		for (String f : table("field").keySet()) {
			if (!f.equals("15")) {
				s.put(table("field").get(f), shown(it, f));
			}
		}
		s.put("Private", "" + it.priv);
		String[] labels = { "Informants", "Informant groups", "Consultants", "Consultant groups" };
		for (int i = 0; i < WATCH.length; i++) {
			Map<String, String> names = table(WATCH[i].endsWith("G") ? "group" : "person");
			s.put(labels[i], it.w(WATCH[i]).stream().map(id -> names.getOrDefault(id, id)).collect(Collectors.joining(", ")));
		}
		s.put("Costs", it.costs.stream().map(c -> c.getSubject() + " " + c.getWorkHours() + " h " + c.getCost() + " "
				+ c.getEffortDate() + " " + table("person").get(c.getPersonID())).collect(Collectors.joining("; ")));
		s.put("Budget", budgetText(it.budget));
		s.put("Estimated budget", budgetText(it.est));
		return s;
	}

	String shown(Item it, String f) {
		Map<String, String> options = options(null, f, it.get("1"));
		return options != null && options.containsKey(it.get(f)) ? options.get(it.get(f)) : it.get(f);
	}

	// ---- lookups and checks

	Item item(String[] u, String id) {
		Item it = items.get(id);
		if (it == null) {
			throw new Fail(404, "Item " + id + " not found");
		}
		project(u, it.get("1"));
		if (!visible(u, it)) {
			throw new Fail(403, "Item " + id + " is private");
		}
		return it;
	}

	boolean visible(String[] u, Item it) {
		return readable(u, it.get("1")) && (!it.priv || it.get("4").equals(u[3]));
	}

	/**
	 * The id of a project the user may read; 404 or 403 otherwise.
	 */
	String project(String[] u, String id) {
		if (!projects.containsKey(id)) {
			throw new Fail(404, "Project " + id + " not found");
		}
		if (!readable(u, id)) {
			throw new Fail(403, "No right to read project " + id);
		}
		return id;
	}

	/**
	 * The project when the user may read it and it offers the issue type.
	 */
	String target(String[] u, String projectID, String issueTypeID) {
		if (!types(project(u, projectID)).containsKey(issueTypeID)) {
			throw new Fail(400, "Project " + projectID + " has no issue type " + issueTypeID);
		}
		return projectID;
	}

	boolean readable(String[] u, String project) {
		List<String> rights = Arrays.asList(u[4].split(","));
		String[] p = projects.get(project);
		return p != null && (rights.contains("*") || rights.contains(project) || rights.contains(p[3]));
	}

	Map<String, String> readableProjects(String[] u) {
		Map<String, String> m = new LinkedHashMap<>();
		projects.values().stream().filter(p -> readable(u, p[1])).forEach(p -> m.put(p[1], p[2]));
		return m;
	}

	boolean booksTimeAndCost(String project) {
		return projects.containsKey(project) && Boolean.parseBoolean(projects.get(project)[4]);
	}

	Map<String, String> types(String project) {
		Map<String, String> m = new LinkedHashMap<>();
		projectTypes.getOrDefault(project, List.of()).forEach(t -> m.put(t, table("issuetype").get(t)));
		return m;
	}

	WSFormBean form(String issueType) {
		if (!forms.containsKey(issueType)) {
			throw new Fail(404, "Issue type " + issueType + " not found");
		}
		return forms.get(issueType);
	}

	WSTreeNode[] projectTree(String[] u, String parent) {
		return projects.values().stream()
				.filter(p -> readable(u, p[1]) && (parent.isEmpty() ? p[3].isEmpty() || !readable(u, p[3]) : p[3].equals(parent)))
				.map(p -> node(p[1], p[2], projectTree(u, p[1]))).toArray(WSTreeNode[]::new);
	}

	WSTreeNode[] queryTree(String folder) {
		List<WSTreeNode> nodes = new ArrayList<>();
		folders.stream().filter(f -> f[3].equals(folder)).forEach(f -> nodes.add(node(f[1], f[2], queryTree(f[1]))));
		queries.stream().filter(q -> q[3].equals(folder)).forEach(q -> nodes.add(node(q[1], q[2], new WSTreeNode[0])));
		return nodes.toArray(new WSTreeNode[0]);
	}

	String[][] selections(WSQueryConfigBean q) {
		return new String[][] { q.getSelectedProjects(), q.getSelectedRelScheduled(), q.getSelectedIssueTypes(),
				q.getSelectedManagers(), q.getSelectedStates(), q.getSelectedPriorities(), q.getSelectedOriginators(),
				q.getSelectedResponsibles(), q.getSelectedSeverities(), q.getSelectedConsultantsInformants() };
	}

	String nextId() {
		return "" + (items.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
	}

	String name(String[] u) {
		return table("person").get(u[3]);
	}

	// ---- small helpers

	Map<String, String> table(String kind) {
		return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
	}

	WSBudgetBean budget(String[] u, WSBudgetBean old, WSBudgetBean b) {
		if (b == null || budgetText(b).equals(budgetText(old))) {
			return old;
		}
		b.setChangedByName(name(u));
		b.setLastEdit(now());
		return b;
	}

	static String budgetText(WSBudgetBean b) {
		return b == null ? "0 h 0 " : b.getHours() + " h " + b.getCost() + " " + or(b.getDescription(), "");
	}

	static WSBudgetBean budget(String hours, String cost, String description, String by, String date, String adjust) {
		WSBudgetBean b = new WSBudgetBean();
		b.setHours(hours);
		b.setCost(cost);
		b.setDescription(description);
		b.setChangedByName(by);
		b.setLastEdit(date);
		b.setAdjustEstimate(adjust);
		return b;
	}

	static WSFormPanelBean panel(int rows, int cols) {
		WSFormPanelBean panel = new WSFormPanelBean();
		panel.setRows(rows);
		panel.setCols(cols);
		panel.setFields(new WSFormFieldBean[0]);
		return panel;
	}

	/** A form field with layout members only, from ff|field|row|col|rowSpan|colSpan|labelH|labelV|valueH|valueV. */
	static WSFormFieldBean cell(String[] p) {
		WSFormFieldBean f = new WSFormFieldBean();
		f.setFieldID(p[1]);
		f.setRowIndex(p[2]);
		f.setColIndex(p[3]);
		f.setRowSpan(p[4]);
		f.setColSpan(p[5]);
		f.setLabelHAlign(p[6]);
		f.setLabelVAlign(p[7]);
		f.setValueHAlign(p[8]);
		f.setValueVAlign(p[9]);
		return f;
	}

	static WSTreeNode node(String id, String label, WSTreeNode[] children) {
		WSTreeNode n = new WSTreeNode();
		n.setId(id);
		n.setLabel(label);
		n.setChildren(children);
		return n;
	}

	static WSLabelValueBean lv(String value, String label) {
		WSLabelValueBean b = new WSLabelValueBean();
		b.setValue(value);
		b.setLabel(label);
		return b;
	}

	static WSLabelValueBean[] lvs(Map<String, String> m) {
		return m.entrySet().stream().map(e -> lv(e.getKey(), e.getValue())).toArray(WSLabelValueBean[]::new);
	}

	WSLabelValueBean[] watchers(Item it, String kind, String table) {
		return it.w(kind).stream().map(id -> lv(id, table(table).get(id))).toArray(WSLabelValueBean[]::new);
	}

	static String[] keep(String[] selected, Map<String, String> offered) {
		return selected == null ? new String[0] : Arrays.stream(selected).filter(offered::containsKey).toArray(String[]::new);
	}

	static String key(Map<String, String> m, String label) {
		return m.entrySet().stream().filter(e -> e.getValue().equals(label)).map(Map.Entry::getKey).findFirst().orElse("");
	}

	static String value(WSEditItemContextBean c, String field) {
		return Arrays.stream(or(c.getFields(), new WSFormFieldBean[0])).filter(f -> field.equals(f.getFieldID()))
				.map(WSFormFieldBean::getValue).findFirst().orElse(null);
	}

	static <T> T or(T value, T fallback) {
		return value == null || "".equals(value) ? fallback : value;
	}

	static <T> T[] add(T[] array, T element) {
		T[] a = Arrays.copyOf(array, array.length + 1);
		a[array.length] = element;
		return a;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
	}
}
