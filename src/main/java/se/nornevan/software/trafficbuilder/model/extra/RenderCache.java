/*
 * Lazily created shared cache that builds one template element per ExtraContext and one controller
 * per PathType on first request, then returns that same object on later requests.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import java.util.HashMap;
import java.util.Map;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class RenderCache {
    private static RenderCache instance;
    /**
     * Lookups rely on ExtraContext's equals and hashCode.
     */
    private final Map<ExtraContext, TrafficElement> shadowCache = new HashMap();
    private final Map<PathType, PathElement> pathCache = new HashMap();

    public static RenderCache getInstance() {
        if (instance == null) {
            instance = new RenderCache();
        }
        return instance;
    }

    /**
     * Empties both maps and drops the shared instance, so the next getInstance builds a fresh
     * cache; callers still holding this object see it empty.
     */
    public void clear() {
        shadowCache.clear();
        pathCache.clear();
        instance = null;
    }

    public TrafficElement getTemplate(ExtraContext extraContext) {
        TrafficElement result = shadowCache.get(extraContext);
        // A null from createElement is stored but still reads as missing, so the next call creates
        // it again.
        if (result == null) {
            result = extraContext.createElement();
            shadowCache.put(extraContext, result);
        }
        return result;
    }

    public PathElement getPathElement(PathType pathType) {
        PathElement element = pathCache.get(pathType);
        if (element == null) {
            element = pathType.createController();
            pathCache.put(pathType, element);
        }
        return element;
    }

    private RenderCache() {
    }
}
