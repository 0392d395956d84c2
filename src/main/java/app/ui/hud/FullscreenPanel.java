/*
 * With auto layout off, the panel stretches to the full screen size and moves to the origin on
 * each update, after the base update runs.
 */
package app.ui.hud;

import ui.panel.ListPanel;

public class FullscreenPanel extends ListPanel
{

	public FullscreenPanel()
	{
		setAutoLayout(false);
	}

	@Override
	public void onUpdate(float pScreenWidth, float pScreenHeight, float pDelta)
	{
		super.onUpdate(pScreenWidth, pScreenHeight, pDelta);

		setSize(pScreenWidth, pScreenHeight);
		setPosition(0, 0);
	}
}
