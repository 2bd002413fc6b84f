package com.lf.commons.ui.field;

/**
 * Helper of a panel's input fields. The S3 connection panel creates one and calls none of its
 * members, so it has none.
 */
public class FieldHelper {
}
