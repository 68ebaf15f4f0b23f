package datagroups;

/**
 * Data groups of an ID card chip: DG1 to DG16.
 */
public class ExtendedDataGroup extends DataGroup {
    public boolean dg15;
    public boolean dg16;
}
