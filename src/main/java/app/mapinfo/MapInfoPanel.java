/*
 * Shows the details of one map as a list of rows: title, vote and favorite controls, owner edit
 * buttons, game-mode buttons supplied by a subclass, a preview with version and date labels,
 * author, description, the user's note, comments and a content area. The constructor builds every
 * widget and adds the rows in display order, calling addModeButtons midway so subclasses insert
 * their rows there. setMapInfo then shows or hides rows depending on whether the map is a
 * RemoteMapEntry and whether the current user wrote it. Button and widget callbacks go to the
 * single MapInfoListener set through setListener, and each checks for a null listener first.
 */
package app.mapinfo;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.List;

import app.assets.GameAssets;
import app.game.GameMath;
import app.map.RemoteMapEntry;
import app.map.Vehicle;
import app.map.VehicleInstance;
import app.mapdetails.FadingImage;
import app.traffic.GameMode;
import app.ui.ConcentricRings;
import app.ui.FittingLabel;
import app.ui.SelectableButton;
import app.ui.TextBubble;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import ui.panel.Section;

import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

public abstract class MapInfoPanel extends ListPanel
{
    /**
     * Receives the user actions raised by this panel and its subclasses; while it is null, clicks
     * do nothing.
     */
    protected MapInfoListener listener;

    /**
     * Forwards arrow and toggle clicks from the stats panel to the map listener. The listener is
     * read once into a local, so the null check and the call use the same reference even if
     * setListener runs in between.
     */
    private final StatsPanel.StatsListener statsListener = new StatsPanel.StatsListener()
    {
        @Override
        public void onArrow( final boolean decrement )
        {
            final MapInfoListener mapInfoListener = listener;
            if( mapInfoListener != null )
            {
                mapInfoListener.onArrow( decrement );
            }
        }

        @Override
        public void onToggle( final boolean on)
        {
            final MapInfoListener mapInfoListener = listener;
            if( mapInfoListener != null )
            {
                mapInfoListener.onToggle( on );
            }
        }
    };

    private final HeaderSection        nameLabel;
    private final FadingImage          preview;
    private final Section              ownerRow;
    private final MultiLinedLabel      descriptionLabel;
    private final FlowRow              descriptionRow;
    private final FlowRow              contentRow;

    private final FittingLabel         versionLabel;
    private final FittingLabel         gameVersionLabel;
    private final FittingLabel         editedLabel;
    private final FittingLabel         createdLabel;
    private final Section              editToggle;

    private final Section              ownerToggle;
    private final CommentList          commentList;
    private final FlowRow              commentRow;

    private final LabelButton          deleteButton;
    private final LabelButton          updateButton;
    private final LabelButton          downloadButton;
    private final SelectableButton reportButton;

    private final FlowRow              statsToggle;
    private final FlowRow              buttonRow;
    private final CommentBox           noteView;
    private final FlowRow              noteRow;
    private final Section              versionToggle;
    private final StatsPanel       stats;
    private final AuthorRow            authorRow;

    /**
     * The note text after the blank check and the 500 character cap; null when there is no note.
     */
    private String description;
    /**
     * The map currently shown; the author click, the report button and onUpdate consult it to
     * decide on remote-only behavior.
     */
    private Vehicle current;

    private final ConcentricRings contentPane;

    public MapInfoPanel()
    {
        super( true );

        // The width is set first because the stats panel, note box, comment list and subclasses
        // size themselves from getWidth() during construction.
        setWidth( 420f );

        preview = new FadingImage();

        stats = new StatsPanel( getWidth() );
        stats.setListener( statsListener );

        descriptionLabel = new MultiLinedLabel( "NA", GameAssets.getInstance().labelSmall );
        GameMath.alignMultiLabel( descriptionLabel );
        descriptionLabel.setWrap( true );

        noteView = new CommentBox( getWidth() - 40 );
        noteView.setListener( new CommentBox.WriteCommentListener()
        {
            @Override
            public void onWriteComment()
            {
                final MapInfoListener mapInfoListener = listener;
                if( mapInfoListener != null )
                {
                    mapInfoListener.onWriteComment();
                }
            }
        } );

        authorRow = new AuthorRow( Strings.get( "mm_author" ) + ": ", "NA" );
        authorRow.setHeight( 24 );
        authorRow.setWidth( 380 );

        // A click on the author name passes the author id to the listener, but only when the shown
        // map is a RemoteMapEntry, the only type here that carries an author id.
        authorRow.valueLabel.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null && current instanceof RemoteMapEntry )
                {
                    listener.onUserClicked( ((RemoteMapEntry) current).getAuthorId() );
                }
            }
        } );

        versionLabel = new FittingLabel( "NA",  GameAssets.getInstance().labelSmall) ;
        versionLabel.setHeight( 24 );
        GameMath.alignLayoutLabel(versionLabel);

        gameVersionLabel = new FittingLabel( "NA", GameAssets.getInstance().labelSmall );
        gameVersionLabel.setHeight( 24 );
        GameMath.alignLayoutLabel(gameVersionLabel);

        editedLabel = new FittingLabel( "NA", GameAssets.getInstance().labelSmall );
        editedLabel.setHeight( 24 );
        GameMath.alignLayoutLabel(editedLabel);

        createdLabel = new FittingLabel( "NA", GameAssets.getInstance().labelSmall );
        createdLabel.setHeight( 24 );
        GameMath.alignLayoutLabel( createdLabel );

        commentList = new CommentList( getWidth() - 40 );
        deleteButton = createIconButton( GameAssets.getInstance().deleteIcon, Strings.get( "mm_delete" ), true, false );
        deleteButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null )
                {
                    listener.onDelete();
                }
            }
        } );

        updateButton = createIconButton( GameAssets.getInstance().updateIcon, Strings.get( "mm_update" ), true, false );
        updateButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null )
                {
                    listener.onUpdate();
                }
            }
        } );

        downloadButton = createIconButton( GameAssets.getInstance().downloadIcon, Strings.get( "mm_download" ), true, false );
        downloadButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null )
                {
                    listener.onDownload();
                }
            }
        } );

        reportButton = new TextBubble( Strings.get( "mm_report" )  );
        reportButton.addListener( new ClickListener()
        {
            @Override
            public void clicked( final InputEvent event, final float x, final float y )
            {
                if( listener != null )
                {
                    listener.onReport( current );
                }
            }
        } );

        contentPane = new ConcentricRings();

        Group previewPane = new Group();

        // The preview group is 380 px wide and 110 px high. The four info labels start at x = 110
        // and are stacked 24 px apart, matching their 24 px height, so each gets 380 - 110 = 270
        // px as its fitting width.
        final float   previewWidth  = 380;
        final ConcentricRings rings = contentPane;
        final MultiLinedLabel descriptionLabel1 = descriptionLabel;

        previewPane.setSize( previewWidth, 110 );
        previewPane.addActor( preview );

        versionLabel.setPosition( 110, 4 );
        versionLabel.setWidth( previewPane.getWidth() - versionLabel.getX() );
        versionLabel.setTargetWidth( versionLabel.getWidth() );
        previewPane.addActor( versionLabel );

        gameVersionLabel.setPosition( 110, 28  );
        gameVersionLabel.setWidth( previewPane.getWidth() - gameVersionLabel.getX() );
        gameVersionLabel.setTargetWidth( gameVersionLabel.getWidth() );
        previewPane.addActor(gameVersionLabel);

        createdLabel.setPosition( 110, 52  );
        createdLabel.setWidth( previewPane.getWidth() - createdLabel.getX() );
        createdLabel.setTargetWidth( createdLabel.getWidth() );
        previewPane.addActor(createdLabel);

        editedLabel.setPosition( 110, 76  );
        editedLabel.setWidth( previewPane.getWidth() - editedLabel.getX() );
        editedLabel.setTargetWidth( editedLabel.getWidth() );
        previewPane.addActor(editedLabel);

        // The report bubble is flush with the group's right edge and hangs 10 px below its bottom
        // edge.
        reportButton.setPosition( previewPane.getWidth() - reportButton.getWidth(), -10 );
        previewPane.addActor(reportButton);

        // Rows are added in display order. The separators after the stats row, the edit buttons
        // and the description are kept in fields so setMapInfo can hide them together with their
        // rows.
        nameLabel = addHeader( "NA" );
        statsToggle = addActorRow( stats );
        versionToggle = createSeparator();

        buttonRow = addRow(updateButton, deleteButton, downloadButton );
        editToggle = createSeparator();

        // Subclass hook called from this constructor, before the subclass's own field initializers
        // have run.
        addModeButtons();
        createSeparator();

        addSpacerOf( 10 );

        authorRow.setHeight(30);
        ownerRow = addRow( previewPane, authorRow );

        descriptionRow = addRow( descriptionLabel1 );
        ownerToggle = createSeparator();
        addSpacer();

        noteRow = addActorRow( noteView );
        commentRow = addActorRow( commentList );
        contentRow = addActorRow( rings );

        refresh2();
    }

    /**
     * Builds the game-mode rows. It runs inside the base constructor after the edit buttons, so
     * implementations may use getWidth() but must not rely on their own field initializers.
     */
    protected abstract void addModeButtons();

    /**
     * Each comment change re-inserts the list into its row; setComments and removeComment follow
     * the same pattern.
     */
    public void addComment(final Comment comment )
    {
        commentList.insertComment( comment );
        commentRow.replaceActors( commentList );
    }

    public void setComments( final List<Comment> commentList, final User currentUser )
    {
        this.commentList.addComments( commentList, currentUser );
        commentRow.replaceActors( this.commentList );
    }

    public void updateStats( final boolean on, final int favorites )
    {
        stats.setStatus( on, favorites );
    }

    /**
     * Rebuilds the panel for one map. Auto layout is off while rows are enabled and disabled, then
     * back on with a single layoutSections call, so the sections are laid out once per change. A
     * map that is not a RemoteMapEntry must be a VehicleInstance, because the version label casts
     * it to one.
     */
    public void setMapInfo( final Vehicle mapInfo, final User currentUser )
    {
        setAutoLayout( false );

        this.preview.reset();
        this.current = mapInfo;

        final boolean editable;

        // Owner rights need a remote map and a logged-in user whose object id equals the map's
        // author id. A null user or a local map never gets the update and delete buttons.
        if( mapInfo instanceof RemoteMapEntry && currentUser != null )
        {
            editable = ((RemoteMapEntry) mapInfo).getAuthorId() == currentUser.getObjectId();
        }
        else
        {
            editable = false;
        }

        buttonRow.setEnabled( editable );
        editToggle.setEnabled( editable);

        // A null or whitespace-only name, such as "  ", shows the localized no-name text.
        this.nameLabel.setTitle( mapInfo.getName() != null && mapInfo.getName().trim().length() != 0  ?  mapInfo.getName() : Strings.get( "mm_noname" ) );

        final boolean remoteSet = mapInfo instanceof RemoteMapEntry;
        ownerRow.setEnabled( remoteSet );

        authorRow.valueLabel.setVisible( remoteSet );
        if( remoteSet )
        {
            authorRow.valueLabel.wrapText( ((RemoteMapEntry) mapInfo).getAuthorName(), authorRow.getWidth() - authorRow.valueLabel.getX() );
        }

        // Remote maps show their published version and local ones their sort index.
        this.versionLabel.setText( String.format( Strings.locale(),
                Strings.get( "mm_map_version" ),
                remoteSet ? ((RemoteMapEntry) mapInfo).getMapVersion() : ((VehicleInstance)mapInfo).getSortIndex() ) );

        // Game version, dates and vote stats are refreshed only for remote maps. For other maps
        // they keep their old values, but the rows holding them are disabled below.
        if( remoteSet )
        {
            final RemoteMapEntry mapEntry = (RemoteMapEntry) mapInfo;
            this.gameVersionLabel.setText( String.format( Strings.locale(),
                    Strings.get( "mm_game_version" ),
                    Strings.formatVersion( mapEntry.getGameVersion() ) ) );

            this.editedLabel.setText( Strings.get( "mm_edited" ) + ": " + Strings.formatDate( mapEntry.getUpdated() ) );
            this.createdLabel.setText( Strings.get( "mm_created" ) + ": " + Strings.formatDate( mapEntry.getArrivalTime() ) );

            this.stats.setFromInfo( mapEntry );
        }

        final boolean hasDescription = mapInfo.getDescription() != null &&  mapInfo.getDescription().trim().length() > 0 ;
        this.descriptionLabel.setText( hasDescription ? mapInfo.getDescription() : Strings.get( "nodesc" ) );
        // Layout runs after the 380 px width is set, so getPrefHeight reflects the wrapped lines;
        // the height then gets 10 px of padding.
        this.descriptionLabel.setWidth( 380 );
        this.descriptionLabel.layout();
        this.descriptionLabel.setY( 5 );
        this.descriptionLabel.setHeight( this.descriptionLabel.getPrefHeight() + 10 );

        this.descriptionRow.replaceActors( this.descriptionLabel );
        // Remote maps always show the description row, with the no-description text when it is
        // empty; local maps show it only when they have a description.
        this.descriptionRow.setEnabled( remoteSet || hasDescription  );

        // Comments and the note from the previous map are cleared; callers supply new ones through
        // setComments and setDescription.
        commentList.clearComments();
        commentRow.replaceActors( commentList );
        setDescription( null );

        statsToggle.setEnabled(remoteSet);

        versionToggle.setEnabled(remoteSet);
        ownerToggle.setEnabled( remoteSet );

        commentRow.setEnabled( remoteSet );
        contentRow.setEnabled( remoteSet );

        noteRow.setEnabled( remoteSet );
        // The report bubble is shown only when the user does not own the map.
        reportButton.setVisible( !editable );

        // Content is re-enabled for every remote map, so an earlier setContentEnabled(false) does
        // not carry over to the next setMapInfo call.
        if( remoteSet )
        {
            setContentEnabled( true );
        }

        setAutoLayout( true );
        layoutSections();
    }

    public void setContentEnabled( final boolean enabled )
    {
        contentRow.setEnabled( enabled );
    }

    /**
     * Wraps the texture in a region flipped vertically before display; setPreviewRegion shows a
     * region as given.
     */
    public void setPreviewTexture(final Texture preview )
    {
        final TextureRegion region = new TextureRegion( preview );
        region.flip( false, true );

        setPreviewRegion( region );
    }

    public void setPreviewRegion(final TextureRegion region )
    {
        this.preview.showRegion( region );
    }

    /**
     * Reuses the stats panel's vote labels and arrow buttons to show the version count and owned
     * versions; StatsPanel.setRange maps the flag to checked arrows.
     */
    public void updateVersionStats( final boolean canDecrement, int versions, final int ownedVersions )
    {
        this.stats.setRange( canDecrement, versions, ownedVersions );
    }


    /**
     * Blank or null input clears the note. For example, a 620 character text is stored and shown
     * as its first 500 characters.
     */
    public void setDescription( final String descr )
    {
        description = descr == null || descr.trim().length() == 0 ? null : descr;
        // note text is capped at 500 characters
        if( description != null && description.length() > 500 )
        {
            description = description.substring(0, 500);
        }

        noteView.setComment( description );
        noteRow.replaceActors( noteView );
    }

    public float getContentHeight2()
    {
        return contentPane.getHeight();
    }

    /**
     * Remote maps get a fixed height of the delta argument minus 20, and other maps pass -1; this
     * is set before the base update and the centering step.
     */
    @Override
    public void onUpdate( final float epoch, final float delta, final float pauseWeight )
    {
        setFixedHeight( current instanceof RemoteMapEntry ? delta - 20 : -1   );

        super.onUpdate( epoch, delta, pauseWeight );
        centerInParent( epoch, delta, pauseWeight );
    }

    public String getDescription()
    {
        return description;
    }

    public void removeComment(Comment comment)
    {
        commentList.removeComment(comment);
        commentRow.replaceActors(commentList);
    }

    /**
     * Enables or disables only the favorite toggle button, not the vote arrows.
     */
    public void setStatsVisible( final boolean on )
    {
        stats.setToggleEnabled(on);
    }

    /**
     * The comment list gets the same listener, which works because MapInfoListener extends its
     * comment action listener interface.
     */
    public void setListener(
            final MapInfoListener listener)
    {
        this.listener = listener;
        commentList.setListener(listener);
    }

    /**
     * Enables only the two arrow buttons; disabled arrows ignore clicks.
     */
    public void setVotesEditable( final boolean editable )
    {
        stats.setEditable( editable );
    }

    /**
     * Does nothing here; subclasses that show scores override it.
     */
    public void setScoreInfo(final MapScoreInfo scoreInfo )
    {

    }

    /**
     * A title and a clickable author name laid out by hand: the name bubble starts 4 px before the
     * end of the title and sits 7 px lower.
     */
    private class AuthorRow extends Table
    {
        private final FittingLabel nameLabel;
        private final TextBubble valueLabel;

        public AuthorRow( final String title, final String defaultText )
        {
            setLayoutEnabled( false );

            nameLabel = new FittingLabel( title, GameAssets.getInstance().labelSmall );
            nameLabel.setY(5);
            GameMath.alignLayoutLabel( nameLabel );
            addActor( nameLabel );

            setHeight( nameLabel.getHeight() );

            valueLabel = new TextBubble( "NA", GameAssets.getInstance().labelSmall );

            valueLabel.setX( nameLabel.getWidth() - 4f  );
            valueLabel.setY( -7f );
            addActor(valueLabel );
        }
    }

    /**
     * Every action the panel can raise; through the inherited interface it also receives comment
     * actions.
     */
    public interface MapInfoListener extends CommentWidget.CommentActionListener
    {
        void onPlay( final GameMode gameMode );

        void onDelete();

        void onUpdate();

        void onDownload();

        void onReport( final Vehicle mapInfo);

        void onArrow( final boolean decrement );

        void onToggle( final boolean active );

        void onWriteComment();
    }
}
