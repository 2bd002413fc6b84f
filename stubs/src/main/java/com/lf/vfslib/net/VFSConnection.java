/*
 * Stand-in for VFSConnection of the maker's file-system library com.lf.vfslib, which cannot be
 * had: a saved connection to a network file system. The dialogs here only name its type.
 */
package com.lf.vfslib.net;

public class VFSConnection {
}
