package se.nornevan.software.trafficbuilder.model.pathing.traffic;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.Session;
import se.nornevan.software.trafficbuilder.controlled.engine.simulation.Simulation;
import se.nornevan.software.trafficbuilder.controlled.geometry.AngleCalc;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.logic.NodeLogic;
import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.LampControl;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNodeRenderable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.model.pathing.pole.LampHost;
import se.nornevan.software.trafficbuilder.model.pathing.pole.PoleSupport;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * Renderable traffic node with an optional pole, lamp and extra lamp, a light mark and give way or
 * stop icons. The pole support exists only after refreshState has run on a major node. Until then
 * every pole query returns false.
 */
public class TrafficPathNodeRenderable extends PathNodeRenderable implements LampControl, LampHost
{
    private static final long serialVersionUID = -6391783224584861858L;

    /** Set if this contact node supports a pole */
    private static final int POLE_MASK_ENABLED = 0x1;
    
    /** Set if this contact node expects a lamp on its pole */
    private static final int POLE_MASK_LAMP    = 0x2;
    
    /** Set while a light is enabled on this node */
    private static final int POLE_MASK_EXTRA   = 0x4;
    
    /** True if any segment next to this node is visible */
    private boolean mSegmentVisible = true;
    
    /** Angle of this node overall */
    private float   mAngleDegree;
    
    /** True if the lamp was last set to the left side */
    private boolean mLampLeft;
    
    /** Pole support, support a pole with a lamp and possibly an outer lamp */
    private PoleSupport mPoleSupport;
    
    /** Mask of internals, example pole support */
    private int mPoleMask = 0;
    
    /** Current lamp state */
    private int mLamp = 0;
    
    /** True if the lamp glow is forced off */
    private boolean mLampForcedOff = false;
    
    public TrafficPathNodeRenderable(SegmentType pType)
    {
        super(pType);
    }

    @Override
    public void updateBounds()
    {
        super.updateBounds();
        
        refreshState();
    }
    
    public boolean isPoleSupportEnabled()
    {
        // True when either the enable bit or the light bit is set, so enabling a light raises a
        // pole on its own. Mask 0x4 alone gives true; 0x2 alone gives false.
        return hasPoleFlag(POLE_MASK_ENABLED | POLE_MASK_EXTRA );

    } // End of isPoleSupportEnabled
    
    /**
     * @param pMask
     * @param pSet
     */
    private void setPoleFlag(int pMask, boolean pSet)
    {
        // pMask may hold several bits; all of them are set or cleared together.
        if (pSet)
        {
            mPoleMask |= pMask;
        
        } // End of if
        else
        {
            mPoleMask &= ~pMask;
        
        } // End of else
        
    } // End of setPoleFlag
    
    /**
     * @param pMask
     */
    private boolean hasPoleFlag(int pMask)
    {
        return (mPoleMask & pMask) != 0;
    
    } // End of hasPoleFlag
    
    /**
     * Instruct if pole supports shall be made
     * @param pPoleSupportEnabled
     */
    public void setPoleEnabled(boolean pPoleSupportEnabled)
    {
        setPoleFlag(POLE_MASK_ENABLED, pPoleSupportEnabled);
        
        refreshState();
    
    } // End of setPoleEnabled
    
    /**
     * @param pLampVisible
     */
    @Override
    public void setLampVisible(boolean pLampVisible)
    {
        // Only the flag changes here and no refresh runs; the render methods read it directly each
        // frame.
        setPoleFlag(POLE_MASK_LAMP, pLampVisible);
    
    } // End of setLampVisible
    
    /**
     * @return true if the pole carries a lamp
     */
    @Override
    public boolean isLampVisible()
    {
        return hasPoleFlag(POLE_MASK_LAMP);
    
    } // End of isLampVisible

    /**
     * @param pLamp the lamp state to set
     */
    @Override
    public void setLampState(int pLamp)
    {
        // The state is stored as given, with no range check, and save writes it under "lm".
        mLamp = pLamp;
        
        refreshState();
    
    } // End of setLampState

    /**
     * @return the mLamp
     */
    @Override
    public int getLampState()
    {
        return mLamp;
    
    } // End of getLampState

    @Override
    public void onReset()
    {
        super.onReset();
        
        refreshState();
    
    } // End of onReset
    
    /**
     * Compute various cached values
     */
    private void refreshState()
    {
        // Update freshly if we have the option
        if (getSegment() != null)
        {
            // AngleCalc's radians are turned into degrees plus a quarter turn, so an angle of 0
            // gives 90. Without a segment the last angle is kept.
            mAngleDegree = (float) Math.toDegrees(AngleCalc.computeAngle(this)) + 90;
        
        } // End of if
        
        // Pole support is created lazily and only for major nodes. Its enabled state follows
        // isPoleSupportEnabled, so this must run after any pole flag change.
        if (isMajorNode())
        {
            if (mPoleSupport == null)
            {
                mPoleSupport = new PoleSupport(this);
                
            } // End of if
            
            mPoleSupport.setEnabled(isPoleSupportEnabled());
            mPoleSupport.update();
        
        } // End of if
        
        // The scans below return as soon as one visible neighbouring segment is found, so anything
        // added after them would be skipped. Keep new work above this point. With no neighbours,
        // mSegmentVisible stays false.
        int lCount = getNextCount();
        
        // Visibilty in next link group?
        mSegmentVisible = false;
        
        for (int lIndex = 0; lIndex < lCount; lIndex++)
        {
            // Neighbours without a segment are ignored.
            PathSegment lSegment = getNext(lIndex).getNode().getSegment();
            
            if (lSegment != null && lSegment.isVisible() == true)
            {
                mSegmentVisible = true;
                
                return;
            
            } // End of if
            
        } // End of for
        
        lCount = getPrevCount();
        
        for (int lIndex = 0; lIndex < lCount; lIndex++)
        {
            PathSegment lSegment = getPrev(lIndex).getNode().getSegment();
            
            if (lSegment != null && lSegment.isVisible() == true)
            {
                mSegmentVisible = true;
                
                return;
            
            } // End of if
            
        } // End of for
    
    } // End of refreshState

    @Override
    public void setLightEnabled(boolean pEnabled)
    {
        super.setLightEnabled(pEnabled);

        // Super runs first, then the extra bit is set, then the refresh runs, so the pole support
        // picks up the new enabled state.
        setPoleFlag(POLE_MASK_EXTRA, pEnabled);
        
        refreshState();

    } // End of setLightEnabled

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeLogic createLight()
    {
        NodeLogic pNodeLogic = super.createLight();
        // Traffic lights use scale 1; train signals use 0.
        pNodeLogic.setScale(1);

        return (pNodeLogic);

    } // End of createLight
    
    /**
     * Set give way state
     * @param pGiveWay
     */
    @Override
    public void setGiveWay(boolean pGiveWay)
    {
        super.setGiveWay(pGiveWay);

        refreshState();

    } // End of setGiveWay

    @Override
    public void setStop(boolean pStop)
    {
        super.setStop(pStop);

        refreshState();

    } // End of setStop
    
    
    /**
     * Draws the pole, its lamps and the light mark
     * @param pRenderContext
     * @param pSegment
     */
    @Override
    public void renderBase(RenderContext pRenderContext, PathSegment pSegment)
    {
        // Only the upper half of the layers is drawn. With 5 layers the cut is 5 / 2 = 2, so
        // layers 0 and 1 are skipped.
        if (getLayer() < Simulation.getInstance().getLayerCount() / 2)
        {
            return;
        
        } // End of if

        // hasPoleLamp is only true once mPoleSupport exists, which keeps the mPoleSupport calls
        // below from hitting null.
        if (hasPoleLamp() && pRenderContext.isDetailEnabled())
        {
            pRenderContext.resetMode();
            
            // 14 is the offset for a bare pole; with a lamp the pole asset's value is used
            // instead. The same 14 places the extra lamp and the light mark.
            int lAnchor = 14;
            
            if (isLampVisible())
            {
                lAnchor = Assets.getInstance().pole.s();
            
            } // End of if
            
            // A pole is drawn only beside a visible segment, or when the extra lamp needs it.
            if (mSegmentVisible || hasPoleExtra())
            {
                TextureRegion lPole = Assets.getInstance().pole;
                
                pRenderContext.getBatch().a(lPole, mPoleSupport.getPosition().x - lPole.r()/2, mPoleSupport.getPosition().y - lAnchor - 0.5f, lPole.r(), lAnchor + 0.5f);
                
            } // End of if

            if (hasPoleExtra())
            {
                TextureRegion lExtraLamp = Assets.getInstance().extraLamp;
                
                MeshUtil.drawOnPole(pRenderContext.getBatch(), 0, -14, mPoleSupport.getExtraLampAnchor(), lExtraLamp);

            } // End of if

            
            if (isLampVisible() && (mSegmentVisible || hasPoleExtra()))
            {
                TextureRegion lLamp      = Assets.getInstance().poleLamp;
                MeshUtil.drawOnPole(pRenderContext.getBatch(), 0, -Assets.getInstance().pole.s(), mPoleSupport.getLampAnchor(), lLamp);

            } // End of if

        } // End of if
        
        if ( isLightEnabled() && pRenderContext.isDetailEnabled())
        {
            // The mark is offset by 14 in y, the same offset the signal uses in renderHalo.
            float x = (getX() - 0 );
            float y = ( getY()- 14 - 0 );

            TextureRegion lPole = Assets.getInstance().lightMark;

            pRenderContext.getBatch().a(0, 0, 0, 1);
            pRenderContext.getBatch().a(lPole, x - 1, y - 2, 2, 4);
            
        } // End of if

    } // End of renderBase
    
    /**
     * Renders the light signal and the lamp lens
     * @param pRenderContext
     * @param pSegment
     */
    @Override
    public void renderHalo(RenderContext pRenderContext, PathSegment pSegment)
    {
        // Same layer cut as renderBase.
        if (getLayer() < Simulation.getInstance().getLayerCount() / 2)
        {
            return;
        
        } // End of if
        
        if (isLightEnabled())
        {
            // The signal sits 10 back from the node in x and 10 + 14 in y, keeping the 14 pole
            // offset.
            getLight().renderSignal(getX() - 10, getY() - 10 - 14, pRenderContext);
            
            float x = (getX() - 0 );
            float y = ( getY()- 14 - 0 );
            
            if (pRenderContext.isEditing() && Session.getInstance().isShowLightTouchZone() )
            {
                pRenderContext.setAlpha(0.2f);
                
                getLight().renderTouchZone(x, y, pRenderContext);
        
            } // End of if

            if (getLight().isSelected())
            {
                getLight().renderSelection(x, y, pRenderContext);
                
            } // End of if

        } // End of if

        if (hasPoleLamp() && (mSegmentVisible || hasPoleExtra()) )
        {
            // No lens when the lamp is forced off
            if (pRenderContext.isDaylight() == false && isLampVisible() && mLampForcedOff == false)
            {
                pRenderContext.getBatch().a(1, 1, 0.8f, 1.0f);

                // Lens
                TextureRegion lLens = Assets.getInstance().lampLens;
                pRenderContext.getBatch().a(lLens, getX() - 20, getY() - 20 - Assets.getInstance().pole.s(), 40, 40);
            
            } // End of if
            
        } // End of if

    } // End of renderHalo

    @Override
    public void renderLight(RenderContext pRenderContext, PathSegment pSegment)
    {
        // Same layer cut as renderBase.
        if (getLayer() < Simulation.getInstance().getLayerCount() / 2)
        {
            return;
        
        } // End of if

        if (hasPoleLamp())
        {
            // Shadow pass: the alpha comes from the shadow, and every pole offset is scaled by its
            // length factor.
            pRenderContext.getBatch().a(0.0f, 0.0f, 0.0f, pRenderContext.getShadow().getAlpha());

            int lAnchor = 14;
            
            if (isLampVisible())
            {
                lAnchor = Assets.getInstance().pole.s();
            
            } // End of if

            if (mSegmentVisible || hasPoleExtra())
            {
                TextureRegion lPole = Assets.getInstance().pole;

                pRenderContext.getBatch().a(lPole, mPoleSupport.getPosition().x, mPoleSupport.getPosition().y - 1.5f, lAnchor * pRenderContext.getShadow().getLengthFactor(), lPole.r());

            } // End of if
            
            if (hasPoleExtra())
            {
                TextureRegion lExtraLamp = Assets.getInstance().extraLamp;
                
                MeshUtil.drawOnPole(pRenderContext.getBatch(), 14 * pRenderContext.getShadow().getLengthFactor(), 0, mPoleSupport.getExtraLampAnchor(), lExtraLamp);

            } // End of if

            if (isLampVisible() && (mSegmentVisible || hasPoleExtra()))
            {
                TextureRegion lLamp      = Assets.getInstance().poleLamp;
                MeshUtil.drawOnPole(pRenderContext.getBatch(), Assets.getInstance().pole.s() * pRenderContext.getShadow().getLengthFactor(), 0, mPoleSupport.getLampAnchor(), lLamp);

            } // End of if

        } // End of if
        
        // LED + glow
        if ( isLightEnabled())
        {
            getLight().renderGlow(getX(), getY(), pRenderContext);
            
        } // End of if

        // Bright light glow
        if (hasPoleLamp() && (mSegmentVisible || hasPoleExtra()))
        {
            // No glow when the lamp is forced off
            if (pRenderContext.isDaylight() == false && isLampVisible() && mLampForcedOff == false)
            {
                pRenderContext.getBatch().a(1, 1, 0.8f, 0.2f);

                // Lens
                TextureRegion lLens = Assets.getInstance().lampGlow;
                // Offsets of 70 against a size of 140 centre the glow on the node, turned with the
                // pole support rotation.
                pRenderContext.getBatch().a(lLens, getX() - 70, getY() - 70, 70, 70, 140, 140, 1, 1, mPoleSupport.getRotation());
            
            } // End of if

        } // End of if

    } // End of renderLight
    
    /**
     * Edge rendering
     * @param pRenderContext
     * @param pSegment
     */
    @Override
    public void renderBody(RenderContext pRenderContext, PathSegment pSegment)
    {
        TextureRegion lLink = Assets.getInstance().wire;

        drawLinkSide(lLink, pRenderContext, pSegment, true);
    
    } // End of renderBody

    @Override
    public void renderHighlight(RenderContext pRenderContext, PathSegment pSegment)
    {

    } // End of renderHighlight

    /**
     * Draws the give way or stop icon, rotated to the node angle
     * @param pRenderContext
     * @param pSegment
     */
    @Override
    public void renderDirection(RenderContext pRenderContext, PathSegment pSegment)
    {
        // Give way wins over stop, and an enabled light also shows the stop icon. Both icons turn
        // by mAngleDegree about their centre.
        if (isGiveWay())
        {
            pRenderContext.resetMode();

            TextureRegion lIcon = Assets.getInstance().giveWayIcon;
            
            float lHalfeX = lIcon.r() / 2;
            float lHalfeY = lIcon.s() / 2;

            pRenderContext.getBatch().a(lIcon, getX() - lHalfeX, getY() - lHalfeY, lHalfeX, lHalfeY, lIcon.r(), lIcon.s(), 1, 1, mAngleDegree);
        
        } // End of if
        else if (isStop() || isLightEnabled())
        {
            pRenderContext.resetMode();

            TextureRegion lIcon = Assets.getInstance().stopIcon;

            float lHalfeX = lIcon.r() / 2;
            float lHalfeY = lIcon.s() / 2;

            pRenderContext.getBatch().a(lIcon, getX() - lHalfeX, getY() - lHalfeY, lHalfeX, lHalfeY, lIcon.r(), lIcon.s(), 1, 1, mAngleDegree);

        } // End of else if

    } // End of renderDirection
    
    @Override
    public boolean hasPoleSupport()
    {
        return mPoleSupport != null ? mPoleSupport.isSupported() : false;
    
    } // End of hasPoleSupport

    /**
     * @return the hasPoleLamp
     */
    public boolean hasPoleLamp()
    {
        return mPoleSupport != null ? mPoleSupport.hasLamp() : false;

    } // End of hasPoleLamp

    /**
     * Assign lamp center, left or right
     */
    @Override
    public void setLampSide(boolean pSet, boolean pLeft)
    {
        // Without pole support the call is ignored, and mLampLeft keeps its old value.
        if (mPoleSupport != null)
        {
            mPoleSupport.setSide(pSet, pLeft);
            
            mLampLeft = pLeft;
            
        } // End of if
        
    } // End of setLampSide

    /**
     * @return the hasPoleExtra
     */
    public boolean hasPoleExtra()
    {
        return mPoleSupport != null ? mPoleSupport.hasExtraLamp() : false;
    
    } // End of hasPoleExtra

    @Override
    public void setLampPosition(boolean pEnabled, Vector2 p, Vector2 pSegmentPosition)
    {
        if (mPoleSupport != null)
        {
            mPoleSupport.setPosition(pEnabled, p, pSegmentPosition);
            
        } // End of if
        
    } // End of setLampPosition
    
    @Override
    public float getAngleDegree()
    {
        return mAngleDegree;
    
    } // End of getAngleDegree

    /**
     * {@inheritDoc}
     */
    @Override
    protected float updateNextMost()
    {
        // Needs a segment. The width comparisons are strict: above largeWidth gives 3, above
        // mediumWidth gives 2, and a width equal to a threshold falls one step lower.
        float lMostMost = getSegment().getWidth();

        if (lMostMost > StopControlledObject.largeWidth)
        {
            return (3);

        } // End of if
        else if (lMostMost > StopControlledObject.mediumWidth)
        {
            return (2);

        } // End of if

        return (1);

    } // End of updateNextMost

    /**
     * @param pLampForcedOff the mLampForcedOff to set
     */
    public void setLampForcedOff(boolean pLampForcedOff)
    {
        mLampForcedOff = pLampForcedOff;
    
    } // End of setLampForcedOff

    /**
     * @return the mLampForcedOff
     */
    public boolean isLampForcedOff()
    {
        return mLampForcedOff;
    
    } // End of isLampForcedOff

    /**
     * @return the mLampLeft
     */
    public boolean isLampLeft()
    {
        return mLampLeft;
    }

    /**
     * Load the lamp state
     */
    @Override
    public void load(DynamicMap<Integer> pMapping, DefaultMap pMap)
    {
        super.load(pMapping, pMap);
        
        // Maps saved without "lm" load with lamp state 0. No refresh runs here.
        mLamp = pMap.getIntOrDefault("lm", 0);

    } // End of load

    /**
     * Save the lamp state
     */
    @Override
    public void save(DefaultMap pMap)
    {
        super.save(pMap);

        // The key "lm" must match the one read in load.
        pMap.putWarnOnOverwrite("lm", mLamp);

    } // End of save

} // End of class TrafficPathNodeRenderable
