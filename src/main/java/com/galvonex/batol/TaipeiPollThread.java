package com.galvonex.batol;

/**
 * The type-list loader of BusMainTaipeiActivity. That screen only declares its field and never
 * starts one, so it holds no work of its own.
 */
class TaipeiPollThread extends Thread {
}
