package com.ralnevio.documentreader.api;

import java.util.ArrayList;
import java.util.Date;

/**
 * What the licence of the last native initialisation allows: expiry, countries and chip reading.
 */
public final class LicenseInfo {
    public Date expiryDate;
    public ArrayList<String> countryFilter;
    public boolean rfidAvailable;
}
