package com.lf.commons.resource;

/**
 * Anchor of the library's shared resources (such as usb.ids): they are loaded relative to this
 * class.
 */
public final class ResourceLocator {
    /**
     * Never constructed; only the class itself is used to locate the resources.
     */
    private ResourceLocator() {
    }
}
