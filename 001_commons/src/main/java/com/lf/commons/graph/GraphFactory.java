package com.lf.commons.graph;

import com.lf.commons.db.export.SequenceInfo;

import java.util.Vector;

public class GraphFactory {

	/**
	 * The graph of the tables (SequenceInfo) with an edge from each table to each table that its
	 * foreign keys reference, so that a topological sort puts referenced tables first. A table's
	 * references to itself are left out: they do not order it.
	 */
	public static Graph create(Vector tables) {
		Graph graph = new Graph();
		for (Object table : tables) {
			SequenceInfo info = (SequenceInfo) table;
			// Each table is a vertex under its key. The keys it references are the far ends of its
			// edges.
			graph.addVertex(info.getKey(), info, info.getReferencedKeys().toArray());
		}
		return graph;
	}
}
