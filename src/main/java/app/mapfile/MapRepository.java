/*
 * Builds and owns, as a lazily created singleton, the game's fixed map catalogue: background maps,
 * three world groups with per-map delays, two free-play groups and a shared user group. The
 * constructor flattens the world maps into allMaps and names every built-in map from its group
 * key. It then reads user map entries from usermaps.txt and per-map scores from scores.txt in
 * local storage. Each save rewrites its whole file, and a failed load sets a flag that blocks the
 * matching save, so a file that could not be read is left untouched. The methods that change the
 * user list re-sort it and save it.
 */
package app.mapfile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.collect2.TypedMap;
import app.core.ErrorReporter;
import app.game.GameMath;
import app.game.PropertyStrings;
import app.map.ArrivalComparator;
import app.map.LocalMapEntry;
import app.map.VehicleInstance;
import app.traffic.GameMode2;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapRepository {

    /**
     * Kept as fields so getWorld1, getWorld2 and getWorld3 can return them directly.
     */
    private final MapGroup world1Group;
    /**
     * Has no maps and is enabled; it is appended to both the world and the simulator lists only
     * after groupList has been built.
     */
    private final MapGroup userGroup;
    private final MapGroup world3Group;
    private final MapGroup world2Group;

    /**
     * Not part of allMaps, so no scores are loaded or saved for these maps.
     */
    private final List backgroundMaps        = new ArrayList();
    /**
     * LocalMapEntry items, deduplicated at load and kept sorted by mapComparator after each load
     * or add.
     */
    private final List userMaps              = new ArrayList();
    /**
     * Set only when reading an existing usermaps.txt throws; a missing file leaves it false. While
     * it is set, saveUserMaps writes nothing.
     */
    private boolean userMapsReadFailed;
    /**
     * Set when readLines returns null for scores.txt; while it is set, saveScores writes nothing.
     */
    private boolean scoresReadFailed;
    /**
     * Holds the world maps only, in the order world1, world2, world3. It is used for score lookup
     * by id and is the full set written by saveScores.
     */
    private final List allMaps               = new ArrayList<>();
    /**
     * After construction, the three world groups followed by the user group.
     */
    private final List worldGroups           = new ArrayList();
    /**
     * After construction, the two free-play groups followed by the user group.
     */
    private final List simulatorGroups       = new ArrayList();
    /**
     * Built-in groups only (worlds, then free-play), because it is filled before the user group is
     * appended.
     */
    private final List groupList             = new ArrayList();

    /**
     * Cleared by reset, so the next getInstance builds a new repository and reads both files
     * again.
     */
    private static MapRepository instance;

    private final ArrivalComparator mapComparator = new ArrivalComparator();

    public static MapRepository getInstance() {
        // The first call runs the constructor, including both file reads.
        if (instance == null) {
            instance = new MapRepository();
        }

        return instance;
    }

    private MapRepository() {
        // Background/menu maps
        backgroundMaps.add(new VehicleInstance(0,1489847374493L ,"maps/background/1498384105702.trzmap", GameMode2.SIMULATOR, 1));
        backgroundMaps.add(new VehicleInstance(0,1489847374493L ,"maps/background/1499334006697.trzmap", GameMode2.SIMULATOR, 1));
        backgroundMaps.add(new VehicleInstance(0,1503845137124L ,"maps/background/1503845137124.trzmap", GameMode2.SIMULATOR, 1));
        backgroundMaps.add(new VehicleInstance(0,1503848768286L ,"maps/background/1640252587995.trzmap", GameMode2.SIMULATOR, 1));
        backgroundMaps.add(new VehicleInstance(0,1503848768286L ,"maps/background/1507197177521.trzmap", GameMode2.SIMULATOR, 1));
        backgroundMaps.add(new VehicleInstance(0,1508661770570L ,"maps/background/1640253599530.trzmap", GameMode2.SIMULATOR,1));
        backgroundMaps.add(new VehicleInstance(0,1508661770570L ,"maps/background/1639994125061.trzmap", GameMode2.SIMULATOR, 1));
        backgroundMaps.add(new VehicleInstance(0,1508661770570L ,"maps/background/1640172474520.trzmap", GameMode2.SIMULATOR, 1));
        backgroundMaps.add(new VehicleInstance(0,1508661770570L ,"maps/background/1585413890461.trzmap", GameMode2.SIMULATOR, 1));
        backgroundMaps.add(new VehicleInstance(0,1508661770570L ,"maps/background/1661794593945.trzmap", GameMode2.SIMULATOR, 1));

        // The null map array is allowed here because this group is never passed to initGroup,
        // setGroupValues or the allMaps loop.
        userGroup = new MapGroup(true,GameMode2.SIMULATOR, "wo_usercreated", "", null);


       // World maps carry negative ids (-1 to -36 across the three worlds), which findMap uses to
       // match saved score lines.
       world1Group = new MapGroup(false, GameMode2.WORLD,"wo_world1", "images/preview1.png" ,new VehicleInstance[]{
                new VehicleInstance( -1,  1503738147167L, "maps/world1/1639928677786.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -2,  1503740821767L, "maps/world1/1639931659010.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -3,  1503743975369L, "maps/world1/1639932578746.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -4,  1503746722639L, "maps/world1/1639933390200.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -5,  1503752363804L, "maps/world1/1639934171741.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -6,  1501575449669L, "maps/world1/1639934774337.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -7,  1503754694144L, "maps/world1/1639935292468.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -8,  1503762833694L, "maps/world1/1639935751393.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -9,  1503768717035L, "maps/world1/1639936148837.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -10, 1503827586250L, "maps/world1/1639936472610.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -11, 1503831185821L, "maps/world1/1639937320092.trzmap", GameMode2.WORLD, 1),
                new VehicleInstance( -12, 1503836330569L, "maps/world1/1639937826880.trzmap", GameMode2.WORLD, 1)
        });

        world2Group = new MapGroup(false, GameMode2.WORLD, "wo_world2", "images/preview2.png",new VehicleInstance[]{
               new VehicleInstance(-13, 1504540233900L, "maps/world2/1639940060446.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-14, 1504540233900L, "maps/world2/1639940691500.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-15, 1504540233900L, "maps/world2/1639940968144.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-16, 1504540233900L, "maps/world2/1639943733704.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-17, 1504540233900L, "maps/world2/1639944149158.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-18, 1504540233900L, "maps/world2/1639944495510.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-19, 1504540233900L, "maps/world2/1639944797256.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-20, 1504540233900L, "maps/world2/1639945278097.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-21, 1504540233900L, "maps/world2/1639945654020.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-22, 1504540233900L, "maps/world2/1639945969140.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-23, 1504540233900L, "maps/world2/1639946328658.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-24, 1504540233900L, "maps/world2/1639946510436.trzmap", GameMode2.WORLD, 1)
                });
        world3Group = new MapGroup(false,GameMode2.WORLD,"wo_world3",
                "images/preview5.png", new VehicleInstance[]{
               new VehicleInstance(-25, 1492537692963L, "maps/world3/1639941530195.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-26, 1492271038230L, "maps/world3/1639941793233.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-27, 1493627001069L, "maps/world3/1639941938103.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-28, 1493627001069L, "maps/world3/1506259866044.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-29, 1493627001069L, "maps/world3/1506266122134.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-30, 1493627001069L, "maps/world3/1639942176079.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-31, 1493627001069L, "maps/world3/1505397186393.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-32, 1493627001069L, "maps/world3/1506173400041.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-33, 1493627001069L, "maps/world3/1506167038018.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-34, 1493627001069L, "maps/world3/1506067009629.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-35, 1493627001069L, "maps/world3/1506239829950.trzmap", GameMode2.WORLD, 1),
               new VehicleInstance(-36, 1493627001069L, "maps/world3/1506081567347.trzmap", GameMode2.WORLD, 1)
        });

        worldGroups.add(world1Group);
        // The string needs at least as many comma-separated numbers as the group has maps; the
        // trailing ", " yields one extra blank entry, which is never read.
        setGroupValues(world1Group, "22, 35, 60, 50, 85, 180, 65, 110, 90,  65,  110, 80, ");

        worldGroups.add(world2Group);
        setGroupValues(world2Group, "100, 105, 90, 80, 190, 85, 85, 100, 200, 85, 100, 90, ");

        worldGroups.add(world3Group);
        setGroupValues(world3Group, "70, 75, 80, 65, 55, 70, 70, 105, 50, 65, 75, 60, ");

        // concatenate all the maps into allMaps
        for(int i=0; i < worldGroups.size(); i++){
            // Must run after the world groups are filled and before the user group joins
            // worldGroups, because the user group's getMaps() is null.
            for(int j=0; j < ((MapGroup)worldGroups.get(i)).getMaps().length; j++){
                allMaps.add( ((MapGroup)worldGroups.get(i)).getMaps()[j]);
            }
        }

        // Free-play maps
        simulatorGroups.add(new MapGroup(false, GameMode2.SIMULATOR, "wo_world4","images/preview4.png", new VehicleInstance[]{

                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508078802007.trzmap", GameMode2.SIMULATOR, 1, "Double Trumpet Interchange"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508079326245.trzmap", GameMode2.SIMULATOR, 1, "Three Level Roundabout Interchange"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508079724652.trzmap", GameMode2.SIMULATOR, 1, "Offset Interchange"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508065383111.trzmap", GameMode2.SIMULATOR, 1, "Four Ramp Partial Cloverleaf"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508080294946.trzmap", GameMode2.SIMULATOR, 1, "Highway Toll"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508084971264.trzmap", GameMode2.SIMULATOR, 1, "Single Point Interchange"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508085073876.trzmap", GameMode2.SIMULATOR, 1, "Contraflow Left Interchange"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508088253217.trzmap", GameMode2.SIMULATOR, 1, "Diverging Diamond Interchange"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1508089071731.trzmap", GameMode2.SIMULATOR, 1, "Dogbone Interchange"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1520763608428.trzmap", GameMode2.SIMULATOR, 1, "Tight Diamond Interchange"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1520773555868.trzmap", GameMode2.SIMULATOR, 1, "Michigan Urban Diamond"),
                    new VehicleInstance(0, 1499524928850L, "maps/simworld2/1520881972117.trzmap", GameMode2.SIMULATOR, 1, "Six Ramp Partial Cloverleaf"),

                }));
        // Free-play maps all use id 0 and a display name, and they are not in allMaps, so no score
        // is loaded or saved for them.
        simulatorGroups.add(new MapGroup(false, GameMode2.SIMULATOR, "wo_world0", "images/preview3.png",new VehicleInstance[]{

                new VehicleInstance(0,1489847374493L ,"maps/simworld1/1507748789531.trzmap", GameMode2.SIMULATOR, 1, "Four Way Signalized Intersection"),
                new VehicleInstance(0,1489744274062L ,"maps/simworld1/1507751334314.trzmap", GameMode2.SIMULATOR, 1,"Quadrant Roadway"),
                new VehicleInstance(0,1486501159545L ,"maps/simworld1/1508059978921.trzmap", GameMode2.SIMULATOR, 1,"Unsignalized Continuous Turning"),
                new VehicleInstance(0,1486501309962L ,"maps/simworld1/1507750105615.trzmap", GameMode2.SIMULATOR, 1,"Median U-Turn"),
                new VehicleInstance(0,1483440908975L ,"maps/simworld1/1507749505048.trzmap", GameMode2.SIMULATOR, 1,"Jughandle"),
                new VehicleInstance(0,1486407311897L ,"maps/simworld1/1507908318618.trzmap", GameMode2.SIMULATOR, 1,"Bowtie"),
                new VehicleInstance(0,1489946664685L ,"maps/simworld1/1507752169135.trzmap", GameMode2.SIMULATOR, 1, "Through Bike Lanes"),
                new VehicleInstance(0,1489946664685L ,"maps/simworld1/1507969149189.trzmap", GameMode2.SIMULATOR, 1,"Two Lane Roundabout"),
                new VehicleInstance(0,1489946664685L ,"maps/simworld1/1507977737273.trzmap", GameMode2.SIMULATOR, 1,"Center Turn Overpass"),
                new VehicleInstance(0,1530297648920L ,"maps/simworld1/1520771201272.trzmap", GameMode2.SIMULATOR, 1,"Single Loop Interchange"),
                new VehicleInstance(0,1530297648920L ,"maps/simworld1/1520767074775.trzmap", GameMode2.SIMULATOR, 1,"Double Wide Arterial Road"),
                new VehicleInstance(0,1530297648920L ,"maps/simworld1/1507969149188.trzmap", GameMode2.SIMULATOR, 1,"Through-About Intersection")

        }));

        groupList.addAll(worldGroups);
        groupList.addAll(simulatorGroups);

        // Assigns each built-in map a name from its group key and position; the user group is not
        // yet in groupList, which keeps its null array out of initGroup.
        for (int i=0; i<groupList.size(); i++){
            initGroup( (MapGroup)groupList.get(i) );
        }
        worldGroups.add(userGroup);
        simulatorGroups.add(userGroup);

        // User maps load before scores; the two reads touch separate lists and separate files.
        loadUserMaps();

        loadScores();

    }

    private VehicleInstance findMap(int id) {
        // Looks the id up in allMaps only, so ids of background, free-play and user maps never
        // match.
        return ((VehicleInstance) GameMath.findById(allMaps, id));
    }

    private void loadScores() {
        FileHandle scoresFile    = Gdx.files.local("scores.txt");

        String[] scoreStrings = PropertyStrings.readLines(scoresFile);

        // A null result is the only failure signal handled here; it blocks saveScores for the rest
        // of this instance's life.
        if (scoreStrings != null) {
            TypedMap tempPropMap = new TypedMap();

            for (int i=0; i<scoreStrings.length; i++){
                // A single property map is reused for every line, so it is cleared before each
                // parse.
                tempPropMap.clear();
                PropertyStrings.parseInto(scoreStrings[i], tempPropMap);
                // A line with no "id" falls back to -1, which matches the first world1 map.
                VehicleInstance map = findMap(tempPropMap.getIntOr("id", -1));
                if (map != null) {
                    // Lines whose id matches no world map are dropped silently.
                    map.load2(tempPropMap);
                }
            }

        }
        else {
            scoresReadFailed = true;
            ErrorReporter.getInstance().getPlatform().log("Severe - Could not load saved scores!");
        }



    }

    private void loadUserMaps() {

        FileHandle userMapsFile = Gdx.files.local("usermaps.txt");

        int i, j;

        // A missing file leaves userMaps empty without setting the failure flag, so the first save
        // creates the file.
        if (userMapsFile.exists()) {

            BufferedReader reader = new BufferedReader(userMapsFile.reader());

            try {


                TypedMap tempPropMap = new TypedMap();

                StringBuilder allLines = new StringBuilder();

                for (String line=reader.readLine();line!=null;line=reader.readLine()) {
                    allLines.append(line + "\r\n");
                }

                String stacked = allLines.toString();

                // Joining the lines with \r\n and splitting on \r\n again gives back the lines as
                // read; trailing empty lines are dropped by split.
                String[] splits = stacked.split("\r\n");

                for (i=0; i<splits.length; i++){

                    // A line that fails to parse is logged and skipped, and the remaining lines
                    // still load.
                    try {
                        String section = splits[i];


                        tempPropMap.clear();
                        PropertyStrings.parseInto(section, tempPropMap);

                        LocalMapEntry reference = new LocalMapEntry();
                        reference.readFrom(tempPropMap);

                        userMaps.add(reference);
                    }
                    catch(Exception ex) {
                        ErrorReporter.getInstance().getPlatform().log("Bad map reference due to " + ex.getClass().getSimpleName());
                        ex.printStackTrace();
                    }

                }
            }
            catch (Exception ex1) {
                // Reached only when reading the file itself fails; entries parsed before the
                // failure stay in userMaps.
                userMapsReadFailed = true;
                ErrorReporter.getInstance().getPlatform().log("Severe - Could not load user map list!");
                ex1.printStackTrace();
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex2){}
            }
        }

        // Drop duplicate entries, keeping the first occurrence
        for(i=0; i<(userMaps.size()-1); i++){
            LocalMapEntry map1 = ((LocalMapEntry) userMaps.get(i));
            for(j=i+1; j<userMaps.size(); ){
                // Removes later equal entries in place and advances j only when nothing was
                // removed; for example, [A, B, A, A] becomes [A, B].
                if(map1.equals((LocalMapEntry)userMaps.get(j))){
                    userMaps.remove(j);
                }
                else {
                    j++;
                }
            }
        }

        // Sorting comes after deduplication, so the entry kept from each duplicate run is the one
        // read first.
        Collections.sort(userMaps, mapComparator);
    }

    private void initGroup(MapGroup group) {
        VehicleInstance[] choices = group.getMaps();

        for (int i=0; i<choices.length; i++){
            // Passes the map's position within its group, starting at 0 for the first map.
            choices[i].assignName(group.getResourceKey(), i);
        }
    }

    private void setGroupValues(MapGroup gr, String in){
        VehicleInstance[] mapsArr = gr.getMaps();
        String[] events = in.split(",");

        for (int i=0; i<mapsArr.length; i++){
            // Entries are matched by position, with whitespace trimmed; for example, world1's
            // first map gets delay 22. A non-numeric entry throws NumberFormatException.
            mapsArr[i].setDelay(Integer.parseInt(events[i].trim()));
        }
    }

    private void saveUserMaps() {
        // Skipping the write keeps a usermaps.txt that could not be read from being replaced by an
        // incomplete list.
        if (userMapsReadFailed) {
            ErrorReporter.getInstance().getPlatform().log("User map list was not loaded, so it is not saved");
            return;
        }
        System.out.println("Saving user map list");
        FileHandle userMapsFile = Gdx.files.local("usermaps.txt");
        LocalMapEntry map;

        TypedMap tempPropMap = new TypedMap();

        StringBuilder tb = new StringBuilder();
        StringBuilder tlb = new StringBuilder();

        for (int i=0; i<userMaps.size(); i++) {

            try {
                map = ((LocalMapEntry) userMaps.get(i));

                // An entry that fails to serialize is logged and left out of the file, while the
                // others are still written.
                PropertyStrings.appendSection(tb, map, tempPropMap, tlb);
            }
            catch(Exception ex) {
                ErrorReporter.getInstance().getPlatform().log("Error saving map reference due to " + ex.getClass().getSimpleName());
                ex.printStackTrace();
            }
        }

        // Overwrites the whole file, with surrounding whitespace trimmed.
        userMapsFile.writeString(tb.toString().trim(), false);

    }

    public void addUserMap(LocalMapEntry newMap) {
        if (!userMaps.contains(newMap)) {
            // Adding at index 0 matters only for ties: the sort is stable, so the new entry stays
            // ahead of entries the comparator ranks equal to it.
            userMaps.add(0, newMap);
        }

        Collections.sort(userMaps, mapComparator);
        // Saves even when the entry was already present.
        saveUserMaps();
    }

    public void reset() {
        // Only drops the static reference; callers that still hold the old object keep using it.
        instance = null;
    }

    public void saveAfterChange(LocalMapEntry map) {
        // Ignores its argument and rewrites the full user list.
        saveUserMaps();
    }

    public List getBackgroundMaps() {
        return backgroundMaps;
    }

    public List getWorldGroups() {
        // Returns the live list, including the user group, so changes made by callers affect the
        // repository.
        return worldGroups;
    }

    public List getSimulatorGroups() {
        return simulatorGroups;
    }

    public List getGroupList() {
        return groupList;
    }

    public MapGroup getWorld2() {
        return world2Group;
    }

    public MapGroup getWorld3() {
        return world3Group;
    }

    public LocalMapEntry resolveMap(LocalMapEntry vgMap) {
        if (vgMap.isAutoCopy()) {
            // Drops the last five characters of the file name, so "abcdefghij" is compared as
            // "abcde"; a name shorter than five characters throws. Returns the first user map with
            // exactly that name, otherwise a fresh auto-checked copy that is not added to
            // userMaps.
            String stripTrail = vgMap.getFileName().substring(0, vgMap.getFileName().length()-5);
            for (int i=0; i<userMaps.size(); i++){
                LocalMapEntry ugMap = ((LocalMapEntry) userMaps.get(i));
                String userMapName = ugMap.getFileName();
                if (userMapName.equals(stripTrail)){

                    return ugMap;
                }
            }

            return vgMap.copyAsAutoChecked();
        }
        else {
            return vgMap;
        }

    }

    public MapGroup getWorld1() {
        return world1Group;
    }

    public List getUserMaps() {
        return userMaps;
    }

    public void removeUserMap(LocalMapEntry map) {
        // Writes the file only when something was actually removed.
        if (userMaps.remove(map)) {
            saveUserMaps();
        }
    }

    public void saveScores() {
        if (scoresReadFailed) {
            ErrorReporter.getInstance().getPlatform().log("Saved scores were not loaded, so they are not saved");
            return;
        }
        FileHandle scoresFile    = Gdx.files.local("scores.txt");

        TypedMap tempPropMap = new TypedMap();

        StringBuilder tb = new StringBuilder();
        StringBuilder tlb = new StringBuilder();

        // Writes one section for each world map, in allMaps order; a map that fails to serialize
        // is logged and skipped.
        for (int i=0; i<allMaps.size(); i++) {

            try {
                VehicleInstance map = ((VehicleInstance) allMaps.get(i));

                PropertyStrings.appendSection(tb, map, tempPropMap, tlb);
            }
            catch(Exception ex) {
                ErrorReporter.getInstance().getPlatform().log("Error saving map reference due to " + ex.getClass().getSimpleName());
                ex.printStackTrace();
            }
        }

        // Overwrites scores.txt with the trimmed sections.
        scoresFile.writeString(tb.toString().trim(), false);
    }
}
