/*
 * Reads and writes map files as lines of semicolon-separated key:value pairs, each starting with a
 * type and an id. Loading resets the model and turns each line into an element added to the
 * vehicles, segments, extras or viewport. Each element is linked to the ones read before it, and a
 * second pass then runs over all of them. The traffic type is picked from the world holding the
 * entry, and segments are sorted by layer. Saving writes the viewport and then every element list
 * through a shared TypedMap and buffer, gzips the text into a temporary file and moves it into
 * place. The static nextId counter is shared by loading and allocateId.
 */
package app.mapfile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.core.ErrorReporter;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.GameMath;
import app.game.PropertyStrings;
import app.map.LocalMapEntry;
import app.map.Vehicle;
import colors.ColorEntry;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.trafficlight.Linkable;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class MapStorage {
	
	/**
	 * Next id to hand out; reset to 1 on each load and raised past every id read, so loaded ids 3
	 * and 7 leave it at 8.
	 */
	private static int nextId = 1;
	
	/**
	 * Orders path elements by their model's layer, lowest first; used to sort segments after
	 * loading.
	 */
	private static Comparator layerComparator = new Comparator() {

		public int compareElements(PathElement model1, PathElement model2) {
			return model1.getModel().getLayer() - model2.getModel().getLayer();
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareElements((PathElement)o1, (PathElement)o2);
		}
		
	};
	
	/**
	 * Requires target's listener to be set, as both callers do; it is read for world lookup and
	 * region setup. Always returns true.
	 */
	private static boolean applyLines(TrafficModel target, String[] lines) {
		StrictMap elements = new StrictMap();
		List createdIds = new ArrayList();
		ExtraContext[] extraTypes = ExtraContext.values();
		PathType[] basicPathTypes = PathType.basicTypes();
		TypedMap map = new TypedMap();
		for(int i=0; i<lines.length; i++) {
			// One TypedMap is reused, so it must be cleared per line or keys from the previous
			// line would leak in.
			map.clear();
			PropertyStrings.parseInto(lines[i], map);
		    Linkable e = null;
		    int type = map.getInt("type");
		    switch(type) {
		    case 0: 
		    {
		    	PathType pathType = PathType.fromConfig(map, basicPathTypes);
		    	if(pathType == null) {
		    		pathType = PathType.TRAFFIC_LANE;
		    	}
		    	e = pathType.createPath();
		    	List list = target.getVehicles();
		    	list.add(e);
		    	break;
		    }
		    // Type 0 lines become paths in the vehicle list and type 2 lines become controllers in
		    // the segment list; both fall back to TRAFFIC_LANE when no path type matches.
		    case 2:
		    {
		    	PathType pathType = PathType.fromConfig(map, basicPathTypes);
		    	if(pathType == null) {
		    		pathType = PathType.TRAFFIC_LANE;
		    	}
		    	e = (RoadSegment) pathType.createController();
		    	List list = target.getSegments();
		    	list.add(e);
			    break;
		    }
		    case 3:
		    	// Must run before fromProperties so an upgraded stid selects the new extra type.
		    	upgradeLegacyEntry(map);
		    	ExtraContext extra = ExtraContext.fromProperties(map, extraTypes);
		    	if(extra != null) {
		    		e = extra.createElement();
			    	target.addExtra((TrafficElement) e);
		    	}
		        break;
		    // Type 4 reuses the existing viewport instead of creating an element; unknown types
		    // create nothing and the line is skipped.
		    case 4: e = target.getViewport(); break;
		    default: 
		    }
		    
		    if(e != null) {
	    	    // A line without an id gets -1, which never raises nextId. Linking happens before
	    	    // registration, so an element only sees those from earlier lines.
	    	    e.setId(map.getIntOr("id", -1));
	    	    e.link(elements, map);
	    	    elements.put(e.getId(), e);
	    	    createdIds.add(e.getId());
	    	        
	    	    if(e.getId() >= nextId) {
	    	        nextId = e.getId() + 1;
			    }
			}
		}
		
		// Cleanup
		for(int i=0; i<createdIds.size(); i++) {
			// Runs after every line is read, so each element gets the complete element map.
			Integer id = (Integer) createdIds.get(i);
		    Linkable elem = (Linkable) elements.getIfInstance(id, Linkable.class);
		    if(elem != null) {
		    	elem.unlink(elements);
		    }
		}
		
		// Worlds are checked in the order 2, 3, 1; if none contains the entry the traffic type
		// stays as it was.
		if(GameMath.containsIdentity(MapRepository.getInstance().getWorld2().getMaps(),
				target.getListener())) {
			target.getViewport().setTrafficType(VehicleSpawner.VehicleType.DOWNTOWN_TRAFFIC);
		} else if(GameMath.containsIdentity(MapRepository.getInstance().getWorld3().getMaps(), 
				target.getListener())) {
			target.getViewport().setTrafficType(VehicleSpawner.VehicleType.INDUSTRIAL_TRAFFIC);
		} else if(GameMath.containsIdentity(MapRepository.getInstance().getWorld1().getMaps(), 
				target.getListener())) {
			target.getViewport().setTrafficType(VehicleSpawner.VehicleType.SUBURBAN_TRAFFIC);
		}
		
		target.getViewport().configureRegion(target.getListener().getType(), 
				target.getListener().getName(), target.getListener().getDescription());
		
		// Update metadata if necessary
		if(target.getListener() instanceof LocalMapEntry) {
			if(((LocalMapEntry) target.getListener()).isPendingUpload()) {
				target.getViewport().setBottomRight(target.getViewport().getBottomRight());
			}
		}
	    
	    Collections.sort(target.getSegments(), layerComparator);
		
	    return true;
	}
	
	/**
	 * Appends to buf without clearing it and returns its full content, so callers must reset buf
	 * first. For example, type 2, id 5 and {w=true} give "type:2;id:5;w:1"; keys follow the map's
	 * iteration order.
	 */
	private static String serializeEntry(int type, int id, TypedMap map,
			StringBuilder buf) {
		buf.append("type:" + type);
		buf.append(";id:" + id);
		
		Iterator i = map.keySet().iterator();
		while(i.hasNext()) {
			String key = (String) i.next();
			Object val = map.get(key);
			if(val instanceof Boolean) {
				if(((Boolean) val))
					val = "1";
				else val = "0";
			}
			buf.append(";" + key + ":" + val);
		}
		
		return buf.toString();
	}
	
	public static int allocateId() {
		return nextId++;
	}
	
	public static LocalMapEntry createMap() {
		LocalMapEntry me = new LocalMapEntry();
		
		long now = System.currentTimeMillis();
		me.setCreated(now);
		me.setMapName("");
		me.setDescription("");
		// The file name is the creation time in milliseconds plus ".trzmap".
		me.setFileName(now + ".trzmap");
		me.markPendingUpload();
		
		return me;
	}
	
	public static boolean loadMap(TrafficModel target, Vehicle entry)
			throws IOException {
		// Reset comes first so the listener is cleared, the id counter restarts and the model is
		// empty before anything is parsed.
		resetState(target);
		
		target.setListener(entry);
		FileHandle f = entry.getRawFile();
		if(f.exists()) {
			String[] lines;
		    // Files with extension trzmap or auto are gzipped; any other is read as plain text
		    // split on CRLF.
		    if(!f.extension().equals("trzmap") && !f.extension().equals("auto")) {
			    lines = entry.getRawFile().readString().split(Pattern.quote("\r\n"));
		    } else {
		    	InputStream in = f.read();
		    	try {
		    		lines = readGzipLines(in);
		    	} finally {
		    		in.close();
		    	}
		    }
		    
		    return applyLines(target, lines);
		} else {
			// Some defaults
			target.getViewport().link(null, new TypedMap());
			
			return applyLines(target, new String[] { });
		}
	}
	
	public static boolean loadMapFromLines(TrafficModel target, 
			Vehicle entry, String[] lines) {
		resetState(target);
		target.setListener(entry);
		
		return applyLines(target, lines);
	}

	/**
	 * readLine accepts LF or CRLF, so lines are rejoined with CRLF and split again; trailing empty
	 * lines are dropped by split.
	 */
	public static String[] readGzipLines(InputStream in) throws IOException {
		GZIPInputStream in2 = new GZIPInputStream(in);
		Reader reader = new InputStreamReader(in2, "UTF-8");
		BufferedReader br = new BufferedReader(reader);
		StringBuilder allData = new StringBuilder();
		String buf;
		while((buf = br.readLine()) != null) {
		    allData.append(buf + "\r\n");
		}
		String[] lines = allData.toString().split(Pattern.quote("\r\n"));
		br.close();
		reader.close();
		in2.close();
		return lines;
	}
	
	/**
	 * Each file is deleted only when present; local entries are also removed from the repository.
	 */
	public static void deleteMapFiles(Vehicle e) {
		if(e.getRawFile() != null && e.getRawFile().exists()) {
			e.getRawFile().delete();
		}
		if(e.getImageFile() != null && e.getImageFile().exists()) {
			e.getImageFile().delete();
		}
		
		if(e instanceof LocalMapEntry) {
			MapRepository.getInstance().removeUserMap((LocalMapEntry) e);
		}
	}
	
	private static void resetState(TrafficModel target) {
		target.setListener(null);
		nextId = 1;
		target.reset();
	}
	
	// Converts fence and decal entries of older map files to the current styles
	private static void upgradeLegacyEntry(TypedMap map) {
		// Set false whenever the entry is left as it is; only when it stays true is a "c" style
		// written at the end.
		boolean oop = true;
		int stid = map.getIntOr("stid", -1);
		ColorEntry style = null;
		if(stid == ExtraContext.FENCE.getTypeId()) {
			int f = map.getIntOr("f", -1);
			// Fence values 12 to 23 become lines, paired so even values get the default style and
			// odd ones yellow; for example f=17 becomes f=3 with yellow.
			if(f >= 12 && f <= 23) {
				map.putLogged("stid", ExtraContext.LINE.getTypeId());
			}
			switch(f) {
			case 12:
				map.putLogged("f", 1);
				style = DrawContext.defaultStyle;
				break;
			case 13:
				map.putLogged("f", 1);
				style = DrawContext.yellowStyle;
				break;
			case 14:
				map.putLogged("f", 2);
				style = DrawContext.defaultStyle;
				break;
			case 15:
				map.putLogged("f", 2);
				style = DrawContext.yellowStyle;
				break;
			case 16:
				map.putLogged("f", 3);
				style = DrawContext.defaultStyle;
				break;
			case 17:
				map.putLogged("f", 3);
				style = DrawContext.yellowStyle;
				break;
			case 18:
				map.putLogged("f", 4);
				style = DrawContext.defaultStyle;
				break;
			case 19:
				map.putLogged("f", 4);
				style = DrawContext.yellowStyle;
				break;
			case 20:
				map.putLogged("f", 5);
				style = DrawContext.defaultStyle;
				break;
			case 21:
				map.putLogged("f", 5);
				style = DrawContext.yellowStyle;
				break;
			case 22:
				map.putLogged("f", 6);
				style = DrawContext.defaultStyle;
				break;
			case 23:
				map.putLogged("f", 6);
				style = DrawContext.yellowStyle;
				break;
			default:
				oop = false;
			}
		} else if(stid == ExtraContext.DECAL.getTypeId()) {
			int v = map.getIntOr("v", -1);
			// These decals keep their value and only get charcoal when no "c" is present yet;
			// other listed odd values move to a paired value with yellow, e.g. 9 to 5 and 16 to 6.
			if (v == 2 || v == 3 || v == 4 || v == 7 || v == 8) {
				if(map.containsKey("c"))
					return;
				else style = DrawContext.charcoalStyle;
			} else if(v == 9) {
				map.putLogged("v", 5);
				style = DrawContext.yellowStyle;
			} else if(v == 11) {
				map.putLogged("v", 10);
				style = DrawContext.yellowStyle;
			} else if(v == 13) {
				map.putLogged("v", 12);
				style = DrawContext.yellowStyle;
			} else if(v == 15) {
				map.putLogged("v", 14);
				style = DrawContext.yellowStyle;
			} else if(v == 16) {
				map.putLogged("v", 6);
				style = DrawContext.yellowStyle;
			} else if(v == 18) {
				map.putLogged("v", 17);
				style = DrawContext.yellowStyle;
			} else if(v == 21) {
				map.putLogged("v", 20);
				style = DrawContext.yellowStyle;
			} else if(v == 23) {
				map.putLogged("v", 22);
				style = DrawContext.yellowStyle;
			} else if(v == 25) {
				map.putLogged("v", 24);
				style = DrawContext.yellowStyle;
			} else if(v == 27) {
				map.putLogged("v", 26);
				style = DrawContext.yellowStyle;
			} else if(v == 29) {
				map.putLogged("v", 28);
				style = DrawContext.yellowStyle;
			} else if(v == 31) {
				map.putLogged("v", 30);
				style = DrawContext.yellowStyle;
			} else if(v == 33) {
				map.putLogged("v", 32);
				style = DrawContext.yellowStyle;
			} else {
				oop = false;
			}
		} else {
			oop = false;
		}
		
		if(oop) {
		    map.putLogged("c", style.getId());
		}
	}
	
	private static void writeGzipFile(FileHandle f, String text) throws IOException {
		// Writing to the local "tmpmap" file first means the target is only touched once the
		// compressed text is fully written.
		FileHandle tmp = Gdx.files.local("tmpmap");
		OutputStream out = tmp.write(false);
		try {
		    OutputStream out2 = new GZIPOutputStream(out);
		    Writer writer = new OutputStreamWriter(out2, "UTF-8");
		    writer.write(text);
		    // Closing the writer flushes the gzip trailer; the finally block still closes the file
		    // stream if writing throws.
		    writer.close();
		    out2.close();
		} finally {
		    out.close();
		}
	    tmp.moveTo(f);
	}
	
	public static void saveWithView(DebugInfoPanel view, TrafficModel source, LocalMapEntry e, boolean auto) {
		if(auto) {
			// The entry is already an auto copy when saveMap runs, so its isAutoCopy check stops a
			// second copy.
			e = e.copyAsAuto();
		}
		
		// Collect the view transform from the panel
	    float cx = view.getWidth() / 2f;
	    float cy = view.getHeight() / 2f;
	    
	    // Stores the local point under the view's centre and, as zoom, the smaller of the visible
	    // local width and height.
	    float fx = view.getProjection().toLocalXFlipped(cx, cy);
	    float fy = view.getProjection().toLocalYFlipped(cx, cy);
	    float zoom = Math.min(view.getProjection().toLocalXFlipped(view.getWidth(), 0)
	    		- view.getProjection().toLocalXFlipped(0, 0),
	    		view.getProjection().toLocalYFlipped(0, view.getHeight())
	    		- view.getProjection().toLocalYFlipped(0, 0));
	    source.getViewport().setPlacement(fx, fy, zoom);
	    
	    // The check is on the model's listener, but the screenshot path takes e's image file name.
	    if(source.getListener().getImageFile() != null) {
		    view.getMap().setScreenshotPath(e.getImageFile().name());
	    }
	    saveMap(source, e, auto);
	}
	
	private static void writeAllEntries(TrafficModel source, FileHandle f)
			throws IOException {
		TypedMap tmp = new TypedMap();
	    StringBuilder allData = new StringBuilder();
	    StringBuilder buf = new StringBuilder();
	    // Written as viewport, vehicles, segments, extras; since loading links each element only
	    // to earlier ones, this order decides what is available to each line.
	    appendEntry(4, allData, source.getViewport(), tmp, buf);
	    appendEntries(0, allData, source.getVehicles(), tmp, buf);
	    appendEntries(2, allData, source.getSegments(), tmp, buf);
	    appendEntries(3, allData, source.getExtras(), tmp, buf);
	    
	    writeGzipFile(f, allData.toString());
	}
	
	/**
	 * Any failure is only printed; if writing fails, the entry is not added to the repository.
	 */
	public static void saveMap(TrafficModel source, LocalMapEntry e, boolean auto) {
		try {
		    if(auto && !e.isAutoCopy()) {
			    e = e.copyAsAuto();
		    }
		    FileHandle f = e.getMapFileHandle();
		    
		    // Store metadata
		    e.restore(source.getViewport().getRegion(), source.getViewport().getTimeLimit(),
			    GameSettings.getBuildNumber(), System.currentTimeMillis(), 
			    source.getViewport().getRegionName(), source.getViewport().getRegionLabel());
	    
		    writeAllEntries(source, f);
		    
		    MapRepository.getInstance().addUserMap(e);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Lines are joined with LF, which readGzipLines accepts; unlike saveMap, write errors reach
	 * the caller.
	 */
	public static void writeLines(String[] lines, LocalMapEntry e) throws IOException {
		StringBuilder allData = new StringBuilder();
		for(int i=0; i<lines.length; i++) {
			allData.append(lines[i] + "\n");
		}
		writeGzipFile(e.getMapFileHandle(), allData.toString());
		
		MapRepository.getInstance().addUserMap(e);
	}
	
	private static void appendEntry(int type, StringBuilder allData, 
			Linkable e, TypedMap tmp, StringBuilder buf) {
		try {
			// tmp and buf are shared across entries and must be cleared for each one.
			tmp.clear();
		    buf.setLength(0);
		    e.restore(tmp);
		    allData.append(serializeEntry(type, e.getId(), tmp, buf)
		    		+ "\r\n");
		} catch(Exception e2) {
			e2.printStackTrace();
			ErrorReporter.getInstance().getPlatform().logError("Save error " + e2.getClass().getSimpleName());
		}
	}
	
	private static void appendEntries(int type, StringBuilder allData, 
			List elements, TypedMap tmp, StringBuilder buf) {
		for(int i=0; i<elements.size(); i++) {
			Linkable e = (Linkable) elements.get(i);
		    appendEntry(type, allData, e, tmp, buf);
		}
	}
    
}
