/*
 * Declares an empty public class in the store element package, with no fields or methods.
 */
package com.torberio.scoop.store.element;

public class FeatureAddDialog {
}
