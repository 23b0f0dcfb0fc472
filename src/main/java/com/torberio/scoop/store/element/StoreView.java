/*
 * Declares an empty class with no fields or methods.
 */
package com.torberio.scoop.store.element;

public class StoreView {
}
