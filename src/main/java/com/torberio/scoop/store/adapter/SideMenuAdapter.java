/*
 * The class body is empty: it has no fields, constructors or methods.
 */
package com.torberio.scoop.store.adapter;

public class SideMenuAdapter {

}
