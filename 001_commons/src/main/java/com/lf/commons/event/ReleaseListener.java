package com.lf.commons.event;

/**
 * Is handed the releases that an update check found (the updates page keeps one).
 */
public interface ReleaseListener {
}
