/*
 * Wraps a scene2d Stage so every input event goes first to the stage's own actors and then to an
 * InputChain, and reports the event as handled if either side handled it. Pointer events are
 * converted from screen to stage coordinates before they reach the chain, so chain handlers work
 * in the same units as the actors.
 */
package app.ingame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class ForwardingStage extends Stage {

    /**
     * Reused for every pointer conversion, which happens in place, so no vector is allocated per
     * event.
     */
    private final Vector2 stagePoint;
    private InputChain inputChain;

    public ForwardingStage() {
        stagePoint = new Vector2(0, 0);
        inputChain = new InputChain();
    }

    @Override
    public boolean keyDown(int keyCode) {
        // The stage is called before the chain, and the chain is called even when the stage
        // handled the event, so both always see every key event.
        boolean r = super.keyDown(keyCode);
        return inputChain.keyDown(keyCode) ? true : r;
    }

    @Override
    public boolean keyTyped(char character) {
        boolean r = super.keyTyped(character);
        return inputChain.keyTyped(character) ? true : r;
    }

    @Override
    public boolean keyUp(int keyCode) {
        boolean r = super.keyUp(keyCode);
        return inputChain.keyUp(keyCode) ? true : r;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        boolean r = super.mouseMoved(screenX, screenY);

        // The conversion result is truncated to int because the chain uses the integer
        // InputProcessor signature, so 12.7 becomes 12.
        this.screenToStageCoordinates(stagePoint.set(screenX, screenY));
        return inputChain.mouseMoved((int)stagePoint.x, (int)stagePoint.y) ? true : r;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // Scroll amounts are not positions, so they pass to the chain without coordinate
        // conversion.
        boolean r = super.scrolled(amountX, amountY);
        return inputChain.scrolled(amountX, amountY) ? true : r;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        boolean r = super.touchDown(screenX, screenY, pointer, button);

        this.screenToStageCoordinates(stagePoint.set(screenX, screenY));
        return inputChain.touchDown((int)stagePoint.x, (int)stagePoint.y, pointer, button) ? true : r;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        boolean r = super.touchDragged(screenX, screenY, pointer);

        this.screenToStageCoordinates(stagePoint.set(screenX, screenY));
        return inputChain.touchDragged((int)stagePoint.x, (int)stagePoint.y, pointer) ? true : r;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean r = super.touchUp(screenX, screenY, pointer, button);

        this.screenToStageCoordinates(stagePoint.set(screenX, screenY));
        return inputChain.touchUp((int)stagePoint.x, (int)stagePoint.y, pointer, button) ? true : r;
    }
}
