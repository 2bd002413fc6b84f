package com.lf.commons.db;

/**
 * The base of the program's database drivers. The files that come into the build so far use it
 * only as a type: a tab host (h.tabs.TabHostBase) keeps the database that its tabs show.
 */
public abstract class AbstractDatabase {
}
