/*
 * A list row for one map: thumbnail, name, date and type description, plus, for remote maps,
 * author, favorite count, like and dislike counts and a bar that splits likes against dislikes.
 * setMap decides what is shown and whether the row is selectable. refresh positions every child by
 * hand and then calls updateLabels, which fills the texts and splits the bar. A transparent click
 * area on top routes clicks to the SelectionListener. Rows that are not selectable draw at 0.2
 * alpha and skip their press, click and selection effects.
 */
package app.mapdetails;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ingame.EffectActor;
import app.map.LocalMapEntry;
import app.map.RemoteMapEntry;
import app.map.Vehicle;
import app.map.VehicleInstance;
import app.trafficlight.Palette;
import app.ui.FittingLabel;
import app.ui.SelectableButton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import se.nornevan.software.trafficbuilder.GameSettings;

import norverix.Strings;

public class MapListItem extends SelectableButton {

  private final static Color GOOD_COLOR = Palette.colorFromBytes(22, 193, 0, 255);
  private final static Color BAD_COLOR = Palette.colorFromBytes(193, 0, 9, 255);

  private final Actor background;
  private final FadingImage thumbnail;
  private final FittingLabel nameLabel;
  private final FittingLabel descriptionLabel;
  private final FittingLabel dateLabel;
  private final FittingLabel likesLabel;
  private final FittingLabel dislikesLabel;
  private final FittingLabel countLabel;
  private final Actor clickArea;
  private final FittingLabel authorLabel;
  private final Image dislikeBar;
  private final Image likeBar;
  private final Image icon;

  // ---------------------------------------------------------------------------

  private Vehicle map;

  /**
   * True for local maps and for remote maps whose game version is not newer than this build. It
   * sets draw alpha, gates the effects and picks which listener method a click calls.
   */
  private boolean selectable;
  private SelectionListener listener;

  // ---------------------------------------------------------------------------

  public MapListItem() {
    // Fixed row height; refresh lays children out against it and whatever width the parent gives.
    setHeight(125);

    this.background = new Image(GameAssets.getInstance().knobRegion);
    this.background.setColor(GameAssets.whiteSubtle);
    addActor(this.background);

    this.thumbnail = new FadingImage();
    addActor(this.thumbnail);

    this.nameLabel = new FittingLabel(GameAssets.getInstance().labelLarge);
    GameMath.alignLayoutLabel(this.nameLabel);
    addActor(this.nameLabel);

    this.dateLabel = new FittingLabel(GameAssets.getInstance().labelSmall);
    GameMath.alignLayoutLabel(this.dateLabel);
    addActor(this.dateLabel);

    this.descriptionLabel = new FittingLabel(GameAssets.getInstance().labelSmall);
    GameMath.alignLayoutLabel(this.descriptionLabel);
    addActor(this.descriptionLabel);

    this.clickArea = new Image();
    this.clickArea.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener == null) return;

        // A selectable row opens the map and passes itself along; a row that is not selectable
        // only reports the map through onSelect.
        if (selectable) {
          listener.onOpen(MapListItem.this, map);
        }
        else {
          listener.onSelect(map);
        }
      }
    });

    this.likesLabel = new FittingLabel("0", GameAssets.getInstance().labelSmall);
    this.likesLabel.setColor(GOOD_COLOR);
    this.likesLabel.setWidth(45);
    // The fitting label works against this fixed width of 45, the same as the dislike and count
    // labels.
    this.likesLabel.setTargetWidth(this.likesLabel.getWidth());
    this.likesLabel.setAlignment(Align.right);
    addActor(this.likesLabel);

    this.dislikesLabel = new FittingLabel("0", GameAssets.getInstance().labelSmall);
    this.dislikesLabel.setColor(BAD_COLOR);
    this.dislikesLabel.setWidth(45);
    this.dislikesLabel.setTargetWidth(this.dislikesLabel.getWidth());
    this.dislikesLabel.setAlignment(Align.left);
    addActor(this.dislikesLabel);

    this.authorLabel = new FittingLabel("NA", GameAssets.getInstance().labelSmall);
    GameMath.alignLayoutLabel(this.authorLabel);
    addActor(this.authorLabel);

    this.dislikeBar = new Image(GameAssets.getInstance().knobRegion);
    this.dislikeBar.setColor(BAD_COLOR);
    addActor(this.dislikeBar);

    this.likeBar = new Image(GameAssets.getInstance().knobRegion);
    this.likeBar.setColor(GOOD_COLOR);
    addActor(this.likeBar);

    this.icon = new Image(GameAssets.getInstance().mapIconRegion);
    addActor(this.icon);

    this.countLabel = new FittingLabel("0", GameAssets.getInstance().labelSmall);
    this.countLabel.setWidth(45);
    this.countLabel.setTargetWidth(this.countLabel.getWidth());
    addActor(this.countLabel);

    // Added after every other child so it lies on top and receives hits before the labels under
    // it.
    addActor(this.clickArea);

    markReady();
  }

  public void setMap(Vehicle map) {
    this.map = map;

    if (this.map != null) {
      final boolean remote = map instanceof RemoteMapEntry;

      // A remote map saved with game version 120 is selectable on build 120 or later and dimmed on
      // build 119.
      this.selectable = !remote || ((RemoteMapEntry) map).getGameVersion() <= GameSettings.getBuildNumber();

      // Hidden until setThumbnail or setThumbnailRegion supplies an image, which makes it visible
      // again and fades it in.
      this.thumbnail.setVisible(false);
      // The remote-only widgets are shown or hidden together; refresh checks authorLabel and icon
      // visibility to decide whether to lay them out.
      this.icon.setVisible(remote);
      this.likesLabel.setVisible(remote);
      this.dislikesLabel.setVisible(remote);
      this.authorLabel.setVisible(remote);
      this.dislikeBar.setVisible(remote);
      this.likeBar.setVisible(remote);
      this.countLabel.setVisible(remote);

      updateLabels();
      // refresh ends by calling updateLabels again after it has sized the bars, so the vote split
      // is computed from the laid-out width.
      refresh();
    }
  }

  public void setThumbnail(Texture image) {
    TextureRegion region = new TextureRegion(image);
    region.flip(false, true);

    setThumbnailRegion(region);
  }

  public void setThumbnailRegion(TextureRegion image) {
    this.thumbnail.showRegion(image);
  }

  public Vehicle getMap() {
    return map;
  }

  public void setListener(SelectionListener listener) {
    this.listener = listener;
  }

  public void updateLabels() {
    if (map != null) {
      final boolean remote = map instanceof RemoteMapEntry;

      // Blank names fall back to the no-name text, and local maps marked as auto copies get the
      // _AUTO suffix.
      final String name = map.getName().trim().length() == 0 ? Strings.get("mm_noname") : map.getName();
      final String suffix = map instanceof LocalMapEntry && ((LocalMapEntry)map).isAutoCopy() ? "_AUTO" : "";

      this.nameLabel.setText(name + suffix);

      // VehicleInstance maps read as created and others as edited; remote maps are dated from
      // getUpdated, all others from getArrivalTime.
      String labelKey = map instanceof VehicleInstance ? "mm_created" : "mm_edited";
      if (map instanceof RemoteMapEntry == true) {
        this.dateLabel.setText(Strings.get(labelKey) + " " + (Strings.formatDate(((RemoteMapEntry)map).getUpdated())));
      }
      else {
        this.dateLabel.setText(Strings.get(labelKey) + " " + (Strings.formatDate(map.getArrivalTime())));
      }

      this.descriptionLabel.setText(map.getType().getDescription());

      if (remote) {
        RemoteMapEntry remoteMap = ((RemoteMapEntry)map);

        this.likesLabel.setText(String.valueOf(remoteMap.getDisplayVotesUp()));
        this.dislikesLabel.setText(String.valueOf(remoteMap.getDisplayVotesDown()));
        this.countLabel.setText(String.valueOf(remoteMap.getDisplayFavorites()));

        this.authorLabel.setText(Strings.get("mm_author") + ": " + remoteMap.getAuthorName());

        // Share of up votes: 30 up and 10 down gives 0.75. With no votes it is 0, which avoids
        // dividing by zero.
        float ratio =
                remoteMap.getDisplayVotesUp() + remoteMap.getDisplayVotesDown() > 0
              ? (float)remoteMap.getDisplayVotesUp() / (remoteMap.getDisplayVotesUp() + remoteMap.getDisplayVotesDown())
              : 0;

        // Splits the dislike bar's current width: the like bar takes ratio of it and the dislike
        // bar the rest, starting where the like bar ends. A 200-wide bar at 0.75 gives likes 150
        // and dislikes 50 at x + 150.
        this.likeBar.setWidth(this.dislikeBar.getWidth() * ratio);
        this.dislikeBar.setWidth(this.dislikeBar.getWidth() - this.likeBar.getWidth());
        this.dislikeBar.setX(this.likeBar.getX() + this.likeBar.getWidth());

        // With no votes the dislike bar keeps the full width in faint white, so it reads as empty
        // rather than all red.
        if ((remoteMap.getDisplayVotesUp() + remoteMap.getDisplayVotesDown()) > 0) {
          this.dislikeBar.setColor(BAD_COLOR);
        }
        else {
          this.dislikeBar.setColor(1, 1, 1, 0.3f);
        }
      }
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // The parent alpha is replaced, not multiplied: selectable rows draw at full alpha and others
    // at 0.2.
    super.draw(batch, this.selectable ? 1.0f : 0.2f);
  }

  @Override
  public void refresh() {
    super.refresh();

    // Skips layout while isReady is false; the constructor calls markReady only after every child
    // exists.
    if (isReady() == false) return;

    this.clickArea.setSize(getWidth(), getHeight());
    this.background.setSize(getWidth(), getHeight());

    // The thumbnail sits at the top edge, on the left, or on the right for right-to-left text. In
    // a 125-high row a 100-high thumbnail gets y = 25.
    this.thumbnail.setPosition(Strings.isRightToLeft() ? getWidth() - this.thumbnail.getWidth() : 0, getHeight() - this.thumbnail.getHeight());

    this.nameLabel.setWidth(getWidth());
    this.nameLabel.setTargetWidth(this.nameLabel.getWidth());
    // The name spans the full row width along the bottom, at y = 7.
    this.nameLabel.setPosition(0, 7);

    // Text column beside the thumbnail: a 400-wide row with a 100-wide thumbnail gives 290,
    // starting at x = 105, or at 0 for right-to-left.
    float labelWidth = getWidth() - 10 - this.thumbnail.getWidth();
    float labelX = Strings.isRightToLeft() ? 0 : this.thumbnail.getWidth()+5;
    // The description, author and vote rows stack upward from the top of the name label with fixed
    // gaps.
    float labelY = this.nameLabel.getY() + this.nameLabel.getHeight() + 10 + 3;

    this.descriptionLabel.setWidth(getWidth() - 10 - this.thumbnail.getWidth());
    this.descriptionLabel.setTargetWidth(this.descriptionLabel.getWidth());
    this.descriptionLabel.setPosition(labelX, labelY);

    labelY += this.descriptionLabel.getHeight() + 5 + 6;

    if (this.authorLabel.isVisible()) {
      this.authorLabel.setPosition(labelX, labelY);
      labelY += this.authorLabel.getHeight() + 5;

      this.authorLabel.setWidth(labelWidth);
      this.authorLabel.setTargetWidth(this.authorLabel.getWidth());
    }

    if (this.icon.isVisible()) {
      this.icon.setPosition(labelX, labelY);
      this.countLabel.setPosition(this.icon.getX() + this.icon.getWidth() + 5, this.icon.getY() + 9);
      this.likesLabel.setPosition(this.countLabel.getX() + this.countLabel.getWidth() + 5, this.countLabel.getY());
      // Dislikes sit at the right edge of the text column, moved left by the thumbnail width in
      // right-to-left layout, where the thumbnail takes the right side.
      this.dislikesLabel.setPosition(getWidth() - 5 - this.likesLabel.getWidth() + (Strings.isRightToLeft() ? -this.thumbnail.getWidth() : 0), this.countLabel.getY());

      // The bar fills the gap between the likes and dislikes labels, with 5 of margin on each
      // side, 8 above the icon's bottom.
      float widgetX = this.likesLabel.getX() + this.likesLabel.getWidth() + 5;
      float widgetWidth = this.dislikesLabel.getX() - widgetX - 5;
      float widgetY = this.icon.getY() + 8;

      this.likeBar.setPosition(widgetX, widgetY);
      this.likeBar.setSize(widgetWidth, 9);

      // Both bars start at the same point and full width; updateLabels then splits them by votes.
      this.dislikeBar.setPosition(widgetX, this.likeBar.getY());
      this.dislikeBar.setSize(widgetWidth, this.likeBar.getHeight());
    }

    this.dateLabel.setWidth(labelWidth);
    this.dateLabel.setTargetWidth(this.dateLabel.getWidth());
    // The date goes 5 below the row's top edge.
    this.dateLabel.setPosition(labelX, getHeight() - this.dateLabel.getHeight() - 5);

    updateLabels();
  }

  // ---------------------------------------------------------------------------

  @Override
  protected void onSelect() {
    if (this.selectable) {
      // Selection lightens the background and onDeselect restores it; rows that are not selectable
      // keep the subtle color.
      this.background.setColor(GameAssets.whiteSoft);
    }
  }

  @Override
  protected void onClick() {
    super.onClick();

    if (this.selectable) {
      // The flash covers the row's area, given by its absolute position and size.
      EffectActor.startFlash(GameMath.absoluteX(this), GameMath.absoluteY(this), getWidth(), getHeight());
    }
  }

  @Override
  protected void onPress() {
    super.onPress();

    if (this.selectable) {
      EffectActor.startHighlight(GameMath.absoluteX(this), GameMath.absoluteY(this), getWidth(), getHeight());
    }
  }

  @Override
  protected void onRelease() {
    super.onRelease();

    if (this.selectable) {
      // Stops the highlight started in onPress. Both are gated by selectable, so a dimmed row
      // neither starts nor stops one.
      EffectActor.stopHighlight();
    }
  }

  @Override
  protected void onDeselect() {
    if (this.selectable) {
      this.background.setColor(GameAssets.whiteSubtle);
    }
  }

  // ---------------------------------------------------------------------------

  public interface SelectionListener {
    void onSelect(Vehicle map);
    void onOpen(MapListItem item, Vehicle map);
  }

}
