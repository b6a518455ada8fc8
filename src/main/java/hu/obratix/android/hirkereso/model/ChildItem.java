/*
 * Empty base type shared by Article and Advert, adding no state.
 */
package hu.obratix.android.hirkereso.model;

public class ChildItem {
}
