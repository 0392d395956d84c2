/*
 * Loads the game atlas, the water texture and the fonts once, and fills most public fields by
 * reflection from the field's own name and type. It then overwrites a few of those fields by hand:
 * the two water regions and the three emergency sheets that become re-skinnable wrappers. It also
 * attaches roof-light and sign effects to chosen vehicle sheets, and builds the arrow and marking
 * lookups, the vehicle-type arrays, the label styles and the two shaders. Afterwards, setToggled
 * swaps which arrow set the two RegionSet wrappers read, and scrollRegions is meant to be called
 * each frame to move the water. dispose frees every GPU resource this class loaded.
 */
package app.assets;

import java.lang.reflect.Field;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.effects.ActorGroup;
import app.effects.BlinkImage;
import app.effects.Effect;
import app.effects.PairedBars;
import app.effects.RotatingIcon;
import app.effects.ToggleSprite;
import app.game.GameMath;
import app.trafficlight.Palette;

/**
 * Every region, vehicle sheet, style, font, shader and colour the game draws with, loaded once from
 * images/game.atlas, fonts/lsans-15.fnt and images/water.png.
 * Fields are filled by name: a TextureRegion or TextureRegionDrawable field reads the atlas region of
 * its own name, an array field every region of its name in index order, and a Junction field the
 * vehicle sheet of its name (seven rows, see TileDef). getInstance and get are the same lazily built
 * singleton; dispose releases the textures and the next call loads them again.
 */
public class GameAssets {

    /**
     * Shared colour constants. libGDX Color objects are mutable, so a caller that calls set, mul
     * or add on one of these changes it for every other user too.
     */
    public static final Color blackTranslucent = new Color(0f, 0f, 0f, 0.6f);
    public static final Color charcoalTranslucent = new Color(0.2f, 0.2f, 0.2f, 0.85f);
    public static final Color grayLight = new Color(0.8f, 0.8f, 0.8f, 1f);
    public static final Color grayMid = new Color(0.5f, 0.5f, 0.5f, 1f);
    public static final Color orangeAccent = new Color(1f, 0.6f, 0.1f, 1f);
    public static final Color orangeBright = new Color(1f, 0.75f, 0.3f, 1f);
    public static final Color orangeOpaque = new Color(1f, 0.5f, 0f, 1f);
    public static final Color transparent = new Color(0f, 0f, 0f, 0f);
    public static final Color whiteFaint = new Color(1f, 1f, 1f, 0.2f);
    public static final Color whiteSoft = new Color(1f, 1f, 1f, 0.6f);
    public static final Color whiteSubtle = new Color(1f, 1f, 1f, 0.4f);

    /** Vehicle sheets: length along the sheet's x axis and width along y, in pixels. */
    private static final int VEHICLE_LENGTH = 32;
    private static final int VEHICLE_WIDTH = 16;

    /**
     * Null until the first getInstance call, and null again after dispose, so the next call builds
     * a fresh set of assets.
     */
    private static GameAssets instance;

    /** Atlas regions of the same name (scrollRegionA and scrollRegionB: the water texture). */
    public TextureRegion acceptIcon, accountsIcon, actionIcon, activeRegion, actualPathIcon, adConsentIcon, addIcon,
            allowedIcon, alternatePhasesIcon, anchorRegion, armSprite, arrowAllIcon, arrowBase, arrowBody,
            arrowDefaultIcon, arrowLeftHighlightedIcon, arrowLeftIcon, arrowLeftRightIcon, arrowLeftStraightIcon,
            arrowMarkedIcon, arrowNoneIcon, arrowPassableIcon, arrowRegion, arrowRightHighlightedIcon, arrowRightIcon,
            arrowStraightHighlightedIcon, arrowStraightIcon, arrowStraightRightIcon, arrowTip, asphaltPatch,
            axleRegion, backType4, backType9, backType11, backType17, backType18, backType19, backType20, backType21,
            backType29, backType38, badge1, badge2, badge3, badge4, badge5, badge6, badge7, badge8, badgeShape1,
            badgeShape1Inner, badgeShape2, badgeShape2Inner, bannerBackground, barRegion, barrel, beaconBase,
            beamRegion, bicycleIcon, bikeIcon, bikePathIcon, blank, blankIcon, blankRegion, blankSign, blockFront,
            blockIcon, blockSide, blockTop, blockedIcon, boatIcon, boatLaneIcon, boatRegion, bodyRegion, bogieRegion,
            bollardRegion, bollardShadowRegion, borderIcon2, borderIcon3, borderIcon4, borderIcon5, boulderShadowLeft,
            boulderShadowRight, boulderSideLeft, boulderSideRight, boulderTop, bracketSprite, brightnessBar,
            bubbleRegion, buildBannerBackground, buildIcon, buildRegion, buildingCapRegion, buildingRegion, busIcon,
            busStopSign, bushShadow, bushSide, bushTop, buttonRegion, cable, cancelIcon, canopySheet, carIcon,
            centerLaneIcon0, centerLaneIcon1, centerLaneIcon2, centerLanePanelIcon, checkIcon, clockFaceRegion,
            clockHandRegion, cloneIcon, closeIcon, closeRegion, cloudRegion, colorWheel, commandIcon, connectIcon,
            consVisRegion, continueIcon, copyIcon, cornerRegionA, cornerRegionB, crackedAsphalt, craneJib,
            craneJibColor, craneJibShadow, craneMast, crashRegion, crashesIcon, crate, crateStraps, crossingRegion,
            crosswalkType0Icon, crosswalkType1Icon, crosswalkType2Icon, crosswalkType3Icon, crosswalkType4Icon,
            curvedIcon, customColorIcon, customIcon, cvIcon0, cvIcon1, cvIcon3, cvIcon4, cvIconDefault, cyclePath1,
            cyclePath1Icon, cyclePath2, cyclePath2Icon, damageIcon, darkTreeShadow, deathsIcon, debris5, debris6,
            debris7, debris8, debris9, debrisShadow, decorationIcon, decorationRegion, decrementActive, decrementIdle,
            defaultIcon, defaultRegion, deleteIcon, distanceIcon0, distanceIcon1, distanceIcon2, distanceIcon3,
            distanceIcon4, distancePanelIcon, dotRegion, downloadIcon, dumpster, editPhasesIcon, editPhasesIconAlt,
            editorMarker, emptyRegion, errorIcon, exitIcon, exitRegion, extraRegion, fadeRegion, fadedRegion, fanBase,
            fanBlade, fastIcon, fasterIcon, fence1, fence1End, fence1Joint, fence2, fence2End, fence2Joint, fence3,
            fence3End, fence3Joint, fence4, fence4End, fence4Joint, fence5, fence5End, fence5Joint, fence6, fence6End,
            fence6Joint, fence7, fence7End, fence7Joint, fence8, fence8End, fence8Joint, fence9, fence9End,
            fence9Joint, fence10, fence10End, fence10Joint, fence11, fence11End, fence11Joint, filterIcon,
            finishRegion, firstToolIcon, flameRegion, flashGlow, flashRegion, flashingLightIcon, flowerShadowLeft,
            flowerShadowRight, flowerSideLeft, flowerSideRight, flowerTop, fogRegion, followColorIcon, followIcon,
            frameBackRegion, frameEdgeRegion, frameFrontRegion, frameRegion, freightTrainIcon, frontRegion,
            gameplayIcon, gantryEnd, gantryEndShadow, gantrySide, gantrySideShadow, gantryTop, gantryTopShadow,
            gateRegion, gateShadowRegion, genericIcon, glowLarge, glowRegion, glowRegion2, gridIcon, gridIcon1,
            gridIcon2, gridRegion, halfIconA, halfIconB, haloRegion, hashRegion1, hashRegion2, hashRegion3,
            highlightBar, housingRegion, iconBack, iconButton, iconConfirm, iconDelete, iconDownload, iconForward,
            iconLower, iconMapCategory, iconNegative, iconNeutral, iconNewMap, iconPositive, iconPrimary, iconRegionA,
            iconRegionD, iconSecondary, iconSmall, iconTexture1, iconTexture2, iconTexture3, iconTexture4,
            iconTexture5, iconTexture6, iconTexture7, iconTexture8, iconTexture9, iconUpdate, inactiveRegion,
            incrementActive, incrementIdle, indicatorIcon, indicatorRegion, infoIcon, internetIcon, invalidMarker,
            knobRegion, lampGlow, lampHaloSprite, lampIcon, lampIcon0, lampIcon1, lampIcon2, lampRegion, lane1, lane2,
            lane3, lane7, lane8, lane9, lane13, lane14, lane15, lane19, lane20, lane21, lane31, lane32, lane33,
            lane34, lane35, lane36, lane43, lane44, lane45, lane46, lane47, lane48, laneBase, laneClosed,
            laneClosedReserved, laneIcon, laneIconCross, laneIconDefault, laneIconFastA, laneIconFastB, laneIconFastC,
            laneIconRegion, laneIconSingle, laneIconSlowA, laneIconSlowB, laneIconSlowC, laneOpen, laneOpenReserved,
            laneRegion, laneRegionA, laneRegionB, leftHandIcon, leftLaneIcon0, leftLaneIcon1, leftLaneIcon2,
            leftLaneIcon3, leftLanePanelIcon, lightBase, lightEven, lightGlow, lightGo, lightIcon, lightIconRegion,
            lightLarge, lightNeutral, lightOdd, lightRegion, lightRound, lightSmall, limitIcon, lineRegion,
            lineTexture, linkIconA, linkIconB, logSideLeft, logSideRight, logTop, logicIcon, logicMarkerRegion,
            mapIconRegion, mapSettingsIcon, markerBase, markerCenter, markerHighlight, markerOff, markerOn,
            markerRing, markerShadow, marking1, marking2, marking3, marking4, marking5, marking6, marking7, marking8,
            marking10, marking12, marking14, marking17, marking19, marking34, marking35, marking36, marking37,
            markingDashedIcon, markingDottedIcon, markingDoubleIcon, markingForwardArrowIcon, markingLeftArrowIcon,
            markingSimpleIcon, markingTextIcon, markingZebraIcon, menuIcon, menuRegion, mergeIcon, middleWiresIcon,
            mirrorIcon, mopOffIcon, mopOnIcon, moveIcon, mushroomShadowLeft, mushroomShadowRight, mushroomSideLeft,
            mushroomSideRight, mushroomTop, musicIcon, nextMapIcon, nextPageIcon, nodeIcon, noneIcon,
            notificationsIcon, officeRegion, okIcon, okIconRegion, oliveTreeShadow, oneWayLanePanelIcon, optionIcon,
            overLimitBack, overLimitIcon, overlayIcon, overlayPrimary, overlaySecondary, palletEmpty, panelIcon,
            parkBench, parkTable, parking1, parking1Base, parking2, parking2Base, parking3, parking3Base, parking4,
            parking4Base, parkingLaneRegion, particleRegion, particleTexture, passwordIcon, path1, path1Icon, path2,
            path2Icon, path3, path3Icon, patienceIcon, pebbleShadowLeft, pebbleShadowRight, pebbleSideLeft,
            pebbleSideRight, pebbleTop, pedestrianIcon, pedestrianPathIcon, phasesAlternateIcon, phasesIconA,
            phasesIconB, phasesStandardIcon, phoneBooth, phoneBoothEnglish, platformIcon, playAgainIcon,
            playAgainRegion, playIcon, pole, poleBaseRegion, poleCapRegion, poleGlowRegion, poleRegion, poleSprite,
            portaPotty, prevPageIcon, priorityIcon, progressFill, progressOverlay, progressTrack, randomEventsIcon,
            rearRegion, recenterIcon, regionD7, rejectIcon, removeIcon, resetIcon, restartIcon, restrictIcon,
            restrictionsIcon, rightHandIcon, rightLaneIcon0, rightLaneIcon1, rightLanePanelIcon, ringRegion,
            rockShadowLeft, rockShadowRight, rockSideLeft, rockSideRight, rockTop, roofFan, roofRegion, rotatingBase,
            rotatingColorBase, rotatingColorShadow, rotatingColorTop, rotatingTop, routeTexture, saturationBar,
            saveIcon, scrollRegionA, scrollRegionB, secondToolIcon, secondWiresIcon, segmentIcon, separatorRegion,
            settingsIcon, shadeRegion, shadowRegion, shadowRegion2, shadowRegionA, shadowRegionB, shadowRegionD,
            shadowType17, shadowType18, shadowType19, shadowType20, shadowType21, shadowType29, shadowType38,
            shareIcon, sideLampRegion, sideRegion, sideStripRegion, sideType11, sideType12, sideType13, sideType14,
            sideType15, sideType16, sideType17, sideType18, sideType19, sideType20, sideType21, sideType22,
            sideType24, sideType25, sideType26, sideType28, sideType29, sideType30, sideType31, sideType32,
            sideType33, sideType35, sideType36, sideType37, sideType38, sideType39, sideType40, sideType41,
            sideType42, sideType43, sideType44, sideType45, sideType46, sideType47, sideType48, sideType49,
            sideType50, sideType51, sideType52, sideType53, sideType54, sideType55, sideType56, sideType57,
            sideType58, sideType59, sideType60, sideType61, sideType62, sideType63, sideType64, sideType65,
            sideType66, sideType67, sideType68, sideType69, sideType70, sideType71, sideType73, sideType74,
            sideType75, sideType82, sideType83, sideWalkAd, sign1, sign1Base, sign2, sign2Base, sign3, sign3Base,
            sign4, sign4Base, sign5, sign5Base, sign6, sign6Base, sign7, sign7Base, sign8, sign8Base, signalHead0,
            signalHead0Overlay, signalHead1, signalHead1Overlay, signalHead2, signalHead2Overlay, signalHead3,
            signalHead3Overlay, signalHead4, signalHead4Overlay, signalHead5, signalHead5Overlay, signalHead6,
            signalHead6Overlay, signalHead7, signalHead7Overlay, signalHead8, signalHead8Overlay, signalHead9,
            signalHead9Overlay, signalHead10, signalHead10Overlay, signalHead11, signalHead11Overlay, signalHead12,
            signalHead12Overlay, signalHead13, signalHead13Overlay, signalHead14, signalHead15, signalHead15Overlay,
            signalHead16, signalHead16Overlay, signalHead17, signalHead17Overlay, signalHead18, signalHead19,
            signalHead20, signalLargeBack, signalLargeFront, signalLargeSideA, signalLargeSideB, signalLargeTop,
            signalLightGlow, signalMediumBack, signalMediumFront, signalMediumSideA, signalMediumSideB,
            signalMediumTop, signalPole, signalPoleCap, signalSmallBack, signalSmallFront, signalSmallSideA,
            signalSmallSideB, signalSmallTop, simulatorIcon, sizedIcon, sliderIcon,
            smallBlockShadow, smallBuildingCapRegion, smallBuildingRegion, soundIcon, speedIcon, speedIcon0,
            speedIcon1, speedIcon2, speedIcon3, speedPanelIcon, spinnerIcon, spinnerRegion, standardPhasesIcon,
            starEmpty, starFull, startEndRegion, startRegion, statusRegion, stoneSideLeft, stoneSideRight, stoneTop,
            stopIcon, stopMarker, straightIcon, submitIcon, successIcon, surface0, surface1, surface2, surface3,
            surface4, surface6, surface7, surface8, surface9, swatchRegion, tailLightRegion, textInputStyle,
            textureRegion, thirdToolIcon, tickRegion, tintedDebris, tintedFrameBackRegion, tintedFrameFrontRegion,
            toggleActive, toggleIcon, toggleIdle, toggleOffRegion, toggleOnRegion, toggleRegion, topType4, topType11,
            trackRegion, trafficCone, trafficCone2, trafficDirIcon, trafficLaneIcon, trafficLightRegion,
            trafficTypeIcon0, trafficTypeIcon1, trafficTypePanelIcon, trainIcon, trainIndicatorIcon, trainTrackIcon,
            tramIcon, tramOverlay, treeShadow, trolleyIcon, truckIcon, turnArrowRegion, turnBarRegion,
            twoSidedHaloRegion, twoSidedLightRegion, typeIcon, typeIconA, typeIconB, typeIconC, typeIconD,
            underLimitIcon, updateIcon, userIcon, validMarker, vehicleIcon, vehicleIcon0, vehicleIcon1, vehicleIcon2,
            vehicleIcon3, vehiclePanelIcon, vehicleSpotIcon, vehicleTypeIcon0, vehicleTypeIcon1, vehicleTypePanelIcon,
            vehicleWarningRegion, visibleIcon, walkRegion, wallRegion, warnIcon, warningIcon, warningRegion,
            waterDecal, waterDecalAlternate, waveRegion, wheelieBin, whitePixel, wire, wireRegion, wireShadow,
            wireSpool, wiredPoleEnd, wiredPoleEndShadow, wiredPoleSide, wiredPoleSideShadow, wiresFixedIcon,
            wiresFreeIcon, wiresIcon, wiresMixedIcon, wobbleIcon, wobbleRegion, yieldIcon;

    /**
     * Each array holds every atlas region stored under the field's name, in the order findRegions
     * returns them. A name with no region at all makes construction throw.
     */
    public TextureRegion[] arrowFrames, bollardFrames, darkTreeRegions, indicatorFrames, markerFrames,
            oliveTreeRegions, overlayRegions, pedestrianSprite, pointerFrames, speedIcons, treeRegions;
    /**
     * Each drawable wraps the atlas region of the same name. An instance is created for every
     * field, so no two fields share one drawable.
     */
    public TextureRegionDrawable arrowDrawableDown, arrowDrawableUp, boardDrawable, firstLayerDrawable,
            fourthLayerDrawable, litBoardDrawable, litSignDrawable, secondLayerDrawable, signDrawable,
            statusIconActiveDrawable, statusIconDrawable, thirdLayerDrawable, tintedIconDrawable, whiteBadgeDrawable,
            whiteSignDrawable;
    /**
     * One drawable per region found under this name, built in the same order as the regions.
     */
    public TextureRegionDrawable[] drawablesX6;

    /** Vehicle sheets, see vehicleSheet. */
    public Junction ambulanceSkin1, ambulanceSkin2, ambulanceSkin3, ambulanceSkinDefault, buttonB6, buttonC6,
            buttonN4, buttonV4, fireEngineSkin0, fireEngineSkin2, fireEngineSkin3, fireEngineSkinDefault,
            fireEngineSprite, policeSkin1, policeSkin2, policeSkin3, policeSkin4, policeSkinDefault, vehicleSprite03,
            vehicleSprite04, vehicleSprite05, vehicleSprite06, vehicleSprite07, vehicleSprite08, vehicleSprite09,
            vehicleSprite10, vehicleSprite11, vehicleSprite12, vehicleSprite13, vehicleSprite14, vehicleSprite15,
            vehicleSprite16, vehicleSprite17, vehicleSprite18, vehicleSprite19, vehicleSprite20, vehicleSprite21,
            vehicleSprite22, vehicleSprite23, vehicleSprite24, vehicleSprite25, vehicleSprite26, vehicleSprite27,
            vehicleSprite28, vehicleSprite29, vehicleSprite30, vehicleSprite31, vehicleSprite32, vehicleSprite33,
            vehicleSprite34, vehicleSprite35, vehicleSprite51, vehicleSprite52, vehicleSprite53, vehicleSprite54,
            vehicleSprite55, vehicleSprite56, vehicleSprite57, vehicleSprite58, vehicleSprite59, vehicleSprite60,
            vehicleSprite61, vehicleSprite62, vehicleSprite64, vehicleSprite65, vehicleSprite66, vehicleSprite67,
            vehicleSprite68, vehicleSprite69, vehicleSprite70, vehicleSprite71, vehicleSprite72, vehicleSprite73,
            vehicleSprite75, vehicleSprite76, vehicleSprite77, vehicleSprite78, vehicleSprite80, vehicleSprite81,
            vehicleSprite82, vehicleSprite83, vehicleSprite84, vehicleSprite85, vehicleSprite86, vehicleSprite99,
            vehicleSprite100, vehicleSprite101, vehicleSprite102, vehicleSprite103, vehicleSprite104,
            vehicleSprite105, vehicleSprite106, vehicleSprite107, vehicleSprite108, vehicleSprite109, vehicleStyle87,
            vehicleStyle88, vehicleStyle89, vehicleStyle90, vehicleStyle91, vehicleStyle92, vehicleStyle93,
            vehicleStyle94, vehicleStyle95, vehicleStyle96, vehicleStyle97, vehicleStyle98;

    /** Vehicle sheets that callers re-skin; each starts on its default skin. */
    public VehicleSkin ambulance, police, fireEngine;
    /** Direction-arrow and marking sets, looked up by three flags. */
    public RegionSet markingSet, toggleDefault, toggleController;
    /** Vehicle kinds by id, for the map's vehicle choices. */
    public RoadType[] elements, normalTrafficDecorations, seaVehicleDefinitions, vehicleTypes;

    /**
     * Every style gets its own BitmapFont from font(). Styles with the same scale, such as
     * labelFull and labelMedium at 1.2, still hold separate font objects, so changing the scale of
     * one leaves the others alone.
     */
    public LabelStyle labelFull, labelLarge, labelMedium, labelMicro, labelMini, labelNormal, labelSmall, labelStyle,
            labelStyleLarge, labelStyleTitle, messageLabelStyle;
    /**
     * Built by hand from the textFieldCursor, textFieldSelection and textFieldBackground regions;
     * the reflection loop does not fill this field because its type is not one it matches.
     */
    public TextFieldStyle textFieldStyle;
    /**
     * shaderPrimary is the stock SpriteBatch shader. shaderSecondary reuses its vertex source, so
     * both shaders accept the same attributes and uniforms from a SpriteBatch.
     */
    public ShaderProgram shaderPrimary, shaderSecondary;

    /**
     * Owns the page textures behind every region, drawable and vehicle sheet, so disposing it
     * invalidates all of them at once.
     */
    private final TextureAtlas atlas;
    /**
     * Loaded apart from the atlas so it can use repeat wrapping; an atlas page shared with other
     * regions would bleed neighbours when scrolled.
     */
    private final Texture waterTexture;
    /**
     * Every font that font() creates is added here, so dispose can free each font and the page
     * texture it loaded.
     */
    private final Array<BitmapFont> fonts = new Array<BitmapFont>();
    /**
     * All four sets are kept after construction so setToggled can switch between them without
     * rereading the atlas.
     */
    private RegionLookup rightHandArrows, leftHandArrows, rightHandControllerArrows, leftHandControllerArrows;
    private int theme;

    /**
     * Construction creates textures, fonts and shaders, so the first call has to happen on a
     * thread that has a current GL context.
     */
    public static GameAssets getInstance() {
        if (instance == null) {
            instance = new GameAssets();
        }
        return instance;
    }

    /**
     * Same object as getInstance; it exists only as a shorter name.
     */
    public static GameAssets get() {
        return getInstance();
    }

    /**
     * The order of steps matters: the reflection loop must run first, because the later steps read
     * fields it fills, such as ambulanceSkinDefault and vehicleSprite51, and then overwrite some
     * of them.
     */
    private GameAssets() {
        atlas = new TextureAtlas(Gdx.files.internal("images/game.atlas"));
        waterTexture = new Texture(Gdx.files.internal("images/water.png"));
        // Repeat wrapping in both directions lets scrollRegions push the texture coordinates past
        // 1 and still sample the tiled image.
        waterTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        try {
            // getFields returns only public fields, static ones included. The static Color
            // constants do not match any of the types tested below, so they are left untouched.
            for (Field field : GameAssets.class.getFields()) {
                Class<?> type = field.getType();
                String name = field.getName();
                // Every public TextureRegion field needs a region of that exact name in the atlas,
                // or region throws. This includes scrollRegionA and scrollRegionB, even though
                // both are replaced after the loop.
                if (type == TextureRegion.class) {
                    field.set(this, region(name));
                } else if (type == TextureRegion[].class) {
                    // For example, treeRegions receives every region named treeRegions, one array
                    // slot per region found.
                    field.set(this, regions(name));
                } else if (type == TextureRegionDrawable.class) {
                    field.set(this, new TextureRegionDrawable(region(name)));
                } else if (type == TextureRegionDrawable[].class) {
                    // The drawable array has the same length and order as the regions found, one
                    // wrapper per frame.
                    TextureRegion[] frames = regions(name);
                    TextureRegionDrawable[] drawables = new TextureRegionDrawable[frames.length];
                    for (int i = 0; i < frames.length; i++) {
                        drawables[i] = new TextureRegionDrawable(frames[i]);
                    }
                    field.set(this, drawables);
                } else if (type == Junction.class) {
                    field.set(this, vehicleSheet(name));
                }
            }
        } catch (IllegalAccessException e) {
            // Wrapped in an unchecked exception, so the constructor declares no checked exceptions
            // and callers of getInstance need no try block.
            throw new GdxRuntimeException(e);
        }
        // Scrolling water reads a repeating texture of its own, so scrolling never reaches a neighbour.
        scrollRegionA = new TextureRegion(waterTexture);
        scrollRegionB = new TextureRegion(waterTexture);
        // B is A mirrored horizontally. Because scrollRegions moves A along x and B along y, the
        // two water layers drift apart and do not line up.
        scrollRegionB.flip(true, false);

        // The three wrappers start on the default sheets the loop just loaded. The next three
        // assignments then replace the atlas sheets stored under buttonN4, buttonV4 and
        // fireEngineSprite with these wrappers, so a later setSkin changes what those fields show.
        ambulance = new VehicleSkin(ambulanceSkinDefault);
        police = new VehicleSkin(policeSkinDefault);
        fireEngine = new VehicleSkin(fireEngineSkinDefault);
        // The emergency vehicles are built on these sheets (ExtendedElement, StandardSignal, FIRE_ENGINE), so the
        // skin that SimulationBuilder picks is the one they show.
        buttonN4 = police;
        buttonV4 = ambulance;
        fireEngineSprite = fireEngine;
        // Taxis carry a roof sign that SensorBoundElement switches on or off at random.
        for (Junction taxi : new Junction[] {vehicleSprite51, vehicleSprite52, vehicleSprite53}) {
            // The three taxi sheets each receive a new factory array with one toggle factory.
            taxi.setStyles(new Effect.EffectFactory[] {new ToggleSprite.ToggleSpriteFactory(0)});
        }
        // Emergency vehicles flash beacons while on a call (ActivatableElement.setActivated); the fire engine's
        // group also holds the nozzle that FireResponseTask turns toward the fire (ToggleableStation.findSignal).
        for (Junction skin : new Junction[] {policeSkin1, policeSkin2, policeSkin3, policeSkin4, policeSkinDefault,
                ambulanceSkin1, ambulanceSkin2, ambulanceSkin3, ambulanceSkinDefault}) {
            // beacons is called once for each sheet, so every police and ambulance skin gets its
            // own factory instance, not a shared one.
            skin.setStyles(new Effect.EffectFactory[] {beacons(BlinkImage.BLUE)});
        }
        for (Junction skin : new Junction[] {fireEngineSkin0, fireEngineSkin2, fireEngineSkin3, fireEngineSkinDefault}) {
            // The fire engine combines two effects in one group: red beacons plus a rotating icon
            // factory.
            skin.setStyles(new Effect.EffectFactory[] {new ActorGroup.ActorGroupFactory(beacons(BlinkImage.RED),
                    new RotatingIcon.RotatingIconFactory())});
        }
        // Repair vehicles and the asphalt truck (ControllableElement) drive in with beacons on; setEnabled2 ends them.
        for (Junction repair : new Junction[] {vehicleSprite99, vehicleSprite100, vehicleSprite101, vehicleSprite103}) {
            // Sheet 102 is not in this list, so it gets no beacon style here.
            repair.setStyles(new Effect.EffectFactory[] {beacons(BlinkImage.ORANGE)});
        }

        // lookup reads the first seven regions found. Fewer than seven makes construction throw
        // ArrayIndexOutOfBoundsException, and any extra regions are ignored.
        markingSet = new RegionSet(lookup("markingSet"));
        rightHandArrows = lookup("toggleDefault");
        leftHandArrows = lookup("toggleDefaultLeft");
        rightHandControllerArrows = lookup("toggleController");
        leftHandControllerArrows = lookup("toggleControllerLeft");
        // Both wrappers start on the right-hand sets. Code that keeps a reference to toggleDefault
        // or toggleController sees later setToggled swaps without fetching the wrapper again.
        toggleDefault = new RegionSet(rightHandArrows);
        toggleController = new RegionSet(rightHandControllerArrows);

        // roadTypes skips every id that has no vehicleSpriteNN field. For 3 to 86 that leaves
        // 3–35, 51–62, 64–73, 75–78 and 80–86, which is 66 types. The vehicleStyleNN sheets are
        // never included.
        vehicleTypes = roadTypes(3, 86);
        // The same array object as vehicleTypes, not a copy, so writing an element through one
        // field changes the other.
        elements = vehicleTypes;
        // Ids 3 to 35 are all declared fields, so this array holds 33 types.
        normalTrafficDecorations = roadTypes(3, 35);
        // Of sheets 99 to 109 only 108 (the sail boat) and 109 (BoatActor) are boats; the rest are road vehicles.
        seaVehicleDefinitions = roadTypes(108, 109);

        // Each call loads its own copy of the font file, so these eleven lines create eleven
        // fonts.
        labelFull = label(1.2f);
        labelLarge = label(1.4f);
        labelMedium = label(1.2f);
        labelMicro = label(0.7f);
        labelMini = label(0.85f);
        labelNormal = label(1.0f);
        labelSmall = label(1.0f);
        labelStyle = label(1.0f);
        labelStyleLarge = label(1.4f);
        labelStyleTitle = label(1.8f);
        messageLabelStyle = label(1.0f);
        // A separate font at scale 1, used only by the text field style.
        BitmapFont fieldFont = font(1f);
        textFieldStyle = new TextFieldStyle(fieldFont, Color.WHITE,
                new TextureRegionDrawable(region("textFieldCursor")),
                new TextureRegionDrawable(region("textFieldSelection")),
                new TextureRegionDrawable(region("textFieldBackground")));

        // createDefaultShader compiles a new ShaderProgram each time it is called. This one
        // belongs to this class and is freed in dispose.
        shaderPrimary = SpriteBatch.createDefaultShader();
        // Each pixel's colour is reduced to one weighted sum. For example, pure red (1, 0, 0)
        // becomes gray 0.299, and white becomes 0.299 + 0.587 + 0.114 = 1, so white stays white.
        shaderSecondary = new ShaderProgram(shaderPrimary.getVertexShaderSource(), GRAY_FRAGMENT);
        // ShaderProgram does not throw when compilation fails; it only reports it through
        // isCompiled. This check turns that failure into an exception that carries the compiler
        // log.
        if (!shaderSecondary.isCompiled()) {
            throw new GdxRuntimeException("Gray shader: " + shaderSecondary.getLog());
        }
    }

    /** Same colours as SpriteBatch's default shader, turned to gray: the highlight and debug views. */
    private static final String GRAY_FRAGMENT = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main() {\n"
            + "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "  gl_FragColor = vec4(g, g, g, c.a);\n"
            + "}";

    /**
     * findRegion returns null for an unknown name. Turning that into an exception that names the
     * region makes a missing asset fail at load time, not as a null later during drawing.
     */
    private TextureRegion region(String name) {
        TextureRegion region = atlas.findRegion(name);
        if (region == null) {
            throw new GdxRuntimeException("No region in images/game.atlas: " + name);
        }
        return region;
    }

    /**
     * The atlas regions are copied into a plain array, so callers can index them directly and do
     * not depend on the atlas's own Array.
     */
    private TextureRegion[] regions(String name) {
        Array<TextureAtlas.AtlasRegion> found = atlas.findRegions(name);
        if (found.size == 0) {
            throw new GdxRuntimeException("No regions in images/game.atlas: " + name);
        }
        TextureRegion[] frames = new TextureRegion[found.size];
        for (int i = 0; i < found.size; i++) {
            frames[i] = found.get(i);
        }
        return frames;
    }

    /** Seven regions named name with indices 1 to 7; index = first * 4 + second * 2 + third. */
    private RegionLookup lookup(String name) {
        // Seven regions are passed in the order they were found; the class itself does not check
        // their indices.
        TextureRegion[] r = regions(name);
        return new ArrayRegionLookup(r[0], r[1], r[2], r[3], r[4], r[5], r[6]);
    }

    /**
     * A vehicle sheet: rows body, cap, frame, idle (the shadow), brake halves, first and second colour layer.
     * The end pieces of articulated vehicles (ArticulatedVehicle.TrailerEnd, buttonB6 and buttonC6) get no
     * weather and so take no shadow.
     */
    private Junction vehicleSheet(String name) {
        TextureRegion sheet = region(name);
        // For example, buttonB6 gets -1, meaning no shadow row, while vehicleSprite51 or any other
        // sheet gets row 3.
        int shadowRow = name.equals("buttonB6") || name.equals("buttonC6") ? -1 : 3;
        // The sheet's x and y inside the atlas page are passed with the page texture, so the rows
        // are cut relative to where this sheet sits on the page, not from the page corner.
        return new TileDef(sheet.getTexture(), sheet.getRegionX(), sheet.getRegionY(), VEHICLE_LENGTH, VEHICLE_WIDTH,
                2, 0, VEHICLE_LENGTH, VEHICLE_WIDTH, 2, 2, Palette.DEFAULT, 0, 1, 2, shadowRow, 4, 5, 6,
                3, false, 0, false, false);
    }

    /**
     * One road type per vehicle sheet vehicleSpriteNN with first <= NN <= last; the id is NN. The lanes
     * value is the index of the sheet's upper-layer look in getRegionLookups; each sheet has one (row 2).
     */
    private RoadType[] roadTypes(int first, int last) {
        // Creating the Array with RoadType.class lets toArray return a real RoadType[] rather than
        // an Object[], which the field types require.
        Array<RoadType> types = new Array<RoadType>(RoadType.class);
        for (int id = first; id <= last; id++) {
            Junction junction = vehicleSprite(id);
            if (junction != null) {
                // The display name uses the plain id, so sheet vehicleSprite03 is named "Vehicle
                // 3".
                types.add(new RoadType(id, "Vehicle " + id, junction, 0, false, 0));
            }
        }
        return types.toArray();
    }

    /** Two blinking roof lights across the vehicle, half a second apart. */
    private static Effect.EffectFactory beacons(Color color) {
        return new PairedBars.PairedBarsFactory(2, 0, 3, 0.5f, color, color, 0);
    }

    private Junction vehicleSprite(int id) {
        try {
            // %02d pads only to two digits. Id 3 looks up "vehicleSprite03", and id 108 looks up
            // "vehicleSprite108" unchanged. getField finds only public fields.
            return (Junction) GameAssets.class.getField(String.format("vehicleSprite%02d", id)).get(this);
        } catch (NoSuchFieldException e) {
            // An undeclared number, for example 36, is reported as null and roadTypes skips it.
            return null;
        } catch (IllegalAccessException e) {
            throw new GdxRuntimeException(e);
        }
    }

    private BitmapFont font(float scale) {
        // Every call reads the .fnt file again along with its page texture. setScale changes only
        // this font's own data, so fonts with different scales do not affect each other.
        BitmapFont font = new BitmapFont(Gdx.files.internal("fonts/lsans-15.fnt"));
        font.getData().setScale(scale);
        fonts.add(font);
        return font;
    }

    private LabelStyle label(float scale) {
        return new LabelStyle(font(scale), Color.WHITE);
    }

    /**
     * A drawable over the given pixels of a texture; the flags flip it horizontally and vertically.
     */
    public static TextureRegionDrawable createDrawable(Texture texture, int x, int y, int width, int height,
                                                       boolean flipX, boolean flipY) {
        // The region gets its own TextureRegion, so flipping it does not touch any atlas region
        // that uses the same texture.
        return new TextureRegionDrawable(createRegion(texture, x, y, width, height, flipX, flipY));
    }

    public static TextureRegion createRegion(Texture texture, int x, int y, int width, int height) {
        // The same as the flipping overload with both flags false, which leaves the region
        // unflipped.
        return createRegion(texture, x, y, width, height, false, false);
    }

    private static TextureRegion createRegion(Texture texture, int x, int y, int width, int height,
                                              boolean flipX, boolean flipY) {
        // x, y, width and height are in texture pixels.
        TextureRegion region = new TextureRegion(texture, x, y, width, height);
        // flip toggles the region's texture coordinates, so flip(false, false) leaves the region
        // as it was.
        region.flip(flipX, flipY);
        return region;
    }

    /** A random element, drawn from the simulation's random sequence. */
    public static TextureRegion pickRandomRegion(TextureRegion[] regions) {
        // The random value is scaled to the array length and truncated. For example, 4 regions and
        // a draw of 0.6 give index 2. An empty array throws.
        return regions[(int) (GameMath.nextRandomA() * regions.length)];
    }

    /** A random element, drawn from the platform's random numbers, outside the simulation. */
    public static TextureRegion pickRandomRegionNative(TextureRegion[] regions) {
        // MathUtils.random(int) includes both ends of its range, which is why the upper bound is
        // length - 1. With 3 regions it returns 0, 1 or 2. The array must not be empty.
        return regions[MathUtils.random(regions.length - 1)];
    }

    /** Right-hand traffic mirrors the lane arrows; both arrow sets follow it. */
    public void setToggled(boolean rightHandTraffic) {
        // Only the lookup inside each existing RegionSet changes, so code that already holds
        // either wrapper switches arrows on its next select or pick.
        toggleDefault.setLookup(rightHandTraffic ? rightHandArrows : leftHandArrows);
        toggleController.setLookup(rightHandTraffic ? rightHandControllerArrows : leftHandControllerArrows);
    }

    public void setTheme(int theme) {
        // Only stores the value; nothing in this class reads it.
        this.theme = theme;
    }

    /** Moves the water regions along; one texture width takes 20 seconds. */
    public void scrollRegions(float delta) {
        // At 0.05 texture widths per second, a 60 fps frame with delta ≈ 0.0167 moves the water by
        // about 0.00083 of its width. Repeat wrapping keeps it tiling while the offset grows.
        scrollRegionA.scroll(delta * 0.05f, 0f);
        scrollRegionB.scroll(0f, delta * 0.05f);
    }

    /**
     * Clearing instance first means the next getInstance builds new assets. This object's fields
     * still reference the freed textures afterwards, so any regions, drawables or sheets taken
     * from it must be fetched again from the new instance.
     */
    public void dispose() {
        instance = null;
        // Disposing the atlas frees its page textures, which every region, drawable and vehicle
        // sheet filled from it depends on.
        atlas.dispose();
        waterTexture.dispose();
        // Each font was loaded with its own page texture, so each one has to be disposed
        // separately.
        for (BitmapFont font : fonts) {
            font.dispose();
        }
        shaderPrimary.dispose();
        shaderSecondary.dispose();
    }

    /** A vehicle sheet whose look can be swapped for another skin after vehicles hold it. */
    public static class VehicleSkin extends JunctionDelegate {
        /**
         * The wrapper stays the same object for life. Vehicles built on buttonN4, buttonV4 or
         * fireEngineSprite hold this wrapper, not the sheet inside it.
         */
        public VehicleSkin(Junction skin) {
            super(skin);
        }

        /**
         * A single call re-skins every vehicle that shares this wrapper at once, for example every
         * police vehicle built on buttonN4.
         */
        public void setSkin(Junction skin) {
            setDelegate(skin);
        }
    }

    /** Regions chosen by three flags; callers ask by select or pick. */
    public static class RegionSet extends DelegatingRegionLookup {
        /**
         * The lookup passed in is used until a later setLookup call replaces it.
         */
        public RegionSet(RegionLookup lookup) {
            setLookup(lookup);
        }

        /**
         * select and pick both return the same region for the same flags, read through whichever
         * lookup is current at the time of the call.
         */
        public TextureRegion select(boolean first, boolean second, boolean third) {
            return lookup(first, second, third);
        }

        public TextureRegion pick(boolean first, boolean second, boolean third) {
            return lookup(first, second, third);
        }
    }
}
