/*
 * Declares an empty public class with no fields or methods.
 */
package com.torberio.scoop.epub.org;

public class Index {
}
