package com.lf.commons.db.update;

import org.jdom.Element;

/**
 * An action of the update description that runs before (&lt;pre&gt;) or after (&lt;post&gt;)
 * the versioned actions: its groups of SQL and task steps, in their order.
 */
public class PrePostAction {
	protected final Element element;

	public PrePostAction(Element element) {
		this.element = element;
	}

	/** @return the {@link SQLGroup}s and {@link TaskGroup}s of the action */
	public Object[] getGroups() {
		return ((java.util.List<Element>) element.getChildren()).stream()
				.map(g -> g.getName().equals("taskgroup") ? new TaskGroup(g) : new SQLGroup(g)).toArray();
	}
}
