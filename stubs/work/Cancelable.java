// Stand-in for an unidentified library's cancelable job: a label, and cancel, stop and reset.
package work;

public interface Cancelable {
    String getLabel();

    void cancel();

    void onStop();

    void onReset();
}
