// Left out of the build (README, "Left out"): SwitchingDataObserver's type-1 branches as the first commit had them:
// the data observer of androidx's CursorAdapter (here SimpleListAdapter), which sets the adapter's protected
// mDataValid, so it can't compile against the real library, and nothing in the project constructs it. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.gallery;

import widget.SimpleListAdapter;

public final class SwitchingDataObserver {
            // in onChanged()'s switch (type):
            case 1: // SimpleListAdapter logic
                SimpleListAdapter simpleAdapter = (SimpleListAdapter) target;
                simpleAdapter.dataValid = true;
                simpleAdapter.notifyDataSetChanged();
                break;


            // in onInvalidated()'s switch (type):
            // Unlike the cursor case, the simple list reports invalidation rather than a plain
            // change.
            case 1: // SimpleListAdapter logic
                SimpleListAdapter simpleAdapter = (SimpleListAdapter) target;
                simpleAdapter.dataValid = false;
                simpleAdapter.notifyDataSetInvalidated();
                break;

}
