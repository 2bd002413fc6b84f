package com.lf.commons.docking.search;

import com.lf.commons.docking.Dockable;

/**
 * A docked window that shows the results of a file search; a new search replaces it.
 */
public interface SearchResultsView extends Dockable {
}
