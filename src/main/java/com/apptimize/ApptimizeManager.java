package com.apptimize;

/** Holds the SDK core once it has started; null before that. */
final class ApptimizeManager {
    volatile ModuleRunner core;
}
