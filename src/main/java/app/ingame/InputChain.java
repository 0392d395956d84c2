/*
 * Forwards each InputProcessor event to the first processor in a list and returns its answer, or
 * false when the list is empty. Only the head of the list is consulted, so later entries never see
 * events, and touchCancelled answers false without consulting any.
 */
package app.ingame;

import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;
import java.util.List;

public class InputChain implements InputProcessor {

    // Nothing is ever added here, so every event falls through and returns false.
    private List<InputProcessor> handlers = new ArrayList<>();

    @Override
    public boolean keyDown(int keycode) {
        // The size check guards get(0), which would throw IndexOutOfBoundsException on an empty
        // list; every delegating method repeats this pattern.
        if (handlers.size() > 0) {
            return handlers.get(0).keyDown(keycode);
        } else {
            return false;
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        if (handlers.size() > 0) {
            return handlers.get(0).keyUp(keycode);
        } else {
            return false;
        }
    }

    @Override
    public boolean keyTyped(char character) {
        if (handlers.size() > 0) {
            return handlers.get(0).keyTyped(character);
        } else {
            return false;
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (handlers.size() > 0) {
            return handlers.get(0).touchDown(screenX, screenY, pointer, button);
        } else {
            return false;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (handlers.size() > 0) {
            return handlers.get(0).touchUp(screenX, screenY, pointer, button);
        } else {
            return false;
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (handlers.size() > 0) {
            return handlers.get(0).touchDragged(screenX, screenY, pointer);
        } else {
            return false;
        }
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        if (handlers.size() > 0) {
            return handlers.get(0).mouseMoved(screenX, screenY);
        } else {
            return false;
        }
    }

    /**
     * Unlike the other methods, this never delegates, so no handler sees a cancelled touch.
     */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (handlers.size() > 0) {
            return handlers.get(0).scrolled(amountX, amountY);
        } else {
            return false;
        }
    }
}
