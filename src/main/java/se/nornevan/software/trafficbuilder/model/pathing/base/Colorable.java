package se.nornevan.software.trafficbuilder.model.pathing.base;

import color.ColorOption;

/**
 * Read-write access to an element's colour as a ColorOption, with no default or null rule given
 * here.
 */
public interface Colorable {

    ColorOption getColor();

    void setColor2(ColorOption color);
}
