package com.galvonex.batol;

/**
 * How FileChooser shows paths: from the root, or relative to the folder it started in.
 */
enum CoordinateMode {
	ABSOLUTE, RELATIVE
}
