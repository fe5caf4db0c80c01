package io.vov.vitamio;

/** Stand-in: the Vitamio player's "not compatible" failure. */
public class p extends Exception {
}
