/*
 * Keeps the links that join an owner node to other nodes, and reports every change by calling the
 * owner's clearLinks. setNext and disconnect add or remove one link on both ends at once. For
 * loading, link rebuilds half-made links from stored indices, and unlink must run afterwards to
 * resolve each index to a node. restore writes back only the links the owner starts, and
 * flushChanges carries out the refresh that unlink defers.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import app.collect2.StrictMap;
import app.collect2.TypedMap;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the links between an owning node and other nodes.
 */
public class ConnectionNode implements LaneNode {

    private final LaneNode owner;
    private final List links = new ArrayList();
    /**
     * Set by unlink and cleared by flushChanges, so a batch of resolved links triggers one
     * clearLinks call instead of one per link.
     */
    private          boolean  dirty = false;        // mark this for fully refresh
    private boolean reversed;


    @Override
    public void clearLinks() {
        owner.clearLinks();
    }


    @Override
    public void setNext( LaneNode node ) {

        // A node is never linked to its own owner.
        if ( node == owner ) return;

        // an existing link to the node is removed instead of adding a new one
        if ( disconnect( node ) ) {
            return;
        }


        // One shared LaneLink goes into both this list and the target's connections, so either
        // side can later remove it by identity; index keeps the target id for restore.
        LaneLink link = new LaneLink( reversed );
        link.prev = owner;
        link.next = node;
        link.index = node.getId();
        links.add( link );

        node.getConnections().add( link );
        // Both ends are told their links changed: the target directly, this side through the
        // owner.
        node.clearLinks();

        clearLinks();
    }


    @Override
    public List getConnections() {
        return links;
    }


    @Override
    public void link( StrictMap linkMap,
                      TypedMap p ) {

        int len = p.getIntOr( "cc", 0 );
        // Replaces all links; an entry whose "ci" key is missing reads as -1 and is skipped, so
        // cc=3 with ci1 absent yields two links. next stays null until unlink.
        links.clear();
        for ( int i = 0; i < len; i++ ) {
            LaneLink link = new LaneLink( reversed );
            link.prev = owner;
            link.index = p.getIntOr( "ci" + i, -1 );
            if ( link.index != -1 ) {
                links.add( link );
            }
        }
    }


    @Override
    public void restore( TypedMap props ) {
        int len = 0;
        for ( int i = 0; i < links.size(); i++ ) {
            LaneLink link = (LaneLink)links.get( i );
            // Links created by the other node are skipped, and the written keys are packed, so
            // stored links at positions 0 and 2 become ci0 and ci1 with cc=2.
            if ( link.prev == owner ) {
                // only links that start at this node are stored
                props.putLogged( "ci" + len++, link.index );
            }
        }

        props.putLogged( "cc", len );
    }


    public void refreshLinked() {
        clearLinks();
        for ( int i = 0; i < links.size(); i++ ) {
            LaneLink link = (LaneLink)links.get( i );
            link.getOther( owner ).clearLinks();
        }
    }


    @Override
    public void unlink( StrictMap linkMap ) {
        for ( int i = 0; i < links.size(); i++ ) {
            LaneLink link = (LaneLink)links.get( i );
            // Only links that link left without a target are resolved; each one is also added to
            // the resolved node's connections so both ends share it.
            if ( link.next == null ) {
                link.next = (LaneNode)linkMap.getIfInstance( link.index, LaneNode.class );
                link.next.getConnections().add( link );
            }
        }

        dirty = true;
    }


    public void disconnectAll() {
        LaneNode node;
        for ( int i = 0; i < links.size(); i++ ) {
            LaneLink link = (LaneLink)links.get( i );
            node = link.getOther( owner );
            // The link is removed from the other side by identity before this list is cleared at
            // the end.
            node.getConnections().remove( link );
            node.clearLinks();
        }

        links.clear();
    }


    public boolean disconnect( LaneNode node ) {
        LaneNode other;
        LaneLink link;

        for ( int i = 0; i < links.size(); i++ ) {
            link = (LaneLink)links.get( i );

            other = link.getOther( owner );
            if ( other == node ) {
                other.getConnections().remove( link );
                other.clearLinks();
                // Returns right after the removal, so only the first link to that node goes and
                // the shifted list indices are never read again.
                links.remove( i );
                clearLinks();
                return true;
            }
        }

        return false;
    }


    public void flushChanges() {
        if ( dirty ) {
            dirty = false;
            clearLinks();
        }
    }


    @Override
    public int getLaneIndex() {
        // A connection holder has no lane position or id of its own: the getter returns 0 and
        // setId ignores its argument.
        return 0;
    }


    public ConnectionNode( final LaneNode owner,
                           boolean reversed ) {
        this.owner = owner;
        this.reversed = reversed;
    }


    @Override
    public int getId() {
        return 0;
    }


    @Override
    public void setId( int id ) {

    }

}
