package app.ingame;

import androidx.appcompat.app.e0_2;

import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * A second input target for ForwardingStage. A false return leaves the stage's own result as the
 * answer.
 */
public class InputChain implements InputProcessor {

    // Nothing is ever added here, so every event falls through and returns false.
    private List<InputProcessor> handlers = new ArrayList<>();

    @Override
    public boolean keyDown(int keycode) {
        if (handlers.size() > 0) {
            e0_2.a(handlers.get(0));
            throw null;
        } else {
            return false;
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        if (handlers.size() > 0) {
            e0_2.a(handlers.get(0));
            throw null;
        } else {
            return false;
        }
    }

    @Override
    public boolean keyTyped(char character) {
        if (handlers.size() > 0) {
            e0_2.a(handlers.get(0));
            throw null;
        } else {
            return false;
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (handlers.size() > 0) {
            e0_2.a(handlers.get(0));
            throw null;
        } else {
            return false;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (handlers.size() > 0) {
            e0_2.a(handlers.get(0));
            throw null;
        } else {
            return false;
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (handlers.size() > 0) {
            e0_2.a(handlers.get(0));
            throw null;
        } else {
            return false;
        }
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        if (handlers.size() > 0) {
            e0_2.a(handlers.get(0));
            throw null;
        } else {
            return false;
        }
    }

    @Override
    public boolean scrolled(int amount) {
        if (handlers.size() > 0) {
            e0_2.a(handlers.get(0));
            throw null;
        } else {
            return false;
        }
    }
}
