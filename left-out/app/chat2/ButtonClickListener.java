// Left out of the build (README, "Left out"): ButtonClickListener's kinds 1, 2 and other as the first commit had
// them: the material date picker's toggle, appcompat AlertController's buttons and Toolbar's collapse.
// They are library internals that R8 merged into this class: they read the library's private or package-private
// members, so they can't compile against the real library, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.chat2;

import q.f1_2;

public final class ButtonClickListener {
            // in onClick()'s switch (kind):
            case 1:
                com.google.android.material.datepicker.k_2 kVar = (com.google.android.material.datepicker.k_2) target;
                int state = kVar.E;
                // Toggles E between 1 and 2; any other value is left alone.
                if (state == 2) {
                    kVar.B(1);
                } else if (state == 1) {
                    kVar.B(2);
                }
                break;
            case 2:
                k.h_2 holder = (k.h_2) target;
                Message msg = null;
                // Sends the message tied to the clicked button if one is set. Message 1 is then
                // sent on E for every click.
                if (v == holder.i && holder.k != null) {
                    msg = Message.obtain(holder.k);
                } else if (v == holder.l && holder.n != null) {
                    msg = Message.obtain(holder.n);
                } else if (v == holder.o && holder.q != null) {
                    msg = Message.obtain(holder.q);
                }
                if (msg != null) {
                    msg.sendToTarget();
                }
                holder.E.obtainMessage(1, holder.b).sendToTarget();
                break;

            default:
                f1_2 menu = ((Toolbar) this.target).M;
                // Collapses only when the menu and its item both exist.
                p.n_2 menuItem = menu == null ? null : menu.b;
                if (menuItem != null) {
                    menuItem.collapseActionView();
                }
                break;
}
