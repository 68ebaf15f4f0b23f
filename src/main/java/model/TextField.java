package model;

import java.util.ArrayList;

/** One text field with the values read from each source. */
public final class TextField {
    public int fieldType, lcid, status, comparisonStatus, validityStatus;
    public String value;
    public ArrayList comparisonList = new ArrayList();
    public ArrayList validityList = new ArrayList();
    public ArrayList valueList = new ArrayList();
}
