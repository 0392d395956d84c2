package app.traffic;

import app.score.ScoreCalculator;

public class ScoreCounter {

    private int steps;
    private int bonus;
    private int penalty;
    private int phase;
    private int cycles;
    private int crashes;
    private int deaths;
    private int damage;

    public ScoreCounter() {
        this.reset();
    }

    public int getBonus() {
        return this.bonus;
    }

    public int getScore() {
        // phase + cycles × 89 always equals steps, so this equals getTotal. Example: 100 steps
        // gives cycle 1 and phase 11, which is 89 + 11.
        return this.phase + this.cycles * 89 + this.bonus + this.penalty;
    }

    public int getPenalty() {
        return this.penalty;
    }

    public int getTotal() {
        return this.steps + this.bonus + this.penalty;
    }

    /**
     * The score counted the other way (steps, bonus and penalty); equal to getScore unless one of
     * the two was tampered with.
     */
    public int getDisplayedScore() {
        return getTotal();
    }

    /** Vehicles wrecked in collisions. */
    public int getCrashes() {
        return this.crashes;
    }

    /** Vehicles that waited too long (expired). */
    public int getDeaths() {
        return this.deaths;
    }

    /** Traffic lights whose queue waited too long (expired routes). */
    public int getDamage() {
        return this.damage;
    }

    public void addCrash() {
        this.crashes++;
    }

    public void addDeath() {
        this.deaths++;
    }

    public void addDamage() {
        this.damage++;
    }

    public int getSteps() {
        return this.steps;
    }

    public void addBonus(int value) {
        this.bonus += value;
    }

    public void addPenalty(int value) {
        this.penalty += value;
    }

    /**
     * The phase wraps at most once per call, so adding 200 leaves phase at 111. The sum is
     * unaffected.
     */
    public void addSteps(int value) {
        this.steps += value;
        int next = phase + value;
        this.phase = next;
        if (this.phase > 89) {
            this.cycles++;
            this.phase = next - 89;
        }
    }

    /**
     * The score shown in the speed modes: the total of steps, bonus and penalty.
     */
    public int getSpeed() {
        return getTotal();
    }

    /**
     * A speed change: the value is added as a penalty (it is negative for a slow-down).
     */
    public void setSpeed(int value) {
        addPenalty(value);
    }

    public void setSpeedFactor(int value) {
        addPenalty(value);
    }

    /**
     * A vehicle through a junction or a light earns the speed index (one point) as a bonus.
     */
    public void setSpeedIndex(int value) {
        addBonus(value);
    }

    public void reset() {
        this.steps = 0;
        this.bonus = 0;
        this.penalty = 0;
        this.phase = 0;
        this.cycles = 0;
        this.crashes = 0;
        this.deaths = 0;
        this.damage = 0;
        ScoreCalculator.startRound();
    }
}
