package datagroups;

/**
 * Which data groups of a passport chip to read: DG1 to DG14.
 */
public class DataGroup {
    public boolean dg1;
    public boolean dg2;
    public boolean dg3;
    public boolean dg4;
    public boolean dg5;
    public boolean dg6;
    public boolean dg7;
    public boolean dg8;
    public boolean dg9;
    public boolean dg10;
    public boolean dg11;
    public boolean dg12;
    public boolean dg13;
    public boolean dg14;
}
