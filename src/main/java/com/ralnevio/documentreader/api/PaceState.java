package com.ralnevio.documentreader.api;

/**
 * PACE state of the chip read: interrupted by a key-management request, and the password
 * management status the core reported.
 */
public final class PaceState {
    public boolean interrupted;
    public int passwordManagementStatus;
}
