/*
 * Table base whose size setters call refresh, but only after markReady, so a constructor can size
 * the table before its children exist. The default refresh passes the call down to direct children
 * that are themselves ReactiveTables. The subclasses here override refresh with their own layout.
 * onUpdate and onReady are empty hooks here.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public abstract class ReactiveTable extends Table {
    /**
     * False until markReady; setWidth, setHeight and setSize check it before refreshing.
     */
    private boolean ready = false;

    public ReactiveTable() {
    }

    /**
     * Refreshes every child that is itself a ReactiveTable
     */
    public void refresh() {
        Array<Actor> children = getChildren();
        // Only direct children are visited; deeper levels are reached when each child's own
        // refresh does the same.
        for(int i=0, size=children.size; i<size; i++) {
            Actor child = children.get(i);
            if(child instanceof ReactiveTable) {
                ((ReactiveTable)child).refresh();
            }
        }
    }
    
    public void onUpdate(float pixelsPerMeter, float screenWidth, float screenHeight) {
        
    }

    protected boolean isReady() {
        return ready;
    }

    /**
     * From now on, size changes trigger a refresh
     */
    public void markReady() {
        this.ready = true;
    }

    public void onReady() {

    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        if(ready)
            refresh();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if(ready)
            refresh();
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        if(ready)
            refresh();
    }
}
