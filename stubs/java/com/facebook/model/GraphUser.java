package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x interface com.facebook.model.GraphUser (a Graph API user).
 * Only used as a parameter type; no user is ever given here.
 */
public interface GraphUser {
}
