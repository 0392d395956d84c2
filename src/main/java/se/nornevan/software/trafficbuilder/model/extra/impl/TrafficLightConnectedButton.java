/*
 * A button that links to traffic-light path nodes and toggles all of them when it is triggered
 * through setCursorPos. toggleLight adds or removes one link, matching nodes by id. Loading takes
 * two steps: loadState only reads the saved ids into mLightIds, and readState later resolves them
 * to PathNode objects through the map. Ids that do not resolve are dropped. Each change of play
 * state removes links to nodes that are no longer lights, and drawMain draws one link line per
 * linked node plus the highlight.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.ExtraUpdatable;
import se.nornevan.software.trafficbuilder.model.extra.LogicEffectWorldObject;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class TrafficLightConnectedButton extends LogicEffectWorldObject implements ExtraUpdatable {

    private static final long serialVersionUID = -7845597825128681644L;
    /**
     * mLights holds the live node references; mLightIds only carries ids from loadState to
     * readState.
     */
    private final List<PathNode> mLights = new ArrayList<>();
    private final List<Integer> mLightIds = new ArrayList<>();

    public TrafficLightConnectedButton(ExtraEffectType type) {
        super(type);
        setRenderMask(16);
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        removeInvalidLights();
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public TextureRegion getTexture() {
        return Assets.getInstance().buttonTexture;
    }

    @Override
    public void drawMain(RenderContext ctx) {
        for (int i = 0; i < mLights.size(); i++) {
            MeshUtil.drawLightLink(ctx, this, mLights.get(i));
        }

        // The highlight is always drawn while editing. During play it is drawn only when the
        // context filter shares a bit with this object's filter mask.
        if(!isPlaying() || (ctx.getFilter().getMask() & getFilterMask()) != 0) {
            drawHighlight(ctx);
        }

    }

    @Override
    public void saveState(DefaultMap properties) {
        super.saveState(properties);
        // Saves a count under "lc", then one id per link under "l0" to "l(n-1)". For example,
        // links with ids 7 and 9 give lc = 2, l0 = 7 and l1 = 9.
        properties.putWarnOnOverwrite("lc", mLights.size());
        for (int i = 0; i < mLights.size(); i++) {
            properties.putWarnOnOverwrite("l" + i, mLights.get(i).getId());
        }
    }

    @Override
    public void loadState(DynamicMap<Integer> map, DefaultMap properties) {
        super.loadState(map, properties);
        mLightIds.clear();
        // A missing count means no links. A missing entry is recorded as -1 and is kept only if
        // readState can resolve it.
        int nLights = properties.getIntOrDefault("lc", 0);
        for (int i = 0; i < nLights; i++) {
            mLightIds.add(properties.getIntOrDefault("l" + i, -1));
        }
    }

    @Override
    public void readState(DynamicMap<Integer> map) {
        super.readState(map);
        // The list is rebuilt from scratch; an id that the map cannot give back as a PathNode is
        // skipped, so the list can end up shorter than the saved count.
        mLights.clear();
        for (int i = 0; i < mLightIds.size(); i++) {
            PathNode target = map.getAs(mLightIds.get(i), PathNode.class);
            if(target != null) {
                mLights.add(target);
            }
        }
    }

    @Override
    public boolean matchesType(int mask) {
        return true;
    }

    @Override
    public int getFilterMask() {
        // Adds bit 0x40 to the inherited filter mask, which drawMain tests against the context
        // filter.
        return super.getFilterMask() | 0x40;
    }

    /**
     * Matches by id rather than by reference, so a different node object with the same id also
     * counts as linked. It removes the first match if there is one and otherwise appends the node.
     * It returns true only when it added a link.
     */
    public boolean toggleLight(PathNode junction) {
        int index = -1;
        for (int i = 0; i < mLights.size(); i++) {
            if(mLights.get(i).getId() == junction.getId()) {
                index = i;
                break;
            }
        }
        boolean added = false;

        if(index != -1) {
            mLights.remove(index);
        } else {
            mLights.add(junction);
            added = true;
        }
        return added;
    }

    /**
     * Returns the live list, so changes made by callers change this button's links.
     */
    public List<PathNode> getLights() {
        return mLights;
    }

    /**
     * The index moves forward only when a node is kept, because removing shifts the later nodes
     * left. For example, [light, plain, plain, light] keeps index 1 for two removals and ends as
     * [light, light].
     */
    public void removeInvalidLights() {
        int index = 0;
        while (index < mLights.size()) {
            if(! mLights.get(index).isLight()) {
                mLights.remove(index);
            } else {
                index++;
            }
        }
    }

    /**
     * After the inherited handling, every linked node that is still a light has its light toggled;
     * linked nodes that are not lights are skipped.
     */
    @Override
    public void setCursorPos(float x, float y) {
        super.setCursorPos(x, y);
        for (int i = 0; i < mLights.size(); i++) {
            PathNode pos = mLights.get(i);
            if(pos.isLight()) {
                pos.getLight().toggle();
            }
        }
    }

}
