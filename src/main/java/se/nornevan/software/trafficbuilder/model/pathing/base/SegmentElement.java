package se.nornevan.software.trafficbuilder.model.pathing.base;

import app.traffic.DrawContext;

/**
 * A path element drawn with a start and an end marking colour and a border style, which the
 * editor panels set. The colours are saved by id; DEFAULT_START_COLOR and DEFAULT_END_COLOR are the
 * ids of DrawContext.defaultStyle and DrawContext.yellowStyle, the colours a new element gets.
 */
public interface SegmentElement {

    int DEFAULT_START_COLOR = 1;

    int DEFAULT_END_COLOR = 2;

    DrawContext.ColorStyle[] colorOptions = DrawContext.allStyles;

    DrawContext.ColorStyle[] signalStyles = DrawContext.allStyles;

    DrawContext.ColorStyle getStartColor();

    void setStartColor(DrawContext.ColorStyle color);

    DrawContext.ColorStyle getEndColor();

    void setEndColor(DrawContext.ColorStyle color);

    int getBorderStyle();

    void setBorderStyle(int style);

    default DrawContext.ColorStyle getFirstLight() {
        return getStartColor();
    }

    default DrawContext.ColorStyle getSecondLight() {
        return getEndColor();
    }

    default void setFirstColor(DrawContext.ColorStyle color) {
        setStartColor(color);
    }

    default void setSecondColor(DrawContext.ColorStyle color) {
        setEndColor(color);
    }

    /*
     * The property editor's names: the vehicle signal is the start colour, the pedestrian signal
     * the end colour, the phase the border style.
     */
    default DrawContext.ColorStyle getVehicleSignal() {
        return getStartColor();
    }

    default void setVehicleSignal(DrawContext.ColorStyle color) {
        setStartColor(color);
    }

    default DrawContext.ColorStyle getPedestrianSignal() {
        return getEndColor();
    }

    default void setPedestrianSignal(DrawContext.ColorStyle color) {
        setEndColor(color);
    }

    default int getPhase() {
        return getBorderStyle();
    }

    default void setPhase(int phase) {
        setBorderStyle(phase);
    }

    default int getLightState() {
        return getBorderStyle();
    }

    default void applyLightState(int state) {
        setBorderStyle(state);
    }
}
