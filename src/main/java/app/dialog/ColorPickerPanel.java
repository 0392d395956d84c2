/*
 * Lets the user pick one of a fixed array of DrawContext.ColorStyle entries from a row of swatches
 * and edit its color with an embedded hue, saturation and value editor. Clicking a swatch selects
 * that style, checks only its button, loads it into the editor and reports it through onSelected.
 * Dragging on the wheel or either bar, or typing a hex code, writes a new color into the selected
 * style, calls its applyColor and reports it through onChanged. The editor keeps the pure hue in
 * rgb plus saturation and brightness fractions, and derives every tint and the stored color from
 * those three.
 */
package app.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import colors.ColorEntry;
import app.core.ErrorReporter;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.trafficlight.GeometryUtils;
import app.ui.TextBubble;
import app.ui.selection.IconItem;
import norverix.Strings;
import ui.panel.ListPanel;

public class ColorPickerPanel extends ListPanel {
	/**
	 * Swatch i always shows colorEntries[i]; onUpdate reassigns items by this index.
	 */
	private final DrawContext.ColorStyle[] colorEntries;

	private final IconItem[] swatchButtons;
	private final HsvEditor editor;

	/**
	 * Button whose item is the style being edited; act refreshes its item every frame.
	 */
	private IconItem selectedSwatch;
	private ColorListener listener;
	private TrafficModel colorSet;

	public ColorPickerPanel(DrawContext.ColorStyle[] colors, TrafficModel colorSet) {
		this.colorSet = colorSet;
		this.colorEntries = colors;
		this.swatchButtons = new IconItem[colorEntries.length];

		for (int i = 0; i < swatchButtons.length; i++) {
			final DrawContext.ColorStyle entry = colorEntries[i];
			swatchButtons[i] = new IconItem(entry);
			swatchButtons[i].setSize(46, 46);
			swatchButtons[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					selectColor(entry);
					if (listener != null) {
						listener.onSelected(entry);
					}
				}
			});
		}

		editor = new HsvEditor();

		addHeader(Strings.n("bp_color"));
		addActorRow(editor);
		addRow(swatchButtons);

		refresh2();
	}

	/**
	 * Matches by identity, not equals, so only the button holding this exact style instance is
	 * checked; with null no button is checked and the editor is hidden.
	 */
	private void selectColor(DrawContext.ColorStyle entry) {
		editor.setVisible(entry != null);
		for (IconItem button : swatchButtons) {
			button.setChecked(button.getItem() == entry);
			if (button.getItem() == entry) {
				selectedSwatch = button;
			}
		}
		if (entry != null) {
			editor.setColor(entry);
		}
	}

	/**
	 * Preselects the listener's current choice only when that exact instance is among
	 * colorEntries; otherwise the editor is hidden. A null listener leaves the selection as it is.
	 */
	public void setListener(ColorListener listener) {
		this.listener = listener;
		if (listener != null) {
			ColorEntry selected = listener.getSelected();
			for (DrawContext.ColorStyle entry : colorEntries) {
				if (entry == selected) {
					selectColor((DrawContext.ColorStyle) selected);
					return;
				}
			}
			selectColor(null);
		}
	}

	@Override
	public void onUpdate(float layoutWidth, float layoutHeight, float delta) {
		// Centers the panel in the layout area, then restores each swatch's item from the array.
		setPosition((layoutWidth - getWidth()) / 2, (layoutHeight - getHeight()) / 2);

		for (int i = 0; i < swatchButtons.length; i++) {
			swatchButtons[i].setItem(colorEntries[i]);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Keeps the selected swatch's icon bound to the style the editor holds, so it follows
		// every edit.
		if (selectedSwatch != null) {
			selectedSwatch.setItem(editor.color);
		}
	}

	/**
	 * Color picker interface.
	 */
	public interface ColorListener {

		void onSelected(ColorEntry colorOption);
		void onChanged(ColorEntry colorOption);
		ColorEntry getSelected();
	}

	/**
	 * Tinted swatch with a white center.
	 */
	public static class ColorSwatch extends Image {

		public ColorSwatch() {
			super(GameAssets.getInstance().swatchRegion);
		}

		/**
		 * Draws the tinted region, then a white copy inset by 10 on each side, so the tint shows
		 * only as a 10-unit ring.
		 */
		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			batch.setColor(Color.WHITE);
			batch.draw(GameAssets.getInstance().swatchRegion, getX() + 10, getY() + 10, getWidth() - 20, getHeight() - 20);
		}
	}

	/**
	 * Callback that receives a color listener.
	 */
	public interface ColorPickerCallback {

		/**
		 * @param listener The color listener
		 */
		void apply(ColorListener listener);
	}

	/**
	 * A simple hue, saturation and value chooser.
	 */
	private final class HsvEditor extends Table {
		/**
		 * Pure hue at full saturation and brightness; saturation and brightness are applied on top
		 * of it, never stored in it.
		 */
		private final Color rgb = new Color(1, 1, 1, 1);
		private final Image colorPreview;
		private final Actor wheelImage;
		private final ColorSwatch wheelDot;
		private final Group wheelGroup;

		private final Actor satImage;
		private final Actor satBackground;
		private final ColorSwatch satHandle;
		private final Group satGroup;

		private final Actor valueImage;
		private final ColorSwatch valueHandle;
		private final Group valueGroup;

		private DrawContext.ColorStyle color;
		/**
		 * Fraction from 0 to 1, taken from the handle's position along its bar; brightness works
		 * the same way.
		 */
		private float saturation = 1;
		private float brightness = 1;

		private final TextBubble hexBubble;
		private String hex = "000000";
		/**
		 * Scratch vector shared by the hue methods; syncHandles passes its coordinates by value
		 * before setHueFromPoint overwrites it.
		 */
		private final Vector2 wheelPoint = new Vector2();

		/**
		 * Creates a new color editor.
		 */
		public HsvEditor() {
			setLayoutEnabled(false);

			colorPreview = new Image(GameAssets.getInstance().swatchRegion);

			// Create hue selection
			wheelImage = new Image(GameAssets.getInstance().colorWheel);
			wheelDot = new ColorSwatch();

			wheelGroup = new Group();
			wheelGroup.setTouchable(Touchable.enabled);
			// The group is 40 wider and taller than the wheel, and the wheel sits 20 in, leaving
			// margin for the dot at the rim.
			wheelGroup.setSize(wheelImage.getWidth() + 40, wheelImage.getHeight() + 40);
			wheelImage.setPosition(20, 20);
			wheelGroup.addActor(wheelImage);
			wheelGroup.addActor(wheelDot);
			wheelGroup.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					setHueFromPoint(x, y, true);
					return true;
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					setHueFromPoint(x, y, true);
				}
			});
			addActor(wheelGroup);


			// Create saturation selection
			satImage = new Image(GameAssets.getInstance().saturationBar);
			satHandle = new ColorSwatch();
			satHandle.setSize(30, 30);

			satGroup = new Group();
			satGroup.setSize(satImage.getWidth(), satImage.getHeight() + 40);
			satImage.setPosition(0, 20);
			// Centers the bar horizontally over the wheel and 20 below its middle; the brightness
			// bar is placed 20 above the middle.
			satGroup.setPosition(wheelGroup.getX() + (wheelGroup.getWidth() - satGroup.getWidth()) / 2, wheelGroup.getY() + (wheelGroup.getHeight() - satGroup.getHeight()) / 2 - 20);
			satBackground = new Image(GameAssets.getInstance().whitePixel);
			satBackground.setPosition(satImage.getX(), satImage.getY());
			satBackground.setSize(satImage.getWidth(), satImage.getHeight());
			satGroup.addActor(satBackground);
			satGroup.addActor(satImage);
			satGroup.addActor(satHandle);
			satGroup.setTouchable(Touchable.enabled);
			satGroup.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					setSaturation(x, y, true);
					return true;
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					setSaturation(x, y, true);
				}
			});
			addActor(satGroup);

			valueImage = new Image(GameAssets.getInstance().brightnessBar);
			valueHandle = new ColorSwatch();
			valueHandle.setSize(30, 30);

			valueGroup = new Group();
			valueGroup.setSize(valueImage.getWidth(), valueImage.getHeight() + 40);
			valueImage.setPosition(0, 20);
			valueGroup.setPosition(wheelGroup.getX() + (wheelGroup.getWidth() - valueGroup.getWidth()) / 2, wheelGroup.getY() + (wheelGroup.getHeight() - valueGroup.getHeight()) / 2 + 20);
			valueGroup.addActor(valueImage);
			valueGroup.addActor(valueHandle);
			valueGroup.setTouchable(Touchable.enabled);
			valueGroup.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					setValue(x, y, true);
					return true;
				}

				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					setValue(x, y, true);
				}
			});
			addActor(valueGroup);

			setSize(wheelGroup.getWidth(), wheelGroup.getHeight());

			hexBubble = new TextBubble("#" + hex);
			hexBubble.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					ErrorReporter.getInstance().getPlatform().showTextInput(new Input.TextInputListener() {
						@Override
						public void input(String text) {
							if (text == null) {
								return;
							}
							String s = text.trim();
							if (s.startsWith("#")) {
								s = s.substring(1);
							}

							if (s.length() == 0) {
								return;
							}
							try {
								// Shifts the six hex digits up one byte and sets alpha to 0xff,
								// giving the RGBA8888 int Color.set expects; FF8000 becomes
								// 0xFF8000FF.
								int rgba = (Integer.parseInt(s, 16) << 8) | 0x0ff;
								color.getColor().set(rgba);
								// Re-derives hue, saturation and brightness and moves the handles;
								// setColor does not notify, so applyColor and onChanged follow
								// explicitly. Input that is not hex is ignored.
								setColor(color);
								color.applyColor();
								if (listener != null) {
									listener.onChanged(color);
								}
							} catch (NumberFormatException e) {
								// Eat error
							}
						}

						@Override
						public void canceled() {
						}
					}, Strings.n("bp_color"), hex, "", 7);
				}
			});
			hexBubble.setPosition(getWidth() - hexBubble.getWidth() + 20, getHeight() - hexBubble.getHeight() - 5);
			add(hexBubble);
		}

		/**
		 * Blends each channel toward white: saturation 0 gives white, 1 leaves the color
		 * unchanged; a channel of 0 at saturation 0.5 becomes 0.5.
		 */
		private Color applySaturation(Color color) {
			color.r = 1 - ((1 - color.r) * saturation);
			color.g = 1 - ((1 - color.g) * saturation);
			color.b = 1 - ((1 - color.b) * saturation);
			return color;
		}

		private Color applyValue(Color color) {
			return color.mul(brightness, brightness, brightness, 1);
		}

		private void syncHandles(float angle) {

			// Turns a standard hue angle into a wheel point by rotating the rim vector clockwise,
			// since the wheel runs hue clockwise; hue 60 lands at screen angle 300, which
			// setHueFromPoint maps back to yellow.
			wheelPoint
					.set(getWidth() / 2, 0)
					.rotate(-angle)
					.add(getWidth() / 2, getHeight() / 2);

			setHueFromPoint(wheelPoint.x, wheelPoint.y, false);

			// The saturation group is as wide as its image, so this puts the handle back at the
			// stored fraction without notifying.
			setSaturation(saturation * satImage.getWidth(), 0, false);
			setValue(brightness * valueImage.getWidth(), 0, false);
		}

		private String toHex(Color color) {
			// Channels are truncated, not rounded: r 1, g 0.5, b 0 gives 255, 127, 0, so FF7F00;
			// shorter results are left-padded with zeros, so blue 15 alone yields 00000F.
			int rg = (int) (color.r * 255) << 16 | (int) (color.g * 255) << 8;
			String s = Integer.toHexString((int) (color.b * 255) | rg).toUpperCase();

			// Pad to six digits
			return s.length() < 6 ? "000000".substring(0, 6 - s.length()) + s : s;
		}

		/**
		 * Runs after each user drag: recomputes tints, then copies the preview color into the
		 * style, updates the hex label, applies the style and reports it.
		 */
		private void notifyChanged() {
			refresh();
			ColorEntry entry = this.color;

			if (entry != null) {
				// The preview color is rgb after saturation and brightness, so the stored color
				// matches what is shown.
				entry.getColor().set(colorPreview.getColor());
				hex = toHex(entry.getColor());
				hexBubble.setText("#" + hex);
				this.color.applyColor();
				if (listener != null) {
					listener.onChanged(entry);
				}
			}
		}

		/**
		 * Each control is tinted to show the other settings: the saturation bar carries the hue at
		 * the current brightness, the brightness bar the hue at the current saturation, and the
		 * wheel dot the pure hue.
		 */
		private void refresh() {
			colorPreview.getColor().set(rgb);
			applySaturation(colorPreview.getColor());
			applyValue(colorPreview.getColor());
			applyValue(satBackground.getColor().set(Color.WHITE));

			satImage.getColor().set(rgb);
			applyValue(satImage.getColor());

			satHandle.getColor().set(rgb);
			applySaturation(satHandle.getColor());
			applyValue(satHandle.getColor());

			valueImage.getColor().set(rgb);
			applySaturation(valueImage.getColor());

			valueHandle.getColor().set(rgb);
			applySaturation(valueHandle.getColor());
			applyValue(valueHandle.getColor());

			wheelDot.setColor(rgb);

			hex = toHex(color.getColor());
			hexBubble.setText("#" + hex);
		}

		private void setSaturation(float x, float y, boolean update) {
			// Clamps to the group's width, so touches past either end give 0 or 1; y is ignored.
			// With width 200, x 250 gives saturation 1.
			x = Math.min(satGroup.getWidth(), Math.max(0, x));

			satHandle.setPosition(x - satHandle.getWidth() / 2, (satGroup.getHeight() - satHandle.getHeight()) / 2);
			saturation = x / satGroup.getWidth();

			if (update) {
				notifyChanged();
			}
		}

		private void setValue(float x, float y, boolean update) {
			x = Math.min(valueGroup.getWidth(), Math.max(0, x));

			valueHandle.setPosition(x - valueHandle.getWidth() / 2, (valueGroup.getHeight() - valueHandle.getHeight()) / 2);
			brightness = x / valueGroup.getWidth();

			if (update) {
				notifyChanged();
			}
		}

		private void setHueFromPoint(float x, float y, boolean update) {

			// Projects the touch onto a fixed ring 26 inside the wheel's rim, so the dot stays on
			// the ring wherever the wheel is touched.
			Vector2 p = wheelPoint
					.set(x, y)
					.sub(getWidth() / 2, getHeight() / 2)
					.setLength(getWidth() / 2 - 26);

			// Counterclockwise angle in degrees from 0 up to 360; hue is laid out clockwise, so
			// angle a stands for hue 360 minus a.
			float angle = p.angle();

			// Six 60-degree sectors, each ramping one channel linearly: 300 is yellow, 240 green,
			// 180 cyan, 120 blue, 60 magenta and 0 or 360 red.
			if (angle > 300) {
				rgb.r = 1;
				rgb.g = 1 - ((angle - 300) / 60);
				rgb.b = 0;

			} else if (angle > 240) {
				rgb.r = (angle - 240) / 60;
				rgb.g = 1;
				rgb.b = 0;
			} else if (angle > 180) {
				rgb.r = 0;
				rgb.g = 1;
				rgb.b = 1 - ((angle - 180) / 60);
			} else if (angle > 120) {
				rgb.r = 0;
				rgb.g = (angle - 120) / 60;
				rgb.b = 1;
			} else if (angle > 60) {
				rgb.r = 1 - ((angle - 60) / 60);
				rgb.g = 0;
				rgb.b = 1;
			} else {
				rgb.r = 1;
				rgb.g = 0;
				rgb.b = (angle - 0) / 60;
			}

			// Moves the ring point back to editor coordinates and offsets it by half the dot size
			// so the dot is centered on it.
			p.add(getWidth() / 2, getHeight() / 2)
					.sub(wheelDot.getWidth() / 2, wheelDot.getHeight() / 2);

			wheelDot.setPosition(p.x, p.y);

			if (update) {
				notifyChanged();
			}
		}

		/**
		 * Sets the color that this picker should modify.
		 */
		public void setColor(DrawContext.ColorStyle color) {
			this.color = color;
			// Converts the style's color to hue, saturation and brightness and moves the handles
			// to match, without notifying the listener.
			colorPreview.getColor().set(color.getColor());

			Color value = color.getColor();
			float min = Math.min(value.r, Math.min(value.g, value.b));
			float max = Math.max(value.r, Math.max(value.g, value.b));
			float angle = 0;


			// A color whose channels lie within 0.1 of each other is treated as grey: saturation
			// 0, brightness the lowest channel, and hue 0 since it has no visible effect.
			if (GeometryUtils.isWithin(min, max, 0.1f)) {
				// Grey
				brightness = min;
				saturation = 0;
				angle = 0;

			} else {
				float f = 0;
				float i;

				// The channel at the minimum picks the sector base i; f is the difference of the
				// other two in hue order, which places the angle inside that sector.
				if (GeometryUtils.isWithin(value.r, min, 0.1f)) {
					f = value.g - value.b;
				} else if (GeometryUtils.isWithin(value.b, min, 0.1f)) {
					f = value.r - value.g;
				} else f = value.b - value.r;


				if(GeometryUtils.isWithin(value.r, min, 0.1f)) {
					i = 3;
				} else if(GeometryUtils.isWithin(value.b, min, 0.1f)) {
					i = 1;
				} else i = 5;

				saturation = ((max - min) / max);
				brightness = max;
				// Standard hue in degrees; pure red has b minimal, i 1, f 1, angle 0; pure green
				// has r minimal, i 3, f 1, angle 120; pure blue has r minimal, f -1, angle 240.
				angle = (i - (f / (max - min))) * 60;
			}


			// syncHandles sets rgb and the handles first, because refresh tints everything from
			// rgb.
			syncHandles(angle);
			refresh();
		}
	}
}
