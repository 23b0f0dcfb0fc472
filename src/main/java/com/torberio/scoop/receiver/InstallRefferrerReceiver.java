/*
 * Declares a class with no members that extends no other type.
 */
package com.torberio.scoop.receiver;

public class InstallRefferrerReceiver
{
}
