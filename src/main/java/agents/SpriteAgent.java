/*
 * A path node whose back layer draws the shared lane icon along the given segment; the constructor
 * only forwards the path type.
 */
package agents;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.AbstractPathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class SpriteAgent extends AbstractPathNode {
    public SpriteAgent(PathType model) {
        super(model);
    }

    @Override
    public void drawBack(DrawContext ctx, PathElement thisSegment) {
        GameAssets ga = GameAssets.getInstance();
        drawLaneIcons(ga.laneIcon, ctx, thisSegment, true);
    }
}
