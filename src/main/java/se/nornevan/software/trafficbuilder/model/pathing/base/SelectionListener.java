/*
 * Callback contract with one method, onSelect, which receives the integer id of the selected item.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

public interface SelectionListener {
    public void onSelect(int id);
}
