package io.vov.vitamio;

/** Stand-in: the Vitamio player's "not installed" failure. */
public class q extends Exception {
}
