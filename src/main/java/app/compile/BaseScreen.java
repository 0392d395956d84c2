/*
 * Builds a tree of screens in which each screen shows at most one active child and keeps earlier
 * children on a history stack for going back. transitionTo switches children in a fixed order: the
 * old child leaves (its own children first), the new child enters, input is routed to it, and then
 * leave activates the new child's own active child. findOrCreate gives every child navigatorImpl
 * and the shared input router, so a child's open, back and event calls run in its parent. Screens
 * come from StateFactory for classes passed to register, or from instances passed to
 * registerInstance.
 */
package app.compile;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import app.traffic.TrafficModel;
import norverix.InputRouter;

public abstract class BaseScreen implements InputRouter.Receiver {
	protected final TrafficModel owner;
	protected static final Vector2 tempVector = new Vector2();
	
	private BaseScreen activeChild;
	private Stack history;
	/**
	 * Set by the parent when it enters or leaves this screen.
	 */
	private boolean active = false;
    /**
     * Set by resetStack and cleared by the next leaveWith. While it is set, leaveWith keeps a
     * non-stackable child instead of replacing it from history.
     */
    private boolean transitioning;
	private List lazyScreens;
	private Map screensByType;
	
	private ScreenNavigator navigator;
	private InputRouter inputProcessor;
	
	/**
	 * Handed to every child by findOrCreate. A child's dispatch, back, open and find calls
	 * therefore act on this screen's children and event handling.
	 */
	private final ScreenNavigator navigatorImpl = new ScreenNavigator() {
		public void dispatch(String event, Object arg) {
			BaseScreen.this.onEvent(event, arg);
		}
		public void back() {
			BaseScreen.this.goBack();
		}
		public BaseScreen open(Class clazz, Object arg, boolean push) {
			return BaseScreen.this.navigateTo(clazz, arg, push);
		}
		public BaseScreen find(Class clazz) {
			return BaseScreen.this.findOrCreate(clazz);
		}
	};

	public BaseScreen(TrafficModel model) {
		this.owner = model;
	}

    /**
     * Creates history on first use. It drops the child and the stack without calling exit or
     * onLeave on them, so it is meant to run before any child has been entered.
     */
    private void resetStack() {
        if (history == null) {
            history = new Stack();
        }

        activeChild = null;
        history.clear();

        transitioning = true;
    }

    protected void clearHistory() {
        resetStack();
    }

    protected void setChild(Class clazz) {
        resetStack();

        BaseScreen screen = findOrCreate(clazz);

        if (screen != null) {
            activeChild = screen;
        }
    }

    /**
     * Builds the stack without entering any screen; leaveWith enters the last one later. For A, B,
     * C, all stackable, history holds A then B and C is active. A class findOrCreate cannot
     * resolve leaves null as the active child at that step.
     */
    protected void pushChildren(Class... clazz) {
        resetStack();

        for (int i=0;i<clazz.length;i++) {
            BaseScreen screen = findOrCreate(clazz[i]);

            if (activeChild != null && activeChild.isStackable()) {
                history.push(activeChild);
            }

            activeChild = screen != null ? screen : null;
        }
    }
	
	public boolean isActive() {
		return active;
	}
	
	protected boolean isRegistered(Class clazz) {
		// True if the class is registered for lazy creation or an instance of it is stored.
		return (lazyScreens != null && lazyScreens.contains(clazz)) || screensByType != null && screensByType.get(clazz) != null;
	}
	public boolean isStackable() {
		return true;
	}
	
	protected void fireEvent(String event) {
		dispatchEvent(event, null);
	}

	protected void dispatchEvent(String event, Object arg) {
        if (navigator != null) {
		    navigator.dispatch(event, arg);
        }
	}
	
	protected void leave(Object arg) {
		leaveWith(arg, null);
	}
	
	/**
	 * Enters the child prepared by setChild or pushChildren. firstArg is never read. The child is
	 * entered with secondArg, so through leave it gets null. The child then calls leave itself,
	 * which enters the chain of active children down to the deepest one.
	 */
	protected void leaveWith(Object firstArg, Object secondArg) {
		if (activeChild != null) {
            // Outside a reset, a non-stackable child is replaced by the top of history, or by
            // none.
            if (!activeChild.isStackable() && !transitioning) {
                activeChild = null;

                if (history != null && !history.isEmpty()) {
				    activeChild = (BaseScreen) history.pop();
                }
            }

            if (activeChild != null) {
                activeChild.onEnter(secondArg);
                activeChild.active = true;

                if (inputProcessor != null) {
                    inputProcessor.setReceiver(activeChild);
                }

                activeChild.leave(secondArg);
            }
		}

        transitioning = false;
	}
	
	/**
	 * The deepest screen is left first: the child's exit() runs before its onLeave.
	 */
	protected void exit() {
		if (activeChild != null) {
			activeChild.exit();
			activeChild.onLeave();
			activeChild.active = false;
		}
	}
	
	protected void register(Class clazz) {
        if (lazyScreens == null) {
           lazyScreens = new ArrayList();
        }

        lazyScreens.add(clazz);
	}
	
	/**
	 * Keyed by runtime class, so a second instance of the same class replaces the first. screen
	 * must not be null, since its class is read.
	 */
	protected void registerInstance(BaseScreen screen) {
        if (screen != null) {
            System.out.println("Registered " + screen.getClass().getSimpleName());
        }

        if (screensByType == null) {
            screensByType = new HashMap();
        }

		screensByType.put(screen.getClass(), screen);
	}

	protected void setInputProcessor(InputRouter processor) {
		this.inputProcessor = processor;
	}

	public void setNavigator(ScreenNavigator navigator) {
		this.navigator = navigator;
	}

	public void update(float deltaTime) {
		if (activeChild != null) {
			activeChild.update(deltaTime);
		}
	}

	public boolean canTap(float x, float y) {
		return false;
	}
	
	public void onIndexChanged(int index) {
	}
	
	public void onTouchUp(InputEvent e, float x, float y, int p, int b) {
	}
	public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
		return false;
	}
	public boolean onTouchDown(InputEvent e, float x, float y, int p, int b) {
		return false;
	}
	public void onTouchDragged(InputEvent e, float x, float y, int p) {
	}
	public boolean isBlocked() {
		return false;
	}

	/**
	 * Recurses to the deepest screen, which has no child and calls cancel. On the way back up,
	 * each level's cancel closes its own child and then passes cancel upward. Root, A, B: B
	 * cancels, A closes B, the root closes A, and the caller's callback gets cancel.
	 */
	public boolean closeChild(final TransitionCallback callback) {
		if (activeChild != null) {
			return getActiveChild().closeChild(new TransitionCallback() {
				public void confirm() { callback.confirm(); }
				public void cancel() { transitionTo(null, null, false); callback.cancel(); }
			});
		} else {
			callback.cancel();
		}
		
		return true;
	}

	public BaseScreen open(Class clazz) {
		return openWith(clazz, null);
	}
	public BaseScreen openWith(Class clazz, Object arg) {
		return openFlag(clazz, arg, true);
	}
	/**
	 * Goes through the navigator, so the parent opens the class among its own children, a sibling
	 * of this screen. With no navigator, nothing opens.
	 */
	protected BaseScreen openFlag(Class clazz, Object arg, boolean push) {
		if (navigator != null) {
			return navigator.open(clazz, arg, push);
		}
		
		return null;
	}
	protected BaseScreen openNew(Class clazz) {
		return openWithData(clazz, null);
	}
	
	/**
	 * Unlike openFlag, this opens the class among this screen's own children.
	 */
	protected BaseScreen openWithData(Class clazz, Object arg) {
		return navigateTo(clazz, arg, true);
	}
	
	protected BaseScreen navigateTo(Class clazz, Object arg, boolean push) {
		if (clazz == null) {
			return transitionTo(null, arg, push);
		}
		
		// A null class closes the current child. A class that cannot be resolved is printed and
		// null is returned, with nothing changed.
		BaseScreen screen = findOrCreate(clazz);
		
		if (screen != null) {
			return transitionTo(screen, arg, push);
		} else {
			System.out.println("BAD - Missing " + clazz.getSimpleName() + " in " + getClass().getSimpleName());
		}
		
		return null;
	}

	public void pan(float x, float y, float deltaX, float deltaY) {
	}
	
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}
	
	public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		return false;
	}
	
	protected BaseScreen transitionTo(BaseScreen screen, Object arg, boolean push) {
		// Re-selecting the current child does nothing unless it reports itself blocked, in which
		// case it leaves and is entered again.
		if (screen == activeChild) {
			if (activeChild != null && !activeChild.isBlocked()) {
				return screen;
			}
		}
		
		if (history == null) {
			history = new Stack();
		}
		
		if (activeChild != null) {
			// Only stackable screens are remembered, so a non-stackable one is skipped by goBack.
			if (push && activeChild.isStackable()) {
				history.push(activeChild);
			}

			activeChild.exit();
			activeChild.onLeave();
			activeChild.active = false;
		}
		
		if (screen != null) {
			screen.onEnter(arg);
			screen.active = true;
		}
		
		// With no new screen, input returns to this screen.
		if (inputProcessor != null) {
			if (screen != null) {
				inputProcessor.setReceiver(screen);
			} else {
				inputProcessor.setReceiver(this);
			}
		}
		
		// Runs after input routing so the new screen's own active child can take the input over.
		// activeChild is assigned only afterwards, so during the new screen's onEnter and leave,
		// getActiveChild() here still returns the previous screen.
		if (screen != null) {
			screen.leave(arg);
		}
		
		activeChild = screen;
		
		return screen;
	}
	
	/**
	 * Returns true only when a screen is active afterwards. With an empty history it closes the
	 * current child and returns false.
	 */
	protected boolean goBack() {
		if (history != null && !history.isEmpty()) {
			return transitionTo((BaseScreen) history.pop(), null, false) != null;
		}
		
		return transitionTo(null, null, false) != null;
	}
	
	protected void requestBack() {
		if (navigator != null) {
			navigator.back();
		}
	}

	public abstract void onEnter(Object o);

	public abstract void onLeave();
	
	/**
	 * Only forwards down the chain of active children; this base version does no work of its own.
	 */
	public void updateChild(float deltaTime) {
		if (activeChild != null) {
			activeChild.updateChild(deltaTime);
		}
	}
	
	protected BaseScreen getActiveChild() {
		return activeChild;
	}
	
	protected Stack getHistory() {
		return history;
	}
	
	protected BaseScreen findScreen(Class clazz) {
		return navigator != null ? navigator.find(clazz) : null;
	}
	
	public BaseScreen findOrCreate(Class clazz) {
		BaseScreen screen = null;
		
		// Lazy registration is checked first, so a class registered both ways comes from
		// StateFactory. The router and navigator are set again on every lookup.
		if (lazyScreens != null && lazyScreens.contains(clazz)) {
			screen = StateFactory.getInstance().obtain(clazz);
		} else if (screensByType != null) {
			screen = (BaseScreen) screensByType.get(clazz);
		}
		
		if (screen != null) {
			screen.setInputProcessor(inputProcessor);
			screen.setNavigator(navigatorImpl);
		}
		
		return screen;
	}
	
	public boolean canLeave() {
		if (activeChild == null) {
			return true;
		} else {
			// Asks the child first, and goBack runs only if the child agrees. The result is true
			// only when going back leaves no screen active, and the navigation happens either way.
			return activeChild.canLeave() && !goBack();
		}
	}
	
	protected void onEvent(String event, Object arg) {
		// Without an override, events bubble from parent to parent until a screen has no
		// navigator.
		dispatchEvent(event, arg);
	}
	
	public interface ScreenNavigator {
		void dispatch(String event, Object arg);
		void back();
		BaseScreen open(Class clazz, Object arg, boolean push);
		BaseScreen find(Class clazz);
	}

	public interface TransitionCallback {
		void confirm();

		void cancel();
	}
}
