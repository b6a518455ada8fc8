/*
 * Single no-argument hook, onSelect, used to report a selection.
 */
package hu.obratix.android.hirkereso.callback;

public interface SelectCallback {
    void onSelect();
}
