package se.nornevan.software.trafficbuilder.model.pathing.train;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.Session;
import se.nornevan.software.trafficbuilder.controlled.geometry.AngleCalc;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.logic.NodeLogic;
import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNodeRenderable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.model.pathing.pole.LampHost;
import se.nornevan.software.trafficbuilder.model.pathing.pole.PoleSupport;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * Renderable train track node with an optional pole, side lamps and a signal. Pole support is
 * created only for major nodes or through setPoleSupportEnabled.
 */
public class TrainTrackNodeRenderable extends PathNodeRenderable implements LampHost
{
    private static final long serialVersionUID = -6391783224584861858L;
    
    /** Color to be applied when the signal reports enabled */
    private static final Color ACTIVE_COLOR = Color.z;

    /** Color to be applied when the signal reports disabled */
    private static final Color INACTIVE_COLOR = Color.n;

    /** Angle of this node overall */
    private float   mAngleDegree;
    
    /** Pole support, support a pole with a lamp and possibly an outer lamp */
    private PoleSupport mPoleSupport;

    public TrainTrackNodeRenderable(SegmentType pType)
    {
        super(pType);
    
    } // End of TrainTrackNodeRenderable

    @Override
    public void updateBounds()
    {
        super.updateBounds();
        
        updatePoleSupport();
    
    } // End of updateBounds

    /**
     * Updates the angle and the pole support of a major node
     */
    private void updatePoleSupport()
    {
        // Angle and pole support are refreshed only for major nodes. Other nodes keep their
        // previous angle, which is 0 if it was never set.
        if (isMajorNode())
        {
            if (getSegment() != null)
            {
                // Same conversion as traffic nodes: an angle of 0 gives 90 degrees.
                mAngleDegree = (float) Math.toDegrees(AngleCalc.computeAngle(this)) + 90;
            
            } // End of if
            
            if (mPoleSupport == null)
            {
                mPoleSupport = new PoleSupport(this);
                
            } // End of if
            
            mPoleSupport.update();
                
        } // End of if

    } // End of updatePoleSupport
    
    /**
     * A small pole base usually drawn underneath a major (split) node
     * @param pRenderContext
     * @param pSegment
     */
    @Override
    public void renderBase(RenderContext pRenderContext, PathSegment pSegment)
    {
        // Negative layers are skipped; layer 0 and above are drawn.
        if (getLayer() < 0)
        {
            return;
        
        } // End of if
        
        // isLampLit is only true once mPoleSupport exists, which keeps the mPoleSupport calls
        // below from hitting null.
        if (isLampLit())
        {
            pRenderContext.setMode(RenderContext.POLE_MODE);

            int lAnchor = Assets.getInstance().pole.s();

            TextureRegion lPole = Assets.getInstance().pole;

            pRenderContext.getBatch().a(lPole, mPoleSupport.getPosition().x - lPole.r()/2, mPoleSupport.getPosition().y - lAnchor - 0.5f, lPole.r(), lAnchor + 0.5f);

            // The side lamp is drawn twice, once at offset 14 and once at the full pole offset.
            if (hasSideLamp())
            {
                TextureRegion lExtraLamp = Assets.getInstance().extraLamp;

                MeshUtil.drawOnPole(pRenderContext.getBatch(), 0, -14, mPoleSupport.getExtraLampAnchor(), lExtraLamp);
                MeshUtil.drawOnPole(pRenderContext.getBatch(), 0, -lAnchor, mPoleSupport.getExtraLampAnchor(), lExtraLamp);

            } // End of if
        
        } // End of if

        updateRenderState();
        
    } // End of renderBase
    
    /**
     * Render the lamp halo.
     * @param pRenderContext
     * @param pSegment
     */
    @Override
    public void renderHalo(RenderContext pRenderContext, PathSegment pSegment)
    {
        if (getLayer() < 0 )
        {
            return;
        
        } // End of if
        
        if (isLightEnabled())
        {
            TextureRegion lLens = Assets.getInstance().signalLens;
            
            // The sign flips with the signal state. Active draws the lens at y - 11 and inactive
            // at y - 9, a shift of 2 between states.
            float lRotation = 1;
            
            if (getLight().isActive())
            {
                // Color
                pRenderContext.getBatch().a(ACTIVE_COLOR);
            
            } // End of if
            else
            {
                // Color
                pRenderContext.getBatch().a(INACTIVE_COLOR);
                
                lRotation = -1;
                
            } // End of else
            
            float x = getX();
            float y = getY() - 14;
            
            // Lens
            pRenderContext.getBatch().a(lLens, x - 10, y - 10 - lRotation, 20, 20);

            if (pRenderContext.isEditing() && Session.getInstance().isShowLightTouchZone() )
            {
                pRenderContext.setAlpha(0.2f);
                
                getLight().renderTouchZone(x, y, pRenderContext);
        
            } // End of if
            
        } // End of if

        if (isLightEnabled() && getLight().isSelected())
        {
            getLight().renderSelection(getX(), getY() - 14, pRenderContext);
                
        } // End of if

    } // End of renderHalo

    @Override
    public void renderLight(RenderContext pRenderContext, PathSegment pSegment)
    {
        if (getLayer() < 0)
        {
            return;
        
        } // End of if
        
        // LED + glow
        if ( isLightEnabled())
        {
            TextureRegion lLens = Assets.getInstance().signalGlow;
            
            if (getLight().isActive())
            {
                // Color
                pRenderContext.getBatch().a(ACTIVE_COLOR);
            
            } // End of if
            else
            {
                // Color
                pRenderContext.getBatch().a(INACTIVE_COLOR);
                
            } // End of else
            
            
            // Lens
            pRenderContext.getBatch().a(lLens, (getX() - 35), getY() - 35, 70, 70);
            
        } // End of if

        if (isLampLit())
        {
            // Shadow pass: the alpha comes from the shadow, and pole offsets are scaled by its
            // length factor.
            pRenderContext.getBatch().a(0.0f, 0.0f, 0.0f, pRenderContext.getShadow().getAlpha());

            TextureRegion lPole = Assets.getInstance().pole;
            int lAnchor = Assets.getInstance().pole.s();

            pRenderContext.getBatch().a(lPole, mPoleSupport.getPosition().x, mPoleSupport.getPosition().y - 1.5f, lAnchor * pRenderContext.getShadow().getLengthFactor(), 3);
            
            if (hasSideLamp())
            {
                TextureRegion lExtraLamp = Assets.getInstance().extraLamp;
                
                MeshUtil.drawOnPole(pRenderContext.getBatch(), 14 * pRenderContext.getShadow().getLengthFactor(), 0, mPoleSupport.getExtraLampAnchor(), lExtraLamp);

                MeshUtil.drawOnPole(pRenderContext.getBatch(), lAnchor * pRenderContext.getShadow().getLengthFactor(), 0, mPoleSupport.getExtraLampAnchor(), lExtraLamp);
            
            } // End of if

        } // End of if
        
        if ( isLightEnabled())
        {
            // Values 1 and 2 give x - 1, y - 16 and 2 by 4, matching the light mark of traffic
            // nodes.
            int lMarkWidth = 1;
            int lMargin = 2;
            
            TextureRegion lMark = Assets.getInstance().pixel;
            
            pRenderContext.getBatch().a(0, 0, 0, 1);
            pRenderContext.getBatch().a(lMark, getX() - lMarkWidth, getY() - 14 - lMargin, lMarkWidth * 2, lMargin * 2);
            
        } // End of if
        
    } // End of renderLight

    @Override
    public void renderBody(RenderContext pRenderContext, PathSegment pSegment)
    {
        TextureRegion lLink = Assets.getInstance().trackLink;
        
        drawLinkSide(lLink, pRenderContext, pSegment, true);
        
    } // End of renderBody
    
    @Override
    public void renderHighlight(RenderContext pRenderContext, PathSegment pSegment)
    {
        // Wire
        TextureRegion lHighlight = Assets.getInstance().wire;
        
        drawLinksAt(lHighlight, pRenderContext, pSegment);

    } // End of renderHighlight

    @Override
    public boolean hasPoleSupport()
    {
        return mPoleSupport != null ? mPoleSupport.isSupported() : false;
    
    } // End of hasPoleSupport

    /**
     * @param pPoleSupportEnabled the mPoleSupportEnabled to set
     */
    public void setPoleSupportEnabled(boolean pPoleSupportEnabled)
    {
        // This creates the support even on a non-major node, but updatePoleSupport only updates it
        // for major nodes.
        if (mPoleSupport == null)
        {
            mPoleSupport = new PoleSupport(this);
        
        } // End of if
        
        mPoleSupport.setEnabled(pPoleSupportEnabled);
        
        updatePoleSupport();
    
    } // End of setPoleSupportEnabled

    /**
     * @return the hasPoleLamp
     */
    public boolean isLampLit()
    {
        return mPoleSupport != null ? mPoleSupport.hasLamp() : false;

    } // End of isLampLit

    /**
     * Assign lamp center, left or right
     */
    @Override
    public void setLampSide(boolean pSet, boolean pLeft)
    {
        // Ignored until pole support exists.
        if (mPoleSupport != null)
        {
            mPoleSupport.setSide(pSet, pLeft);
            
        } // End of if
        
    } // End of setLampSide

    /**
     * @return the hasSideLamp
     */
    public boolean hasSideLamp()
    {
        return mPoleSupport != null ? mPoleSupport.hasExtraLamp() : false;
    
    } // End of hasSideLamp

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
    public NodeLogic createLight()
    {
        NodeLogic pNodeLogic = super.createLight();
        // Train signals use scale 0, unlike the 1 used by traffic nodes.
        pNodeLogic.setScale(0);
        
        return (pNodeLogic);

    } // End of createLight

} // End of class TrainTrackNodeRenderable
