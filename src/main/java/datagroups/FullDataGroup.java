package datagroups;

/**
 * Data groups of an eID chip: DG1 to DG21.
 */
public class FullDataGroup extends DataGroup {
    public boolean dg15;
    public boolean dg16;
    public boolean dg17;
    public boolean dg18;
    public boolean dg19;
    public boolean dg20;
    public boolean dg21;
}
