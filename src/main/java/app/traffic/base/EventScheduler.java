/*
 * Owns three arrays of events built over one TrafficModel, all sharing a single EventList of
 * claims. Each enabled update, a phase-one event ticks while running and restarts on its own timer
 * once finished. In phases two and three, running events tick, and each phase notes its most
 * overdue expired event. At most one of those two candidates then starts. build starts the timers
 * and enables updates; clear calls begin on every event and empties the claims.
 */
package app.traffic.base;

import app.emergency.BreakdownScenario;
import app.emergency.BrokenHydrantEvent;
import app.emergency.BrokenLampEvent;
import app.emergency.BrokenLightRepairTask;
import app.emergency.EmergencyDispatchTask;
import app.emergency.FireResponseTask;
import app.emergency.PedestrianPathTool;
import app.emergency.TaxiDropOffBehavior;
import app.emergency.TramSweeperBehavior;
import app.traffic.TrafficModel;

public class EventScheduler {
	private final EventList eventList;

	private final Event[] phaseOne, phaseTwo, phaseThree;

	private boolean enabled;

	public EventScheduler(TrafficModel context) {
		this.eventList = new EventList();

		// When this settings flag is off, all three phases are empty, so update does nothing past
		// the enabled check.
		if (se.nornevan.software.trafficbuilder.GameSettings.isBloomEnabled) {
			this.phaseOne = new Event[] {
					new EmergencyDispatchTask(90, 200, context),
					new TaxiDropOffBehavior(10, 20, eventList, context),
					new BreakdownScenario(20, 200, eventList, context, false),
					new BrokenHydrantEvent(100, 300, eventList, context),
					new TramSweeperBehavior(80, 200, context),
			};

			this.phaseTwo = new Event[] {
					new BrokenLampEvent(100, 600, eventList, context),
					new BreakdownScenario(140, 400, eventList, context, true),
					new FireResponseTask(300, 800, eventList, context),
			};

			this.phaseThree = new Event[] {
					new BrokenLightRepairTask(100, 600, eventList, context),
					new PedestrianPathTool(100, 600, eventList, context),
			};

		} else {
			this.phaseOne = new Event[] { };
			this.phaseTwo = new Event[] { };
			this.phaseThree = new Event[] { };
		}
	}

	private void startAll(Event[] events) {
		for (int i = 0; i < events.length; i ++) {
			events[i].start();
		}
	}

	private void finishAll(Event[] events) {
		for (int i = 0; i < events.length; i ++) {
			events[i].finish();
		}
	}

	private void beginAll(Event[] events) {
		for (int i = 0; i < events.length; i ++) {
			events[i].begin();
		}
	}

	private void startEvent(Event event) {
		if (event != null) {
			// restart draws a new random wait through reset, so the event's next run is timed
			// afresh.
			event.restart();

			System.out.println(">>> Starting event : " + event.getClass().getSimpleName());
		}
	}

	public void startPhases() {
		startAll(phaseOne);
		startAll(phaseTwo);
		startAll(phaseThree);
	}

	public void finishPhases() {
		finishAll(phaseOne);
		finishAll(phaseTwo);
		finishAll(phaseThree);
	}

	/**
	 * Calls begin, not finish, on every event before the shared claims are dropped.
	 */
	public void clearPhases() {
		beginAll(phaseOne);
		beginAll(phaseTwo);
		beginAll(phaseThree);

		eventList.clear();
	}

	/**
	 * Called when the simulation is built: the phases start and the scheduler runs them.
	 */
	public void build() {
		startPhases();
		enable();
	}

	/**
	 * Called when the simulation is taken down: the phases and the claims are cleared.
	 */
	public void clear() {
		clearPhases();
	}

	public void enable() {
		this.enabled = true;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void update(float delta) {
		if (!enabled) {
			return;
		}

		for (int i = 0; i < phaseOne.length; i ++) {
			Event task = phaseOne[i];

			if (task.isFinished()) {
				if (task.advance(delta)) {
					startEvent(task);
				}

			} else {
				task.tick(delta);
			}
		}

		Event candidate = null;

		// An expired event has elapsed ≥ target, so its remaining() is at least 0 and beats -1.
		// The first expired event therefore always becomes the candidate, and because the
		// comparison is strict, a tie keeps the earlier index.
		float highestTimer = -1f;

		boolean active = false;

		for (int i = 0; i < phaseTwo.length; i ++) {

			Event task = phaseTwo[i];

			if (task.isFinished()) {
				if (task.advance(delta)) {
					float time = task.remaining();

					if (highestTimer < time) {
						candidate = task;
						highestTimer = time;
					}
				}

			} else {
				task.tick(delta);

				active = true;
			}
		}

		Event candidateTwo = null;

		float highestTimerTwo = -1f;

		boolean activeTwo = false;

		for (int i = 0; i < phaseThree.length; i ++) {
			Event task = phaseThree[i];

			if (task.isFinished()) {
				if (task.advance(delta)) {
					float time = task.remaining();

					if (highestTimerTwo < time) {
						candidateTwo = task;
						highestTimerTwo = time;
					}
				}

			} else {
				task.tick(delta);

				activeTwo = true;
			}
		}

		// Suppose the phase-two candidate is 3.0 overdue and the phase-three candidate is 1.5:
		// phase two wins and starts unless a phase-three event is running. If the values are
		// equal, including both at -1, phase three is chosen, and it starts only when no event in
		// either phase is running. A candidate that is not started keeps aging and competes again
		// on the next frame.
		if (highestTimer > highestTimerTwo) {
			if (!activeTwo) {
				if (candidate != null) {
					startEvent(candidate);
				}
			}

		} else {
			if (!activeTwo && !active) {
				if (candidateTwo != null) {
					startEvent(candidateTwo);
				}
			}
		}
	}
}
