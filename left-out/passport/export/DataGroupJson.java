// Left out of the build (README, "Left out"): DataGroupJson's abstract methods as the first commit had them: the
// node and thread callbacks of androidx's futures AtomicHelper (with the import only they used), merged into this
// class by R8. They name the library's internal types, so they can't compile against it, and nothing in the
// project implements them. Their first-commit text follows unchanged, in its order; the build never compiles
// left-out/.
package passport.export;

import A.g_2;

public abstract class DataGroupJson {
    public abstract void onNodeChanged(g_2 oldNode, g_2 newNode);

    public abstract boolean isEqualValue(A.h_2 context2, Object value, Object value2);

    public abstract boolean isEqualNode(A.h_2 context2, g_2 oldNode, g_2 newNode);

    public abstract boolean isEqualFor(A.h_2 context2, A.d_2 oldEdge, A.d_2 newEdge);


    public abstract void onThreadBound(g_2 node, Thread thread);

}
