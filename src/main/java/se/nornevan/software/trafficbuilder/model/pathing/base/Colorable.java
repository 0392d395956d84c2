package se.nornevan.software.trafficbuilder.model.pathing.base;

import colors.ColorEntry;

/**
 * Read-write access to an element's colour as a ColorEntry, with no default or null rule given
 * here.
 */
public interface Colorable {

    ColorEntry getColor();

    void setColor2(ColorEntry color);
}
