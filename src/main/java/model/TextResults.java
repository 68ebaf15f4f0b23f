package model;

import java.util.ArrayList;

/** The text fields of the results. */
public final class TextResults {
    public int status, comparisonStatus, validityStatus;
    public ArrayList sourceList = new ArrayList();
    public ArrayList fieldList = new ArrayList();
}
