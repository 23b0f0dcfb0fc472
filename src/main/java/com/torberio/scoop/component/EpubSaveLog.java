/*
 * Declares an empty public class in the component package, with no members.
 */
package com.torberio.scoop.component;

public class EpubSaveLog {
}
