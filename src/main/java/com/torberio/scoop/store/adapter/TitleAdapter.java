/*
 * Declares an empty public class in the store adapter package.
 */
package com.torberio.scoop.store.adapter;

public class TitleAdapter {

}
