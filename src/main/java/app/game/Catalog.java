/*
 * Builds one shared set of fixed item definitions and keeps it in a lazily created singleton. The
 * definitions cover clutter types, fence variants, sign variants, debris, markings, surfaces,
 * parking variants, badges, signal heads, lane styles for five path kinds, and path icons. Each
 * entry is built from textures read off GameAssets.getInstance() and styles or colours from
 * DrawContext, Palette and Tree when the constructor runs. getInstance creates the catalog on
 * first use. reset drops the cached object, so the next getInstance call rebuilds every array and
 * clears the weather pools again.
 */
package app.game;

import static com.badlogic.gdx.graphics.Color.WHITE;
import static se.nornevan.software.trafficbuilder.model.pathing.PathType.BIKE_PATH;
import static se.nornevan.software.trafficbuilder.model.pathing.PathType.PEDESTRIAN_PATH;
import static se.nornevan.software.trafficbuilder.model.pathing.PathType.TRAFFIC_LANE;
import static se.nornevan.software.trafficbuilder.model.pathing.PathType.TRAIN_TRACK;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;

import app.vehicle.RoadPathActor;

import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.SignalHead;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.ClutterSpawner;
import se.nornevan.software.trafficbuilder.model.extra.impl.Fence;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParkingLane;
import se.nornevan.software.trafficbuilder.model.extra.impl.RotatingObject;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadSegment;
import se.nornevan.software.trafficbuilder.model.extra.impl.Tree;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrainIndicator;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.VariantClutter;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer.RoadStyle;
import se.nornevan.software.trafficbuilder.model.pathing.base.LaneIcon;

import app.traffic.DrawContext;

import app.trafficlight.Palette;

import app.ui.selection.Identifiable;

/**
 * Pre-populated catalog of game items.
 */
public class Catalog {

    /**
     * Cached singleton. It is null before the first getInstance call and again after reset;
     * getInstance is the only place that assigns a new object to it.
     */
    private static Catalog instance;

    /**
     * Each ClutterType entry starts with a number. These numbers are distinct within the array,
     * but the array is not in number order: 13 comes second. Code that scans for a number works,
     * but code that uses the number as an index does not.
     */
    public final ClutterSpawner.ClutterType[] clutters;
    /**
     * The field is named barriers but holds Fence.FenceVariant entries. Each entry carries the
     * fence's main, end and joint textures.
     */
    public final Fence.FenceVariant[] barriers;
    /**
     * Holds RoadSegment.RoadVariant entries built from the sign and sign-base textures.
     */
    public final RoadSegment.RoadVariant[] variants;
    /**
     * Holds VariantClutter.ClutterVariant entries, each pairing a texture with a tint colour.
     */
    public final VariantClutter.ClutterVariant[] debris;
    /**
     * Holds RotatingObject.Variant entries built from the marking textures. Numbers 9, 11, 13, 15,
     * 16, 18, 21, 23, 25, 27, 29, 31 and 33 do not appear.
     */
    public final RotatingObject.Variant[] markers;
    /**
     * The field is named surfaces but holds TrainIndicator.IconType entries, built from the
     * surfaceN textures.
     */
    public final TrainIndicator.IconType[] surfaces;
    /**
     * The field is named trees but holds ParkingLane.LaneVariant entries, built from the parking
     * and parking-base textures.
     */
    public final ParkingLane.LaneVariant[] trees;
    /**
     * The field is named junctions but holds RoadPathActor.Badge entries.
     */
    public final RoadPathActor.Badge[] junctions;
    /**
     * Holds SignalHead.SignalVariant entries. Their numbers run from 0 to 20 without gaps, in
     * array order, so for this array each number equals its index.
     */
    public final SignalHead.SignalVariant[] signals;

    /**
     * The five RoadStyle arrays are split by the PathType passed as the last constructor argument.
     * Their leading numbers continue from one array to the next: road 1–24, bike 25–30, train
     * 31–36, pedestrian 37–42 and parking 43–48.
     */
    public final CurbRenderer.RoadStyle[] roadLanes;
    public final CurbRenderer.RoadStyle[] bikeLanes;
    public final CurbRenderer.RoadStyle[] trainLanes;
    public final CurbRenderer.RoadStyle[] pedestrianLanes;
    /**
     * The parking styles are marked TRAFFIC_LANE, the same as the road styles. They differ from
     * the road styles only through the chained setVisibility and setShowExtra calls.
     */
    public final CurbRenderer.RoadStyle[] parkingLanes;

    /**
     * Built from all five RoadStyle arrays, passed in road, bike, train, pedestrian, parking
     * order. With 24 + 6 + 6 + 6 + 6 entries it holds 48 styles, whose leading numbers are 1 to
     * 48.
     */
    public final Identifiable[] allLanes;
    /**
     * LaneIcon entries pair a path texture with its icon texture. Both paths and cyclePaths start
     * their numbers at 1, so the same number appears in both arrays. A number only identifies an
     * icon together with the array it belongs to.
     */
    public final LaneIcon[] paths;
    public final LaneIcon[] cyclePaths;

    /**
     * The constructor is private, so instances come only from getInstance. It calls
     * GameAssets.getInstance() once for every texture it reads. Each entry keeps the texture
     * reference that was current when the catalog was built, so texture fields swapped later in
     * GameAssets do not reach an existing catalog until reset and getInstance rebuild it.
     */
    private Catalog() {
        // Almost every clutter type uses the float 1.5f and a WHITE tint. CRATE_SMALL and
        // CRATE_LARGE share the crate texture, and so do the two strapped crates; each pair
        // differs only in the float, 1.3f versus 1.9f. PARK_TABLE is the only entry tinted with a
        // non-white colour, DrawContext.sandStyle.getColor(), and that colour is read at
        // construction time.
        clutters = new ClutterSpawner.ClutterType[] {
            new ClutterSpawner.ClutterType(1, ExtraContext.TRAFFIC_CONE, GameAssets.getInstance().trafficCone, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(13, ExtraContext.TRAFFIC_CONE_2, GameAssets.getInstance().trafficCone2, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(2, ExtraContext.WHEELIE_BIN, GameAssets.getInstance().wheelieBin, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(3, ExtraContext.DUMPSTER, GameAssets.getInstance().dumpster, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(4, ExtraContext.PHONE_BOOTH, GameAssets.getInstance().phoneBooth, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(5, ExtraContext.PHONE_BOOTH_ENGLISH, GameAssets.getInstance().phoneBoothEnglish, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(6, ExtraContext.WIRE_SPOOL, GameAssets.getInstance().wireSpool, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(7, ExtraContext.PORTA_POTTY, GameAssets.getInstance().portaPotty, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(8, ExtraContext.ROOF_FAN, GameAssets.getInstance().roofFan, 1.3f, WHITE),
            new ClutterSpawner.ClutterType(9, ExtraContext.PARK_BENCH, GameAssets.getInstance().parkBench, 1, WHITE),
            new ClutterSpawner.ClutterType(10, ExtraContext.SIDE_WALK_AD, GameAssets.getInstance().sideWalkAd, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(11, ExtraContext.BARREL, GameAssets.getInstance().barrel, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(12, ExtraContext.BUS_STOP_SIGN, GameAssets.getInstance().busStopSign, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(14, ExtraContext.CRATE_SMALL, GameAssets.getInstance().crate, 1.3f, WHITE),
            new ClutterSpawner.ClutterType(15, ExtraContext.CRATE_LARGE, GameAssets.getInstance().crate, 1.9f, WHITE),
            new ClutterSpawner.ClutterType(16, ExtraContext.CRATE_STRAPS_SMALL, GameAssets.getInstance().crateStraps, 1.3f, WHITE),
            new ClutterSpawner.ClutterType(17, ExtraContext.CRATE_STRAPS_LARGE, GameAssets.getInstance().crateStraps, 1.9f, WHITE),
            new ClutterSpawner.ClutterType(18, ExtraContext.PALLET_EMPTY, GameAssets.getInstance().palletEmpty, 1.5f, WHITE),
            new ClutterSpawner.ClutterType(19, ExtraContext.PARK_TABLE, GameAssets.getInstance().parkTable, 1.5f, DrawContext.sandStyle.getColor())
        };

        // Every fence entry passes three textures that follow the pattern fenceN, fenceNEnd and
        // fenceNJoint. All entries share DrawContext.defaultStyle, true and 36, and only the two
        // ints after the textures change: for example 6 and 2 for entry 1, 4 and 0 for entries
        // 9–11. Entry 6 sits between 3 and 4, so array order is not number order.
        barriers = new Fence.FenceVariant[] {
            new Fence.FenceVariant(1, GameAssets.getInstance().fence1, GameAssets.getInstance().fence1End, GameAssets.getInstance().fence1Joint, 6, 2, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(2, GameAssets.getInstance().fence2, GameAssets.getInstance().fence2End, GameAssets.getInstance().fence2Joint, 4, 3, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(3, GameAssets.getInstance().fence3, GameAssets.getInstance().fence3End, GameAssets.getInstance().fence3Joint, 4, 3, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(6, GameAssets.getInstance().fence6, GameAssets.getInstance().fence6End, GameAssets.getInstance().fence6Joint, 4, 3, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(4, GameAssets.getInstance().fence4, GameAssets.getInstance().fence4End, GameAssets.getInstance().fence4Joint, 6, 3, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(5, GameAssets.getInstance().fence5, GameAssets.getInstance().fence5End, GameAssets.getInstance().fence5Joint, 6, 1, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(7, GameAssets.getInstance().fence7, GameAssets.getInstance().fence7End, GameAssets.getInstance().fence7Joint, 4, 3, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(8, GameAssets.getInstance().fence8, GameAssets.getInstance().fence8End, GameAssets.getInstance().fence8Joint, 4, 1, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(9, GameAssets.getInstance().fence9, GameAssets.getInstance().fence9End, GameAssets.getInstance().fence9Joint, 4, 0, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(10, GameAssets.getInstance().fence10, GameAssets.getInstance().fence10End, GameAssets.getInstance().fence10Joint, 4, 0, 1, DrawContext.defaultStyle, true, 36),
            new Fence.FenceVariant(11, GameAssets.getInstance().fence11, GameAssets.getInstance().fence11End, GameAssets.getInstance().fence11Joint, 4, 0, 1, DrawContext.defaultStyle, true, 36)
        };

        // Each sign variant pairs signN with signNBase and always passes false. The float is 5 for
        // most entries, but 7 for entry 2, 10 for entry 7 and 8 for entry 8. The last int is 36,
        // 32, 64 or 96 depending on the entry.
        variants = new RoadSegment.RoadVariant[] {
            new RoadSegment.RoadVariant(1, GameAssets.getInstance().sign1, GameAssets.getInstance().sign1Base, 5, false, 36),
            new RoadSegment.RoadVariant(2, GameAssets.getInstance().sign2, GameAssets.getInstance().sign2Base, 7f, false, 36),
            new RoadSegment.RoadVariant(3, GameAssets.getInstance().sign3, GameAssets.getInstance().sign3Base, 5, false, 36),
            new RoadSegment.RoadVariant(4, GameAssets.getInstance().sign4, GameAssets.getInstance().sign4Base, 5, false, 32),
            new RoadSegment.RoadVariant(5, GameAssets.getInstance().sign5, GameAssets.getInstance().sign5Base, 5, false, 64),
            new RoadSegment.RoadVariant(6, GameAssets.getInstance().sign6, GameAssets.getInstance().sign6Base, 5, false, 96),
            new RoadSegment.RoadVariant(7, GameAssets.getInstance().sign7, GameAssets.getInstance().sign7Base, 10, false, 32),
            new RoadSegment.RoadVariant(8, GameAssets.getInstance().sign8, GameAssets.getInstance().sign8Base, 8, false, 32)
        };

        // The first four debris entries all use the single tintedDebris texture and differ only by
        // a colour built with Palette.colorFromBytes from 0–255 channel values. Entries 5–9 each
        // have their own texture and use WHITE.
        debris = new VariantClutter.ClutterVariant[] {
            new VariantClutter.ClutterVariant(1, GameAssets.getInstance().tintedDebris, Palette.colorFromBytes(105, 105, 105, 255)),
            new VariantClutter.ClutterVariant(2, GameAssets.getInstance().tintedDebris, Palette.colorFromBytes(148,93,58,255)),
            new VariantClutter.ClutterVariant(3, GameAssets.getInstance().tintedDebris, Palette.colorFromBytes(213,171,45,255)),
            new VariantClutter.ClutterVariant(4, GameAssets.getInstance().tintedDebris, Palette.colorFromBytes(179, 77,63,255)),
            new VariantClutter.ClutterVariant(5, GameAssets.getInstance().debris5, WHITE),
            new VariantClutter.ClutterVariant(6, GameAssets.getInstance().debris6, WHITE),
            new VariantClutter.ClutterVariant(7, GameAssets.getInstance().debris7, WHITE),
            new VariantClutter.ClutterVariant(8, GameAssets.getInstance().debris8, WHITE),
            new VariantClutter.ClutterVariant(9, GameAssets.getInstance().debris9, WHITE)
        };

        // Every marking passes the same texture twice. The first group is tinted with
        // Tree.ochreColor or with a new Color(0, 0, 0, alpha) per entry, and that alpha is
        // repeated as the last argument. Each such Color is a separate object, so changing one
        // entry's colour does not affect the others. The remaining groups use WHITE with a last
        // argument of 1.
        markers = new RotatingObject.Variant[] {
            new RotatingObject.Variant(1, GameAssets.getInstance().marking1, 1, Tree.ochreColor, GameAssets.getInstance().marking1, 120, 120, 1),
            new RotatingObject.Variant(2, GameAssets.getInstance().marking2, 1, new Color(0, 0, 0, 0.3f), GameAssets.getInstance().marking2, 60, 60, 0.3f),
            new RotatingObject.Variant(3, GameAssets.getInstance().marking3, 1, new Color(0, 0, 0, 0.3f), GameAssets.getInstance().marking3, 60, 60, 0.3f),
            new RotatingObject.Variant(4, GameAssets.getInstance().marking4, 1, new Color(0, 0, 0, 0.3f), GameAssets.getInstance().marking4, 100, 100, 0.3f),
            new RotatingObject.Variant(7, GameAssets.getInstance().marking7, 0.5f, new Color(0, 0, 0, 0.4f), GameAssets.getInstance().marking7, 100,100,0.4f),
            new RotatingObject.Variant(8, GameAssets.getInstance().marking8, 0.5f, new Color(0, 0, 0, 0.4f), GameAssets.getInstance().marking8, 100,100,0.4f),

            new RotatingObject.Variant(5, GameAssets.getInstance().marking5, 1, WHITE, GameAssets.getInstance().marking5, 20,20, 1),
            new RotatingObject.Variant(6, GameAssets.getInstance().marking6, 1, WHITE, GameAssets.getInstance().marking6, 25,25, 1),
            new RotatingObject.Variant(10, GameAssets.getInstance().marking10, 0.7f, WHITE, GameAssets.getInstance().marking10, 20,36, 1),
            new RotatingObject.Variant(12, GameAssets.getInstance().marking12, 0.6f, WHITE, GameAssets.getInstance().marking12, 38, 52, 1),
            new RotatingObject.Variant(14, GameAssets.getInstance().marking14, 0.6f, WHITE, GameAssets.getInstance().marking14, 24, 40, 1),
            new RotatingObject.Variant(17, GameAssets.getInstance().marking17, 0.8f, WHITE, GameAssets.getInstance().marking17, 16, 28, 1),

            new RotatingObject.Variant(20, GameAssets.getInstance().markingSet.select(false, true,false), 0.6f, WHITE, GameAssets.getInstance().markingSet.select(false, true,false), 57, 10, 1),
            new RotatingObject.Variant(22, GameAssets.getInstance().markingSet.select(true, false,false), 0.6f, WHITE, GameAssets.getInstance().markingSet.select(true, false,false), 57, 12, 1),
            new RotatingObject.Variant(24, GameAssets.getInstance().markingSet.select(false,false, true), 0.6f, WHITE, GameAssets.getInstance().markingSet.select(false,false, true), 57, 12, 1),
            new RotatingObject.Variant(26, GameAssets.getInstance().markingSet.select(true, true,false), 0.6f, WHITE, GameAssets.getInstance().markingSet.select(true, true,false), 57, 16, 1),
            new RotatingObject.Variant(28, GameAssets.getInstance().markingSet.select(false, true, true), 0.6f, WHITE, GameAssets.getInstance().markingSet.select(false, true, true), 57, 16, 1),
            new RotatingObject.Variant(30, GameAssets.getInstance().markingSet.select(true,false, true), 0.6f, WHITE, GameAssets.getInstance().markingSet.select(true,false, true), 57, 21, 1),
            new RotatingObject.Variant(32, GameAssets.getInstance().markingSet.select(true,true, true), 0.6f, WHITE, GameAssets.getInstance().markingSet.select(true,true, true), 57, 21, 1),

            new RotatingObject.Variant(19, GameAssets.getInstance().marking19, 1, WHITE, GameAssets.getInstance().marking19, 26,26, 1),
            new RotatingObject.Variant(34, GameAssets.getInstance().marking34, 1, WHITE, GameAssets.getInstance().marking34, 39,23, 1),
            new RotatingObject.Variant(35, GameAssets.getInstance().marking35, 1, WHITE, GameAssets.getInstance().marking35, 60,52, 1),
            new RotatingObject.Variant(36, GameAssets.getInstance().marking36, 1, WHITE, GameAssets.getInstance().marking36, 125,13, 1),
            new RotatingObject.Variant(37, GameAssets.getInstance().marking37, 1, WHITE, GameAssets.getInstance().marking37, 55,44, 1)
        };

        // Position in this array is not the leading number. Index 4 holds 0, and no entry has the
        // number 5. Code must match on the number rather than index into the array.
        surfaces = new TrainIndicator.IconType[] {
            new TrainIndicator.IconType(1, GameAssets.getInstance().surface1),
            new TrainIndicator.IconType(2, GameAssets.getInstance().surface2),
            new TrainIndicator.IconType(3, GameAssets.getInstance().surface3),
            new TrainIndicator.IconType(4, GameAssets.getInstance().surface4),
            new TrainIndicator.IconType(0, GameAssets.getInstance().surface0),
            new TrainIndicator.IconType(6, GameAssets.getInstance().surface6),
            new TrainIndicator.IconType(7, GameAssets.getInstance().surface7),
            new TrainIndicator.IconType(8, GameAssets.getInstance().surface8),
            new TrainIndicator.IconType(9, GameAssets.getInstance().surface9)
        };

        // All four parking variants share 2, 28 and 66. They differ in the first int (2, 2, 9, 14)
        // and the third (5, 5, 4, 4).
        trees = new ParkingLane.LaneVariant[] {
            new ParkingLane.LaneVariant(1, GameAssets.getInstance().parking1, GameAssets.getInstance().parking1Base, 2, 2, 5, 28, 66),
            new ParkingLane.LaneVariant(2, GameAssets.getInstance().parking2, GameAssets.getInstance().parking2Base, 2, 2, 5, 28, 66),
            new ParkingLane.LaneVariant(3, GameAssets.getInstance().parking3, GameAssets.getInstance().parking3Base, 9, 2, 4, 28, 66),
            new ParkingLane.LaneVariant(4, GameAssets.getInstance().parking4, GameAssets.getInstance().parking4Base, 14, 2, 4, 28, 66)
        };

        // Badges 1–4 use badgeShape1 and its inner shape, and badges 5–8 use badgeShape2. Within
        // each group of four, the outer/inner style pairs repeat in the same order:
        // mediumGray/light, mediumGray/yellow, darkGray/gray and darkGray/green. For example,
        // badge 6 pairs badgeShape2 with the mediumGray outline and the yellow inner style.
        junctions = new RoadPathActor.Badge[] {
            new RoadPathActor.Badge(1, GameAssets.getInstance().badge1, GameAssets.getInstance().badgeShape1, DrawContext.mediumGrayStyle, GameAssets.getInstance().badgeShape1Inner, DrawContext.lightStyle),
            new RoadPathActor.Badge(2, GameAssets.getInstance().badge2, GameAssets.getInstance().badgeShape1, DrawContext.mediumGrayStyle, GameAssets.getInstance().badgeShape1Inner, DrawContext.yellowStyle),
            new RoadPathActor.Badge(3, GameAssets.getInstance().badge3, GameAssets.getInstance().badgeShape1, DrawContext.darkGrayStyle, GameAssets.getInstance().badgeShape1Inner, DrawContext.grayStyle),
            new RoadPathActor.Badge(4, GameAssets.getInstance().badge4, GameAssets.getInstance().badgeShape1, DrawContext.darkGrayStyle, GameAssets.getInstance().badgeShape1Inner, DrawContext.greenStyle),

            new RoadPathActor.Badge(5, GameAssets.getInstance().badge5, GameAssets.getInstance().badgeShape2, DrawContext.mediumGrayStyle, GameAssets.getInstance().badgeShape2Inner, DrawContext.lightStyle),
            new RoadPathActor.Badge(6, GameAssets.getInstance().badge6, GameAssets.getInstance().badgeShape2, DrawContext.mediumGrayStyle, GameAssets.getInstance().badgeShape2Inner, DrawContext.yellowStyle),
            new RoadPathActor.Badge(7, GameAssets.getInstance().badge7, GameAssets.getInstance().badgeShape2, DrawContext.darkGrayStyle, GameAssets.getInstance().badgeShape2Inner, DrawContext.grayStyle),
            new RoadPathActor.Badge(8, GameAssets.getInstance().badge8, GameAssets.getInstance().badgeShape2, DrawContext.darkGrayStyle, GameAssets.getInstance().badgeShape2Inner, DrawContext.greenStyle)
        };

        // Each signal head passes its own texture twice, followed by an overlay texture. The
        // overlay is null for entries 14, 18, 19 and 20, so any code reading that slot sees null
        // for those four. The last int is 15, 26, 34 or 53, depending on the entry.
        signals = new SignalHead.SignalVariant[] {
                new SignalHead.SignalVariant(0, GameAssets.getInstance().signalHead0, GameAssets.getInstance().signalHead0, GameAssets.getInstance().signalHead0Overlay, 26),
                new SignalHead.SignalVariant(1, GameAssets.getInstance().signalHead1, GameAssets.getInstance().signalHead1, GameAssets.getInstance().signalHead1Overlay, 26),
                new SignalHead.SignalVariant(2, GameAssets.getInstance().signalHead2, GameAssets.getInstance().signalHead2, GameAssets.getInstance().signalHead2Overlay, 26),
                new SignalHead.SignalVariant(3, GameAssets.getInstance().signalHead3, GameAssets.getInstance().signalHead3, GameAssets.getInstance().signalHead3Overlay, 26),
                new SignalHead.SignalVariant(4, GameAssets.getInstance().signalHead4, GameAssets.getInstance().signalHead4, GameAssets.getInstance().signalHead4Overlay, 26),
                new SignalHead.SignalVariant(5, GameAssets.getInstance().signalHead5, GameAssets.getInstance().signalHead5, GameAssets.getInstance().signalHead5Overlay, 26),
                new SignalHead.SignalVariant(6, GameAssets.getInstance().signalHead6, GameAssets.getInstance().signalHead6, GameAssets.getInstance().signalHead6Overlay, 15),
                new SignalHead.SignalVariant(7, GameAssets.getInstance().signalHead7, GameAssets.getInstance().signalHead7, GameAssets.getInstance().signalHead7Overlay, 15),
                new SignalHead.SignalVariant(8, GameAssets.getInstance().signalHead8, GameAssets.getInstance().signalHead8, GameAssets.getInstance().signalHead8Overlay, 15),
                new SignalHead.SignalVariant(9, GameAssets.getInstance().signalHead9, GameAssets.getInstance().signalHead9, GameAssets.getInstance().signalHead9Overlay, 26),
                new SignalHead.SignalVariant(10, GameAssets.getInstance().signalHead10, GameAssets.getInstance().signalHead10, GameAssets.getInstance().signalHead10Overlay, 26),
                new SignalHead.SignalVariant(11, GameAssets.getInstance().signalHead11, GameAssets.getInstance().signalHead11, GameAssets.getInstance().signalHead11Overlay, 53),
                new SignalHead.SignalVariant(12, GameAssets.getInstance().signalHead12, GameAssets.getInstance().signalHead12, GameAssets.getInstance().signalHead12Overlay, 53),

                new SignalHead.SignalVariant(13, GameAssets.getInstance().signalHead13, GameAssets.getInstance().signalHead13, GameAssets.getInstance().signalHead13Overlay, 15),
                new SignalHead.SignalVariant(14, GameAssets.getInstance().signalHead14, GameAssets.getInstance().signalHead14, null, 15),
                new SignalHead.SignalVariant(15, GameAssets.getInstance().signalHead15, GameAssets.getInstance().signalHead15, GameAssets.getInstance().signalHead15Overlay, 15),
                new SignalHead.SignalVariant(16, GameAssets.getInstance().signalHead16, GameAssets.getInstance().signalHead16, GameAssets.getInstance().signalHead16Overlay, 15),

                new SignalHead.SignalVariant(17, GameAssets.getInstance().signalHead17, GameAssets.getInstance().signalHead17, GameAssets.getInstance().signalHead17Overlay, 26),
                new SignalHead.SignalVariant(18, GameAssets.getInstance().signalHead18, GameAssets.getInstance().signalHead18, null, 26),
                new SignalHead.SignalVariant(19, GameAssets.getInstance().signalHead19, GameAssets.getInstance().signalHead19, null, 34),
                new SignalHead.SignalVariant(20, GameAssets.getInstance().signalHead20, GameAssets.getInstance().signalHead20, null, 34),
        };


        // The road styles come in blocks of three that share every number and cycle through the
        // shadow, gold and silver style pairs. In each true block followed by a false block, the
        // false block reuses the textures of the true block before it: 4–6 reuse lane1–3, and
        // 10–12 reuse lane7–9. The last block, 19–21, uses shadow, silver and silver rather than
        // gold.
        roadLanes = new RoadStyle[] {
            new RoadStyle(1, true, GameAssets.getInstance().lane1, GameAssets.getInstance().laneBase, 5, 4, 5, 4, 2.0f, 1.5f, 40, DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(2, true, GameAssets.getInstance().lane2, GameAssets.getInstance().laneBase, 5, 4, 5, 4, 2.0f, 1.5f, 40, DrawContext.goldStyle, DrawContext.goldHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(3, true, GameAssets.getInstance().lane3, GameAssets.getInstance().laneBase, 5, 4, 5, 4, 2.0f, 1.5f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),

            new RoadStyle(4, false, GameAssets.getInstance().lane1, GameAssets.getInstance().laneBase, 2, 9, 2, 9, 2.0f, 2.8f, 40, DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(5, false, GameAssets.getInstance().lane2, GameAssets.getInstance().laneBase, 2, 9, 2, 9, 2.0f, 2.8f, 40, DrawContext.goldStyle, DrawContext.goldHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(6, false, GameAssets.getInstance().lane3, GameAssets.getInstance().laneBase, 2, 9, 2, 9, 2.0f, 2.8f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),

            new RoadStyle(7, true, GameAssets.getInstance().lane7, GameAssets.getInstance().laneBase, 6, 5, 4.8f, 2.7f, 0.8f,1.8f, 40, DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(8, true, GameAssets.getInstance().lane8, GameAssets.getInstance().laneBase, 6, 5, 4.8f, 2.7f, 0.8f,1.8f, 40, DrawContext.goldStyle, DrawContext.goldHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(9, true, GameAssets.getInstance().lane9, GameAssets.getInstance().laneBase, 6, 5, 4.8f, 2.7f, 0.8f,1.8f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),

            new RoadStyle(10, false, GameAssets.getInstance().lane7, GameAssets.getInstance().laneBase, 3, 10, 1.5f, 8, 1.5f,2.8f, 40, DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(11, false, GameAssets.getInstance().lane8, GameAssets.getInstance().laneBase, 3, 10, 1.5f, 8, 1.5f,2.8f, 40, DrawContext.goldStyle, DrawContext.goldHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(12, false, GameAssets.getInstance().lane9, GameAssets.getInstance().laneBase, 3, 10, 1.5f, 8, 1.5f,2.8f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),

            new RoadStyle(13, true, GameAssets.getInstance().lane13, GameAssets.getInstance().laneBase, 6, 5, 4.8f, 2.7f, 0.8f,1.6f, 40, DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(14, true, GameAssets.getInstance().lane14, GameAssets.getInstance().laneBase, 6, 5, 4.8f, 2.7f, 0.8f,1.6f, 40, DrawContext.goldStyle, DrawContext.goldHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(15, true, GameAssets.getInstance().lane15, GameAssets.getInstance().laneBase, 6, 5, 4.8f, 2.7f, 0.8f,1.6f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),

            new RoadStyle(16, false, GameAssets.getInstance().lane13, GameAssets.getInstance().laneBase, 3, 10, 1.5f, 8, 1.5f,2.6f, 40, DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(17, false, GameAssets.getInstance().lane14, GameAssets.getInstance().laneBase, 3, 10, 1.5f, 8, 1.5f,2.6f, 40, DrawContext.goldStyle, DrawContext.goldHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(18, false, GameAssets.getInstance().lane15, GameAssets.getInstance().laneBase, 3, 10, 1.5f, 8, 1.5f,2.6f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),

            new RoadStyle(19, true, GameAssets.getInstance().lane19, GameAssets.getInstance().laneBase, 4, 3, 4, 3, 0.2f, 1.5f, 40, DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(20, true, GameAssets.getInstance().lane20, GameAssets.getInstance().laneBase, 4, 3, 4, 3, 0.2f, 1.5f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(21, true, GameAssets.getInstance().lane21, GameAssets.getInstance().laneBase, 4, 3, 4, 3, 0.2f, 1.5f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),

            new RoadStyle(22, false, GameAssets.getInstance().lane19, GameAssets.getInstance().laneBase, 2, 8, 2, 8, 0.2f, 2.8f, 40, DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(23, false, GameAssets.getInstance().lane20, GameAssets.getInstance().laneBase, 2, 8, 2, 8, 0.2f, 2.8f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE),
            new RoadStyle(24, false, GameAssets.getInstance().lane21, GameAssets.getInstance().laneBase, 2, 8, 2, 8, 0.2f, 2.8f, 40, DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAFFIC_LANE)
        };

        // Bike styles reuse the lane1–3 and lane7–9 textures of the road styles but have their own
        // numbers 25–30. They use 30 in place of the road styles' 40 and are tagged BIKE_PATH.
        bikeLanes = new RoadStyle[] {
            new RoadStyle(25, true, GameAssets.getInstance().lane1, GameAssets.getInstance().laneBase, 4, 3, 4, 3, 1.3f, 1.5f, 30, DrawContext.shadowStyle,DrawContext.shadowHighlightStyle,  BIKE_PATH),
            new RoadStyle(26, true, GameAssets.getInstance().lane2, GameAssets.getInstance().laneBase, 4, 3, 4, 3, 1.3f, 1.5f, 30, DrawContext.goldStyle, DrawContext.goldHighlightStyle, BIKE_PATH),
            new RoadStyle(27, true, GameAssets.getInstance().lane3, GameAssets.getInstance().laneBase, 4, 3, 4, 3, 1.3f, 1.5f, 30, DrawContext.silverStyle, DrawContext.silverHighlightStyle, BIKE_PATH),
            new RoadStyle(28, true, GameAssets.getInstance().lane7, GameAssets.getInstance().laneBase, 5, 4, 4, 2, 1.3f, 1.7f, 30,  DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, BIKE_PATH),
            new RoadStyle(29, true, GameAssets.getInstance().lane8, GameAssets.getInstance().laneBase, 5, 4, 4, 2, 1.3f, 1.7f, 30,  DrawContext.goldStyle, DrawContext.goldHighlightStyle, BIKE_PATH),
            new RoadStyle(30, true, GameAssets.getInstance().lane9, GameAssets.getInstance().laneBase, 5, 4, 4, 2, 1.3f, 1.7f, 30,  DrawContext.silverStyle, DrawContext.silverHighlightStyle, BIKE_PATH)
        };

        // Train styles 31–33 and 34–36 differ only in the third and fourth numbers (4.4f and 3
        // versus 2.9f and 1.5f). Each trio again cycles shadow, gold and silver.
        trainLanes = new RoadStyle[] {
            new RoadStyle(31, true, GameAssets.getInstance().lane31, GameAssets.getInstance().laneBase, 4.4f, 3, 4.4f, 3, 2f, 1, 30,  DrawContext.shadowStyle,DrawContext.shadowHighlightStyle, TRAIN_TRACK),
            new RoadStyle(32, true, GameAssets.getInstance().lane32, GameAssets.getInstance().laneBase, 4.4f, 3, 4.4f, 3, 2f, 1, 30,  DrawContext.goldStyle, DrawContext.goldHighlightStyle, TRAIN_TRACK),
            new RoadStyle(33, true, GameAssets.getInstance().lane33, GameAssets.getInstance().laneBase, 4.4f, 3, 4.4f, 3, 2f, 1, 30,  DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAIN_TRACK),
            new RoadStyle(34, true, GameAssets.getInstance().lane34, GameAssets.getInstance().laneBase, 4.4f, 3, 2.9f, 1.5f, 2f, 1, 30,  DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAIN_TRACK),
            new RoadStyle(35, true, GameAssets.getInstance().lane35, GameAssets.getInstance().laneBase, 4.4f, 3, 2.9f, 1.5f, 2f, 1, 30,  DrawContext.goldStyle, DrawContext.goldHighlightStyle, TRAIN_TRACK),
            new RoadStyle(36, true, GameAssets.getInstance().lane36, GameAssets.getInstance().laneBase, 4.4f, 3, 2.9f, 1.5f, 2f, 1, 30,  DrawContext.silverStyle, DrawContext.silverHighlightStyle, TRAIN_TRACK)
        };

        // Pedestrian styles reuse the lane31–36 textures of the train styles. Entries 40–42 repeat
        // the numbers of train styles 34–36 exactly, so they differ only in their own number and
        // the PEDESTRIAN_PATH tag.
        pedestrianLanes = new RoadStyle[] {
            new RoadStyle(37, true, GameAssets.getInstance().lane31, GameAssets.getInstance().laneBase, 4f, 3, 4f,3, 1.3f,1, 30,  DrawContext.shadowStyle,DrawContext.shadowHighlightStyle,  PEDESTRIAN_PATH),
            new RoadStyle(38, true, GameAssets.getInstance().lane32, GameAssets.getInstance().laneBase, 4f, 3, 4f,3, 1.3f,1, 30,  DrawContext.goldStyle, DrawContext.goldHighlightStyle, PEDESTRIAN_PATH),
            new RoadStyle(39, true, GameAssets.getInstance().lane33, GameAssets.getInstance().laneBase, 4f, 3, 4f,3, 1.3f,1, 30,  DrawContext.silverStyle, DrawContext.silverHighlightStyle, PEDESTRIAN_PATH),
            new RoadStyle(40, true, GameAssets.getInstance().lane34, GameAssets.getInstance().laneBase, 4.4f, 3, 2.9f, 1.5f, 2, 1, 30,  DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, PEDESTRIAN_PATH),
            new RoadStyle(41, true, GameAssets.getInstance().lane35, GameAssets.getInstance().laneBase, 4.4f, 3, 2.9f, 1.5f, 2, 1, 30,  DrawContext.goldStyle, DrawContext.goldHighlightStyle, PEDESTRIAN_PATH),
            new RoadStyle(42, true, GameAssets.getInstance().lane36, GameAssets.getInstance().laneBase, 4.4f, 3, 2.9f, 1.5f, 2, 1, 30,  DrawContext.silverStyle, DrawContext.silverHighlightStyle, PEDESTRIAN_PATH)
        };

        // Each parking style passes 0 in the slot where the other lane styles pass values between
        // 1 and 2.8. Each style then switches on exactly one of the three setVisibility flags.
        // setVisibility and setShowExtra must return the RoadStyle itself, since the chained
        // result is what is stored in the array. Entries 46–48 also use 0.2f instead of 2.0f and
        // turn off extras with setShowExtra(false).
        parkingLanes = new RoadStyle[] {
            new RoadStyle(43, true, GameAssets.getInstance().lane43, GameAssets.getInstance().laneBase, 2, 4, 2, 4, 2.0f, 0, 40,  DrawContext.shadowStyle,DrawContext.shadowHighlightStyle, TRAFFIC_LANE).setVisibility(true, false, false),
            new RoadStyle(44, true, GameAssets.getInstance().lane44, GameAssets.getInstance().laneBase, 2, 4, 2, 4, 2.0f, 0, 40,  DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE).setVisibility(false, true, false),
            new RoadStyle(45, true, GameAssets.getInstance().lane45, GameAssets.getInstance().laneBase, 2, 4, 2, 4, 2.0f, 0, 40,  DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE).setVisibility(false, false, true),
            new RoadStyle(46, true, GameAssets.getInstance().lane46, GameAssets.getInstance().laneBase, 2, 4, 2, 4, 0.2f, 0, 40,  DrawContext.shadowStyle,DrawContext.shadowHighlightStyle, TRAFFIC_LANE).setVisibility(true, false, false).setShowExtra(false),
            new RoadStyle(47, true, GameAssets.getInstance().lane47, GameAssets.getInstance().laneBase, 2, 4, 2, 4, 0.2f, 0, 40,  DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE).setVisibility(false, true, false).setShowExtra(false),
            new RoadStyle(48, true, GameAssets.getInstance().lane48, GameAssets.getInstance().laneBase, 2, 4, 2, 4, 0.2f, 0, 40,  DrawContext.shadowStyle, DrawContext.shadowHighlightStyle, TRAFFIC_LANE).setVisibility(false, false, true).setShowExtra(false)
        };

        // Built once, after the five source arrays exist. It has to stay after them, because a
        // null array here would be passed to GameMath.concat.
        allLanes = GameMath.concat(new RoadStyle[][]{roadLanes, bikeLanes, trainLanes, pedestrianLanes, parkingLanes});

        // Three path icons, numbered 1–3, each pairing pathN with pathNIcon.
        paths = new LaneIcon[]{
            new LaneIcon(1, GameAssets.getInstance().path1, GameAssets.getInstance().path1Icon),
            new LaneIcon(2, GameAssets.getInstance().path2, GameAssets.getInstance().path2Icon),
            new LaneIcon(3, GameAssets.getInstance().path3, GameAssets.getInstance().path3Icon),
        };

        // Two cycle-path icons, numbered 1 and 2. These numbers also appear in paths.
        cyclePaths = new LaneIcon[]{
            new LaneIcon(1, GameAssets.getInstance().cyclePath1, GameAssets.getInstance().cyclePath1Icon),
            new LaneIcon(2, GameAssets.getInstance().cyclePath2, GameAssets.getInstance().cyclePath2Icon),
        };

        // Every Sky.Weather constant is visited, and the pools are cleared only after all arrays
        // are filled. This runs on every construction, so a reset followed by getInstance clears
        // these pools again.
        for (Sky.Weather weather : Sky.Weather.values()) {
            weather.clearPool();
        }
    }

    /**
     * Returns the cached catalog, building it on the first call and on the first call after reset.
     * Later calls return the same object and its arrays.
     */
    public static Catalog getInstance() {
        // A null field means no catalog exists yet or reset has just dropped it.
        if (instance == null) {
            // Construction runs every array initializer and the weather pool loop before the field
            // is assigned.
            instance = new Catalog();
        }
        return instance;
    }

    /**
     * Only the static field is cleared; callers that still hold the old catalog or its arrays keep
     * using those objects. The next getInstance call builds a new catalog and clears the weather
     * pools again.
     */
    public void reset() {
        instance = null;
    }
}
