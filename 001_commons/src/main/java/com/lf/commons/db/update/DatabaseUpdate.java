package com.lf.commons.db.update;

import com.lf.commons.util.DeployConfig;

import java.net.URL;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The update description of a program's database schema, read from its XML document: pre-update
 * actions (&lt;pre&gt;), the versioned actions (&lt;action version="..."&gt;, versions as
 * major.minor.build) and post-update actions (&lt;post&gt;), each holding &lt;sqlgroup&gt;s of
 * &lt;sql&gt; steps and &lt;taskgroup&gt;s of &lt;task&gt; steps.
 */
public class DatabaseUpdate {
	private Element root;

	/** Reads the description; if it can't be read, the update is not armed. */
	public DatabaseUpdate(URL description) {
		try {
			// On failure root stays null, and the getters then throw a NullPointerException, so
			// isArmed must be checked first.
			root = new SAXBuilder().build(description).getRootElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isArmed() {
		return root != null;
	}

	public PrePostAction[] getPreActions() {
		return children("pre").stream().map(PrePostAction::new).toArray(PrePostAction[]::new);
	}

	public PrePostAction[] getPostActions() {
		return children("post").stream().map(PrePostAction::new).toArray(PrePostAction[]::new);
	}

	/** @return the actions newer than the schema version, up to the given version, in their order */
	public UpdateAction[] getActionsForVersionID(String schemaVersion, String version) {
		// The actions keep their document order. With the schema at 1.0.0, version 1.2.0, and
		// actions 1.0.0, 1.1.0, 1.2.0 and 1.3.0, only 1.1.0 and 1.2.0 are returned.
		return children("action").stream().map(UpdateAction::new)
				.filter(a -> DeployConfig.getUpdateType(schemaVersion, a.getVersionID()) > 0
						&& DeployConfig.getUpdateType(version, a.getVersionID()) == 0)
				.toArray(UpdateAction[]::new);
	}

	/** @return the version of the newest action: the schema's version once they have run */
	public String getFinalVersion() {
		// With no actions this gives "0". A later action wins only if it is newer, so of two equal
		// versions the first is kept.
		return children("action").stream().map(a -> a.getAttributeValue("version"))
				.reduce("0", (v, w) -> DeployConfig.getUpdateType(v, w) > 0 ? w : v);
	}

	private List<Element> children(String name) {
		return root.getChildren(name);
	}
}
