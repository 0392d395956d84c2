/*
 * Keeps an in-game clock counted in minutes, derives the sky's ambient light from a per-season
 * ring of sky states, and runs a weather that spawns, updates and draws particles and tints that
 * light. Each frame the host calls update to advance the clock, weather and particles, render to
 * draw the particles and then the weather overlay, and getAmbientColor for the tinted light. The
 * season, the listener and the forced weather are static, and each Weather constant holds its own
 * mutable state and particle pool, so every Time instance shares them. reset, which the
 * constructor runs, sets the season, sky start state and weather that the other methods read.
 */
package se.nornevan.software.trafficbuilder.model.environment;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.controlled.map.settings.Simulation;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundManager;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

public class Time {
    /**
     * When set, reset uses this weather in place of any requested weather other than CLEAR.
     */
    public static Weather forcedWeather = null;
    /**
     * Static, so the last reset on any instance decides the season for all instances and for
     * DYNAMIC's weather choice.
     */
    static Season season;
    /**
     * Notified by DYNAMIC each time it picks the next weather, including CLEAR; may be null.
     */
    static WeatherListener weatherListener;
    /**
     * Live particles of this clock; the same objects also sit in the spawning weather's pool,
     * which reuses them once finished.
     */
    private final List<Particle> particles = new ArrayList<Particle>();
    private final Simulation mapSettings;
    /**
     * Total elapsed in-game minutes; hour and day are derived from it, with 60 per hour and 1440
     * per day.
     */
    private long time;
    private Color ambientColor;
    private SkyState startState;
    private SkyState currentState;
    /**
     * Real seconds gathered toward the next in-game minute.
     */
    private float tickAccumulator;
    private Weather weather;
    /**
     * Seconds owed to particle spawning; each weather interval spent from it yields one particle.
     */
    private float spawnTimer = 0f;
    private boolean frozen = false;

    public Time(long time, Simulation mapSettings) {
        tickAccumulator = 0f;
        ambientColor = new Color(0, 0, 0, 1);
        this.mapSettings = mapSettings;
        this.reset(time, false, Weather.CLEAR, Season.SUMMER);
    }

    /**
     * Sets the season before setTime because setTime walks from that season's start state.
     * Starting the weather resets that constant's own timers, shared by every instance using it.
     */
    public void reset(long time, boolean frozen, Weather weather, Season s) {
        season = s;
        startState = season.getLastState();
        setTime(time);
        this.frozen = frozen;

        // preserve forced weather
        if (weather != Weather.CLEAR && forcedWeather != null) {
            weather = forcedWeather;
        }

        this.weather = weather;
        // For DYNAMIC this also stores mapSettings, which it later reads when picking how long a
        // weather lasts.
        this.weather.start(this, mapSettings);

        // Particles of the previous weather are dropped and taken out of the pools that hold them.
        for (Weather w : Weather.values()) {
            w.mPool.removeAll(particles);
        }
        // The pools no longer hold these particles, so they are never reused, and the new weather
        // starts with an empty list and no owed spawn time.
        particles.clear();
        spawnTimer = 0f;
    }

    /**
     * Plays the ambient loop scaled by the weather's volume at full weight. RAIN and THUNDER are
     * skipped, and their getVolume(1) would be 0 anyway. Any failure from the sound system is
     * swallowed so the frame goes on.
     */
    public void updateWeatherSound(float volume) {
        try {
            if (weather != Weather.RAIN && weather != Weather.THUNDER) {
                SoundManager.getInstance().play(SoundManager.AMBIENT, weather.getVolume(1) * volume);
            }
        } catch (Exception ex) {
            // sound errors are ignored
        }
    }

    public Season getSeason() {
        return season;
    }

    /**
     * Weather and particles keep moving while the clock is frozen; only the minute count stops.
     */
    public void update(float delta) {
        if (!frozen) {
            tickAccumulator += delta;

            // one in-game minute passes every third of a second
            if (tickAccumulator > .33333334f) {
                tickAccumulator -= .33333334f;
                // Only one minute is added per call, so a delta above a third of a second leaves
                // the surplus in the accumulator for later frames.
                addMinutes(1);
            }
        }

        weather.updateWeather(delta, 1, this);

        // A non-positive interval, as with CLEAR and FOG, disables spawning; DYNAMIC computes its
        // interval from its transition.
        if (weather.getTimeMax() > 0f) {
            spawnTimer += delta;

            // spawn particles, at most 31 per update
            for (int i = 0; i <= 30; ++i) {
                // Each pass spends one full interval. For example, a 0.02 s interval and 0.05 s
                // owed gives two particles and leaves 0.01 s for the next update.
                if (!(spawnTimer >= weather.getTimeMax())) {
                    break;
                }

                spawnTimer -= weather.getTimeMax();
                particles.add(weather.spawnParticle());
            }
        }

        // The index only advances when nothing was removed, so the element shifted into slot i is
        // not skipped.
        for (int i = 0; i < particles.size(); ) {
            particles.get(i).update(delta);
            if (particles.get(i).isFinished()) {
                particles.remove(i);
            } else {
                ++i;
            }
        }
    }

    public void render(Batch batch, float delta, RenderContext rc, int screenWidth, int screenHeight, int x, int y) {
        // Full opacity (1) for CLEAR and FOG, 0 for RAIN, THUNDER and SNOW. DYNAMIC uses its blend
        // weight instead.
        float op = weather.getOpacity(1);
        batch.setColor(Color.WHITE);

        // The context is prepared before any particle renders through it, and the weather overlay
        // is drawn last so it covers the particles.
        rc.prepare();

        for (int i = 0; i < particles.size(); ++i) {
            particles.get(i).render(rc);
        }

        weather.render(batch, op, rc, screenWidth, screenHeight, x, y);
    }

    public void addMinutes(long i) {
        time += i;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(long time) {
        this.time = time;

        int lastHour = 0;
        // Rebuilds the current sky state from the start state on every set, so jumping backwards
        // in time works too.
        currentState = startState;

        // Steps forward while the next state begins before the current hour. The lastHour check
        // stops the walk when the next hour is not above the previous one, which is where the ring
        // wraps to its earliest state. With successor hours 6, 7, 8 and 15, hour 12 ends on the 8
        // state, and hour 3 keeps the start state.
        while (currentState.next.hour < getHour() && currentState.next.hour > lastHour) {
            lastHour = currentState.next.hour;
            currentState = currentState.next;
        }
    }

    /**
     * @return the minute
     */
    public int getMinute() {
        return minuteOf(time);
    }

    public float getSeconds() {
        // Minute within the hour plus the part of the current minute already gathered: the
        // accumulator runs to a third of a second, so tripled it spans 0 to 1.
        return time % 60 + 3f * tickAccumulator;
    }

    public int getHour() {
        return hourOf(time);
    }

    public float getFractionalHour() {
        // Hour of day with the minutes as a fraction: time 630 gives 10.5.
        return (time / 60f) % 24f;
    }

    public static int hourOf(long time) {
        return (int) (time / 60 % 24);
    }

    public static int minuteOf(long time) {
        return (int) (time % 60);
    }

    public static int dayOf(long time) {
        // Whole days elapsed: time 3000 is day 2.
        return (int) (time / 1440);
    }

    public Color getAmbientColor() {
        // Advances at most one state per call, when the clock has reached the next state's hour.
        // Larger jumps rely on setTime.
        if (getHour() == currentState.next.hour) {
            currentState = currentState.next;
        }

        Color c = currentState.color;
        Color next = currentState.next.color;
        int delta = currentState.duration;

        // Progress through the current state's span: a state at hour 8 lasting 4 hours gives p =
        // (10.5 - 8) / 4 = 0.625 at 10:30.
        float p = (getFractionalHour() - currentState.hour) / delta;

        ambientColor.r = c.r + (next.r - c.r) * p;
        ambientColor.g = c.g + (next.g - c.g) * p;
        ambientColor.b = c.b + (next.b - c.b) * p;
        // The same Color object is filled and returned on every call, so callers that keep it see
        // it change.
        weather.applyTint(ambientColor, 1);
        return ambientColor;
    }

    public static long toTime(int hour, int minute) {
        // Inverse of hourOf and minuteOf within one day: 13 and 5 give 785.
        return hour * 60 + minute * 1;
    }

    public boolean isDay() {
        float hours = getFractionalHour();
        Season season = getSeason();

        // Both bounds are exclusive, so exactly the dawn hour counts as not yet day.
        return hours > season.getDawn() && hours < season.getDusk();
    }

    public boolean isDawn() {
        float hours = getFractionalHour();
        Season season = getSeason();

        // True strictly within one hour either side of dawn: with dawn at 6, from just after 5:00
        // to just before 7:00.
        return hours > season.getDawn() - 1 && hours < season.getDawn() + 1;
    }

    public boolean isDusk() {
        float hours = getFractionalHour();
        Season season = getSeason();

        return hours > season.getDusk() - 1 && hours < season.getDusk() + 1;
    }

    /**
     * Each season holds its dawn and dusk hours and lazily builds a closed ring of sky states,
     * which Time walks to pick and blend the ambient color.
     */
    public enum Season {
        SUMMER(6, 18) {
            @Override
            SkyState createStates() {
                SkyState n = new SkyState(nightColor, 6, (byte) 4);
                SkyState a = new SkyState(dayColor, 7, (byte) 10);
                SkyState b = new SkyState(dayColor, 8, (byte) 16);
                SkyState c = new SkyState(dayColor, 15, (byte) 16);
                SkyState d = new SkyState(dayColor, 16, (byte) 11);
                SkyState e = new SkyState(new Color(1f, .9f, .73f, 1.0f), 17, (byte) 7);
                SkyState f = new SkyState(nightColor, 18, (byte) 4);

                // Each state links to the next and the last links back to the first, so Time's
                // walks never run off the end.
                n.setNext(a);
                a.setNext(b);
                b.setNext(c);
                c.setNext(d);
                d.setNext(e);
                e.setNext(f);
                f.setNext(n);

                // The final state is returned as the start, so setTime and getAmbientColor begin
                // their walks from it.
                return f;
            }
        },
        WINTER(7, 19) {
            @Override
            SkyState createStates() {
                SkyState n = new SkyState(nightColor, 6, (byte) 4);
                SkyState a = new SkyState(dayColor, 8, (byte) 10);
                SkyState b = new SkyState(dayColor, 9, (byte) 16);
                SkyState c = new SkyState(dayColor, 16, (byte) 16);
                SkyState d = new SkyState(dayColor, 17, (byte) 11);
                SkyState e = new SkyState(new Color(1f, .9f, .73f, 1.0f), 18, (byte) 7);
                SkyState f = new SkyState(nightColor, 20, (byte) 4);

                n.setNext(a);
                a.setNext(b);
                b.setNext(c);
                c.setNext(d);
                d.setNext(e);
                e.setNext(f);
                f.setNext(n);

                return f;
            }
        };

        private static final Color dayColor = new Color(1, 1, 1, 1);
        private static final Color nightColor = new Color(.3f, .5f, .7f, 1);
        private int mDawn;
        private int mDusk;
        private SkyState mLastState;

        Season(int dawn, int dusk) {
            this.mDawn = dawn;
            this.mDusk = dusk;
        }

        abstract SkyState createStates();

        /**
         * Built on first use and cached in the constant, so every Time instance shares and walks
         * the same ring objects.
         */
        public SkyState getLastState() {
            if (mLastState == null) {
                mLastState = createStates();
            }
            return mLastState;
        }

        public int getDawn() {
            return mDawn;
        }

        public int getDusk() {
            return mDusk;
        }
    }

    /**
     * Each weather sets a spawn interval in seconds, with -1 meaning no particles, and overrides
     * only the hooks it needs. Particles come from a per-constant pool that reuses finished ones.
     */
    public enum Weather {
        CLEAR(-1f) {
            // Upper bound of the random part of how long DYNAMIC holds this weather.
            float getMaxDuration() {
                return 80f;
            }

            @Override
            Particle createParticle() {
                return null;
            }
        },
        /**
         * Flashes come in two phases: a quiet wait of 3 to 23 s, then a flash phase of 0.5 to 3 s
         * whose first 0.2 s whitens the light, and the thunder sound plays when that phase ends.
         */
        THUNDER(.02f) {
            float getMaxDuration() {
                // Half the default, so 30 s.
                return super.getMaxDuration() / 2f;
            }

            private boolean mCurrentThunder = true;
            private float mThunderTick = 0f;
            private float mThunderMax = 0f;

            float getVolume(float w) {
                return 1f - w;
            }

            @Override
            Particle createParticle() {
                return new RainDrop();
            }

            @Override
            void updateWeather(float delta, float w, Time time) {
                // When a phase ends, a flash phase calls start to go quiet and plays thunder,
                // while a quiet phase picks the flash length and turns the flash on. Both reset
                // the tick.
                mThunderTick += delta;

                if (mThunderTick > mThunderMax) {
                    if (mCurrentThunder) {
                        start(time, null);
                        SoundManager.getInstance().play(SoundManager.THUNDER, w);
                    } else {
                        mThunderMax = .5f + (float) Math.random() * 2.5f;
                        mCurrentThunder = true;
                    }

                    mThunderTick = 0f;
                }

                // Rain plays on every update at the given weight, beside the thunder.
                SoundManager.getInstance().play(SoundManager.RAIN, w);
            }

            @Override
            float getOpacity(float opacity) {
                return 1f - opacity;
            }

            @Override
            void start(Time time, Simulation mapSettings) {
                mCurrentThunder = false;
                mThunderMax = 3f + (float) Math.random() * 20f;
            }

            @Override
            void applyTint(Color ambientColor, float w) {
                // During the first 0.2 s of a flash each channel moves toward white by w, so w = 1
                // gives full white.
                if (mCurrentThunder && mThunderTick < .2f) {
                    ambientColor.r += (1 - ambientColor.r) * w;
                    ambientColor.g += (1 - ambientColor.g) * w;
                    ambientColor.b += (1 - ambientColor.b) * w;
                } else {
                    // The color is pulled toward a blue-grey of .16, .4 and .6. At w = 1 the
                    // factor is 0.5, so a red of 1 becomes .16 + .84 * .5 = .58.
                    w = 1 - w * .5f;

                    ambientColor.r = .16f + (ambientColor.r - .16f) * w;
                    ambientColor.g = .4f + (ambientColor.g - .4f) * w;
                    ambientColor.b = .6f + (ambientColor.b - .6f) * w;
                }
            }
        },
        RAIN(.02f) {
            float getVolume(float w) {
                return 1f - w;
            }

            @Override
            Particle createParticle() {
                return new RainDrop();
            }

            @Override
            void updateWeather(float delta, float intensity, Time time) {
                SoundManager.getInstance().play(SoundManager.RAIN, intensity);
            }

            @Override
            float getOpacity(float opacity) {
                return 1f - opacity;
            }

            @Override
            void applyTint(Color ambientColor, float w) {
                // Same pull toward blue-grey as THUNDER's non-flash case; at w = 0 the factor is 1
                // and the color is unchanged.
                w = 1 - w * .5f;

                ambientColor.r = .16f + (ambientColor.r - .16f) * w;
                ambientColor.g = .4f + (ambientColor.g - .4f) * w;
                ambientColor.b = .6f + (ambientColor.b - .6f) * w;
            }
        },
        SNOW(.07f) {
            @Override
            Particle createParticle() {
                return new SnowFlake();
            }

            @Override
            void applyTint(Color ambientColor, float w) {
                w = 1f - w * .5f;

                ambientColor.r = .16f + (ambientColor.r - .16f) * w;
                ambientColor.g = .4f + (ambientColor.g - .4f) * w;
                ambientColor.b = .6f + (ambientColor.b - .6f) * w;
            }

            @Override
            float getOpacity(float opacity) {
                return 1f - opacity;
            }
        },
        FOG(-1f) {
            @Override
            Particle createParticle() {
                return null;
            }

            TextureRegion mTr = new TextureRegion();

            @Override
            void render(Batch batch, float op, RenderContext rc, int w, int h, int x, int y) {
                // Java's % keeps the sign of x, so a negative remainder is shifted into [0, 1): x
                // = -30 with w = 100 gives -0.3, then 0.7.
                float xf = (float) (x % w) / (float) w;
                xf = xf < 0.0f ? xf + 1.0f : xf;
                float yf = (float) (y % h) / (float) h;
                yf = yf < 0.0f ? yf + 1.0f : yf;

                mTr.b(Assets.getInstance().fogRegion.k());

                // scroll the fog texture coordinates with the view offset
                float dx = Assets.getInstance().fogRegion.n() - Assets.getInstance().fogRegion.l();
                float dy = Assets.getInstance().fogRegion.o() - Assets.getInstance().fogRegion.m();
                // The fractions scale the region's width and height, so the drawn part shifts as
                // the view offset changes and wraps each full screen.
                float pdx = xf * dx;
                float pdy = yf * dy;

                mTr.setRegion(Assets.getInstance().fogRegion.n() + pdx, Assets.getInstance().fogRegion.m() + pdy, pdx + Assets.getInstance()
                        .fogRegion
                        .l(), pdy + Assets.getInstance().fogRegion.o());
                // Drawn across the whole screen at the opacity given, which DYNAMIC lowers while
                // fading fog in or out.
                rc.setColor(1f, 1f, 1f, op);
                batch.draw(mTr, 0, 0, w, h);
            }
        },
        /**
         * Cycles between CLEAR and another weather. During a transition, when mNextWeather is set
         * and lasts mWeatherMax, either the current weather fades out toward CLEAR or the next one
         * fades in; then it holds. Weight, particles, tint and drawing are all passed on to the
         * weather that is fading or holding.
         */
        DYNAMIC(-1f) {
            float getVolume(float w) {
                // Ignores w and uses the blend weight of the weather chosen in updateWeather.
                return mRain.getVolume(mRainPercentage);
            }

            @Override
            Particle createParticle() {
                return null;
            }

            float getOpacity(float opacity) {
                return mRain.getOpacity(mRainPercentage);
            }

            private Weather mRain;
            private float mRainPercentage;
            private Weather mCurrentWeather;
            private Weather mNextWeather;
            private Simulation mMapSettings;
            private float mWeatherTick = 0f;
            private float mWeatherMax = 0f;

            @Override
            void start(Time time, Simulation mapSettings) {
                mMapSettings = mapSettings;
                mCurrentWeather = CLEAR;
                mRain = CLEAR;
                // Starting from CLEAR, the forced choice may still pick CLEAR, which gives a CLEAR
                // to CLEAR transition first.
                mRainPercentage = 1f;

                chooseNextWeather(true, time);
                mWeatherTick = 0f;
            }

            @Override
            Particle spawnParticle() {
                // While fading out toward CLEAR the old weather keeps spawning; while fading in,
                // the incoming one does.
                if (mNextWeather != null) {
                    if (mNextWeather == CLEAR) {
                        return mCurrentWeather.spawnParticle();
                    } else {
                        return mNextWeather.spawnParticle();
                    }
                } else {
                    return mCurrentWeather.spawnParticle();
                }
            }

            @Override
            float getTimeMax() {
                float timeMax;

                if (mNextWeather != null) {
                    if (mNextWeather == CLEAR) {
                        // Fading out, the interval grows by 0.01 s for each second of tick, so
                        // particles thin out. Fading in, RAIN over a 10 s transition starts at .02
                        // + .1 = .12 s and shrinks to .02 s.
                        timeMax = mCurrentWeather.getTimeMax() + mWeatherTick / 100;
                    } else {
                        timeMax = mNextWeather.getTimeMax() + (mWeatherMax - mWeatherTick) / 100;
                    }
                } else {
                    timeMax = mCurrentWeather.getTimeMax();
                }

                return timeMax;
            }

            @Override
            void applyTint(Color ambientColor, float w) {
                if (mNextWeather != null) {
                    if (mNextWeather == CLEAR) {
                        // The tint weight falls from 1 to 0 as the old weather fades out, and
                        // rises from 0 to 1 for an incoming one.
                        w = 1 - mWeatherTick / mWeatherMax;
                        mCurrentWeather.applyTint(ambientColor, w);
                    } else {
                        w = mWeatherTick / mWeatherMax;
                        mNextWeather.applyTint(ambientColor, w);
                    }
                } else {
                    mCurrentWeather.applyTint(ambientColor, 1);
                }
            }

            @Override
            void render(Batch batch, float op, RenderContext rc, int w, int h, int x, int y) {
                if (mNextWeather != null) {
                    if (mNextWeather == CLEAR) {
                        // The clamps keep the opacity in [0, 1]; the tick is already capped at the
                        // maximum.
                        op = Math.max(1 - mWeatherTick / mWeatherMax, 0f);
                        mCurrentWeather.render(batch, op, rc, w, h, x, y);
                    } else {
                        op = Math.min(mWeatherTick / mWeatherMax, 1f);
                        mNextWeather.render(batch, op, rc, w, h, x, y);
                    }
                } else {
                    mCurrentWeather.render(batch, op, rc, w, h, x, y);
                }
            }

            @Override
            void updateWeather(float delta, float w, Time time) {
                mWeatherTick += delta;

                // Capping the tick keeps every tick-to-maximum ratio at or below 1.
                if (mWeatherTick > mWeatherMax) {
                    mWeatherTick = mWeatherMax;
                }

                // Records which weather is active and its weight; getVolume and getOpacity then
                // read these fields.
                if (mNextWeather != null) {
                    if (mNextWeather == CLEAR) {
                        mRain = mCurrentWeather;
                        mRainPercentage = 1 - mWeatherTick / mWeatherMax;
                    } else {
                        mRain = mNextWeather;
                        mRainPercentage = mWeatherTick / mWeatherMax;
                    }
                } else {
                    mRain = mCurrentWeather;
                    mRainPercentage = w;
                }

                mRain.updateWeather(delta, mRainPercentage, time);

                // A finished hold starts a new transition, and a finished transition commits the
                // incoming weather and starts its hold.
                if (mWeatherTick >= mWeatherMax) {
                    if (mNextWeather == null) {
                        chooseNextWeather(false, time);
                    } else {
                        mCurrentWeather = mNextWeather;
                        mNextWeather = null;

                        // Hold length is 20 s plus a random share of the weather's maximum, so
                        // CLEAR gets 20 to 100 s and THUNDER 20 to 50 s.
                        mWeatherMax = (float) (20 + Math.random() * mCurrentWeather.getMaxDuration());

                        // Rain frequency scales only RAIN, THUNDER and CLEAR holds. At or below
                        // .01 rain ends at once and CLEAR lasts indefinitely; at or above 1.99 the
                        // reverse. In between, frequency 1.5 multiplies rain holds by 1.5 and
                        // CLEAR holds by 0.5.
                        if (mMapSettings.getRainFrequency() <= .01f) {
                            if (mCurrentWeather == RAIN || mCurrentWeather == THUNDER) {
                                mWeatherMax = 0f;
                            } else if (mCurrentWeather == CLEAR) {
                                mWeatherMax = Float.MAX_VALUE;
                            }
                        } else if (mMapSettings.getRainFrequency() >= 1.99f) {
                            if (mCurrentWeather == RAIN || mCurrentWeather == THUNDER) {
                                mWeatherMax = Float.MAX_VALUE;
                            } else if (mCurrentWeather == CLEAR) {
                                mWeatherMax = 0f;
                            }
                        } else {
                            if (mCurrentWeather == RAIN || mCurrentWeather == THUNDER) {
                                mWeatherMax *= mMapSettings.getRainFrequency();
                            } else if (mCurrentWeather == CLEAR) {
                                mWeatherMax *= (2f - mMapSettings.getRainFrequency());
                            }
                        }
                    }

                    // Reset after both cases, so the next phase counts from zero.
                    mWeatherTick = 0f;
                }
            }

            // Picks the weather for the next transition and sets its length, 6 to 12 s.
            private void chooseNextWeather(boolean forced, Time time) {
                // At start there is a 35% chance of leaving CLEAR. Later the choice alternates:
                // non-clear after CLEAR, CLEAR after anything else.
                if ((forced && Math.random() > .65) || (!forced && mCurrentWeather == CLEAR)) {
                    // In winter the non-clear choice is always SNOW; the dawn and dusk thresholds
                    // apply only to other seasons.
                    if (season == Season.WINTER) {
                        mNextWeather = SNOW;
                    } else {
                        float d = MathUtil.randomFloat();

                        // Near dawn or dusk, fog and thunder get wider ranges of d (above .6 and
                        // above .4) than at other hours (above .9 and above .6).
                        if (time.isDusk() || time.isDawn()) {
                            if (d > .6f) {
                                mNextWeather = FOG;
                            } else if (d > .4f) {
                                mNextWeather = THUNDER;
                            } else {
                                mNextWeather = RAIN;
                            }
                        } else {
                            if (d > .9f) {
                                mNextWeather = FOG;
                            } else if (d > .6f) {
                                mNextWeather = THUNDER;
                            } else {
                                mNextWeather = RAIN;
                            }
                        }
                    }
                } else {
                    mNextWeather = CLEAR;
                }

                if (weatherListener != null) {
                    weatherListener.onWeatherChanged(mNextWeather);
                }

                mWeatherMax = (float) (6 + Math.random() * 6);
            }
        };

        /**
         * Seconds between spawned particles; negative values disable spawning in Time.update.
         */
        protected float mTimeMax;

        Weather(float timeMax) {
            mTimeMax = timeMax;
        }

        float getTimeMax() {
            return mTimeMax;
        }

        /**
         * Particles this weather has created, kept for reuse; shared by all Time instances through
         * the enum constant.
         */
        protected List<Particle> mPool = new ArrayList<Particle>();

        /**
         * Index of the pool slot handed out last; the next search starts just after it.
         */
        protected int mPoolP = 0;

        Particle spawnParticle() {
            Particle p = null;

            // Scans every slot once, starting after the last one used and wrapping around. With an
            // empty pool the loop does not run, so no modulo by zero happens.
            for (int i = 1; i < mPool.size() + 1; ++i) {
                int pp = (mPoolP + i) % mPool.size();

                if (mPool.get(pp).isFinished()) {
                    mPoolP = pp;
                    p = mPool.get(pp);
                    break;
                }
            }

            // No finished particle was free, so a new one is made and kept in the pool.
            if (p == null) {
                p = createParticle();
                mPool.add(p);
            }

            // A random angle in radians is given to the particle as degrees together with its
            // cosine and sine.
            float a = (float) (Math.random() * 2 * (float) Math.PI);
            p.setDirection((float) (a * 180 / Math.PI), (float) (Math.cos(a)),
                    (float) (Math.sin(a)));
            return p;
        }

        void applyTint(Color ambientColor, float w) {
        }

        float getOpacity(float opacity) {
            return opacity;
        }

        void start(Time time, Simulation mapSettings) {
        }

        void render(Batch batch, float op, RenderContext rc, int w, int h, int x, int y) {
        }

        abstract Particle createParticle();

        void updateWeather(float delta, float intensity, Time time) {
        }

        /**
         * Default full volume for the ambient loop.
         */
        float getVolume(float w) {
            return 1;
        }

        /**
         * Default random part, in seconds, of the hold length DYNAMIC picks.
         */
        float getMaxDuration() {
            return 60;
        }
    }
}
