package model;

import java.util.ArrayList;

/** The graphic fields of the results. */
public final class ImageList {
    public ArrayList items = new ArrayList();
}
