package com.renbemex.uniplatform.specs;

/**
 * A column of a list view. Nothing reads or fills it yet.
 */
public class ColumnHeading {
}
