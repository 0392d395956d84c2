/*
 * Sets up the blueprint option panel with the decoration elements and a localized title, passing
 * the traffic model through unchanged.
 */
package se.nornevan.software.trafficbuilder.view.ingame.option;

import norverix.Strings;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;

public class DecorationOption extends BlueprintOptionPanel {

    public DecorationOption( TrafficModel context ) {
        super( ExtraContext.getDecorations(), Strings.get( "im_decoration" ), context );
    }
}
