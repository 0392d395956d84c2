/*
 * Simulates an in-game day clock, a time-of-day ambient color and weather with falling particles
 * for a libGDX scene. Time is held in whole in-game minutes. update turns real seconds into
 * minutes, ticks the current Weather, spawns particles at that weather's interval and prunes them.
 * getColor blends between the current Season's keyframes, which form a ring ordered by hour, and
 * then lets the weather tint the result. The season and each Weather constant's state, particle
 * pool included, are static and so shared by every Sky, and reset must run first because it sets
 * the season, the keyframe start and the weather.
 */
package se.nornevan.software.trafficbuilder.model.environment;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import app.assets.GameAssets;
import app.audio.SoundManager;
import app.collect2.SwapRemoveList;
import app.map.TrafficSettings;
import app.game.GameMath;
import app.traffic.DrawContext;

public class Sky {
    /**
     * Replaces any non-CLEAR weather passed to reset; it is read only there, so a change takes
     * effect on the next reset.
     */
    public static Weather forcedWeather = null;
    /**
     * Static, so the latest reset on any Sky sets the season for all of them; DYNAMIC reads it
     * through getSeason.
     */
    private static Season season;
    private final List particles = new SwapRemoveList();
    private final TrafficSettings mapSettings;
    /**
     * Keyframe whose hour is at or before the clock; setTime places it and getColor moves it
     * forward.
     */
    private Keyframe currentKeyframe;
    private Keyframe seasonStart;
    private Weather weather;
    /**
     * Real seconds collected toward the next in-game minute; update subtracts a third of a second
     * each time it adds a minute.
     */
    private float timeFraction = 0;
    /**
     * Whole in-game minutes counted from day 0, minute 0.
     */
    private long time;
    private boolean frozen = false;
    /**
     * Seconds collected toward the next particle spawn.
     */
    private float particleTimer = 0;
    /**
     * Reused by getColor on every call, so callers holding the returned Color see it change; its
     * alpha stays 1.
     */
    private Color ambientColor = new Color(0, 0, 0, 1);

    public Sky(long time, TrafficSettings mapSettings) {
        this.mapSettings = mapSettings;
        // mapSettings is assigned before this call because reset hands it to the weather's start.
        reset(time, false, Weather.CLEAR, Season.SUMMER);
    }

    static Season getSeason() {
        return season;
    }

    static MapSettings getDefaultSettings() {
        return null;
    }

    /**
     * time is in minutes, so 1500 gives day 1, hour 1 (1500 / 60 = 25, 25 % 24 = 1) and minute 0.
     */
    public static int getDays(long time) {
        return (int) (time / (24 * 60));
    }

    public static int getHours(long time) {
        return (int) ((time / 60) % 24);
    }

    public static int getMinutes(long time) {
        return (int) (time % 60);
    }

    /**
     * For example, 7 hours and 30 minutes gives 450.
     */
    public static long toMinutes(int hours, int minutes) {
        return 60 * hours + minutes;
    }

    public void addTime(long add) {
        time += add;
    }

    public Weather getWeather() {
        // resolve lets DYNAMIC report the weather it has settled on rather than itself; during a
        // fade that is still the outgoing weather.
        return weather.resolve();
    }

    public Color getColor() {
        // Moves at most one keyframe per call, and only when the whole hour equals the next
        // keyframe's hour.
        if (getHour() == Keyframe.getHour(Keyframe.getNext(currentKeyframe))) {
            currentKeyframe = Keyframe.getNext(currentKeyframe);
        }
        Color first = Keyframe.getColor(currentKeyframe);
        Color second = Keyframe.getColor(Keyframe.getNext(currentKeyframe));
        int hoursToNext = Keyframe.getHoursToNext(currentKeyframe);
        float curHours = getExactHour() - Keyframe.getHour(currentKeyframe);
        // Fraction of the way to the next keyframe. In SUMMER at 16:30 the current keyframe is
        // hour 16 (day tint) and the next is hour 17, so prg is 0.5, green becomes 1 + (0.9 - 1) *
        // 0.5 = 0.95 and blue becomes 0.865.
        float prg = curHours / hoursToNext;
        ambientColor.r = first.r + (second.r - first.r) * prg;
        ambientColor.g = first.g + (second.g - first.g) * prg;
        ambientColor.b = first.b + (second.b - first.b) * prg;
        // Tint is applied at full strength; DYNAMIC uses its own fade progress instead.
        weather.applyTint(ambientColor, 1.0f);
        return ambientColor;
    }

    public int getHour() {
        return getHours(time);
    }

    public float getExactHour() {
        return (time / 60.0f) % 24;
    }

    public float getIntensity() {
        return weather.getIntensity();
    }

    public int getMinute() {
        return getMinutes(time);
    }

    public float getExactMinute() {
        // Adds the fraction of the pending minute: a timeFraction of 0.2 s adds 0.6 minutes, since
        // one minute takes a third of a second.
        return (time % 60) + timeFraction * 3;
    }

    public Season getSeasonState() {
        return season;
    }

    public long getTime() {
        return time;
    }

    public boolean isNearDawn() {
        float h = getExactHour();
        Season s = getSeasonState();
        // Open window one hour either side of dawn, so with SUMMER's dawn at 6 it holds only for
        // hours strictly between 5 and 7.
        return (h > s.getDawn() - 1 && h < s.getDawn() + 1);
    }

    public boolean isDaytime() {
        float h = getExactHour();
        Season s = getSeasonState();
        // Both ends are excluded, so exactly dawn or exactly dusk counts as night.
        return h > s.getDawn() && h < s.getDusk();
    }

    public boolean isNearDusk() {
        float h = getExactHour();
        Season s = getSeasonState();
        return (h > s.getDusk() - 1 && h < s.getDusk() + 1);
    }

    public void playWeatherSound(float volume) {
        try {
            // Volume is scaled by the stored weather's volume scale at full strength; for DYNAMIC
            // that scale follows its current rain share. Any exception from sound playback is
            // dropped so the frame carries on.
            if (weather != Weather.RAIN && weather != Weather.THUNDER) {
                SoundManager.getInstance().playEffectAt(SoundManager.traffic, volume * weather.getVolumeScale(1.0f));
            }
        } catch (Exception e) {
        }
    }

    public void drawOverlay(Batch batch, float zoom, DrawContext dc, int width, int height, int left, int bottom) {
        // RAIN, THUNDER and SNOW return 0 here, CLEAR and FOG return 1, and DYNAMIC returns the
        // value for its current rain share.
        float alpha = weather.scaleLight(1.0f);
        batch.setColor(Color.WHITE);
        // The stencil is ended before the particles and the weather background are drawn.
        dc.endStencil();
        for (int a = 0; a < particles.size(); a++) {
            ((FloatingSprite) particles.get(a)).draw(dc);
        }
        // FOG draws its scrolling texture here; DYNAMIC passes its own fade progress as alpha
        // instead of this value.
        weather.renderBackground(batch, alpha, dc, width, height, left, bottom);
    }

    public void resetParticles() {
        for (int a = 0; a < particles.size(); a++) {
            ((FloatingSprite) particles.get(a)).randomizeDirection();
        }
    }

    public void reset(long time, boolean freeze, Weather weather, Season season) {
        // seasonStart must be set before setTime, because setTime starts its keyframe walk there.
        Sky.season = season;
        this.seasonStart = season.getFirstKeyframe();
        setTime(time);
        frozen = freeze;
        // forcedWeather only overrides a non-CLEAR request, so a reset to CLEAR stays clear.
        if (weather != Weather.CLEAR && forcedWeather != null) {
            weather = forcedWeather;
        }
        this.weather = weather;
        // start sets up DYNAMIC and THUNDER state; the other constants do nothing in it.
        weather.start(this, mapSettings);
        // Particles still in flight are taken out of the pools too, since they would never finish.
        for (Weather w : Weather.values()) {
            w.mPool.removeAll(particles);
        }
        particles.clear();
        particleTimer = 0;
    }

    public void setTime(long time) {
        this.time = time;
        currentKeyframe = seasonStart;
        int prevHour = 0;
        // Walks forward while the next keyframe's hour is below the current hour and still rising;
        // the rising check stops the walk at the midnight wrap. In SUMMER, starting at the 18:00
        // keyframe, 10:00 steps through 6, 7 and 8 and stops before 15, while 03:00 stays on 18:00
        // because 6 is not below 3.
        while (Keyframe.getHour(Keyframe.getNext(currentKeyframe)) < getHour()
                && Keyframe.getHour(Keyframe.getNext(currentKeyframe)) > prevHour) {
            prevHour = Keyframe.getHour(Keyframe.getNext(currentKeyframe));
            currentKeyframe = Keyframe.getNext(currentKeyframe);
        }
    }

    /**
     * In-game minutes per second: 0 while the clock is frozen, else the 3 that update advances.
     */
    public float getSpeed() {
        return frozen ? 0f : 3f;
    }

    public void update(float delta) {
        if (!frozen) {
            // one in-game minute passes every third of a second
            timeFraction += delta;
            // Only one minute is added per call, so after a long frame the surplus stays in
            // timeFraction and is paid back one minute per later call.
            if (timeFraction > 1.0f / 3) {
                timeFraction -= 1.0f / 3;
                addTime(1);
            }
        }
        // The sky always passes full strength; only DYNAMIC varies it.
        weather.tick(delta, 1.0f, this);
        float duration = weather.getDuration();
        // Weathers with a negative interval (CLEAR, FOG and often DYNAMIC) spawn nothing, which
        // also keeps their null-returning createParticle from being reached.
        if (duration > 0) {
            particleTimer += delta;
            int iterations = 0;
            // Spawns one particle per elapsed interval: 0.05 s of delta at a 0.02 s interval
            // spawns two and leaves 0.01 s. The cap of 31 per call limits catch-up after a long
            // frame, and the rest of the time carries over to later calls.
            while (particleTimer >= weather.getDuration()) {
                particleTimer -= weather.getDuration();
                particles.add(weather.acquireParticle());
                iterations++;
                if (iterations > 30) {
                    break;
                }
            }
        }
        // Each particle is advanced by delta and removal is decided by isAlive(); the index is not
        // advanced after a removal, so the element moved into that slot is checked next.
        int a = 0;
        while (a < particles.size()) {
            ((FloatingSprite) particles.get(a)).setDepth(delta);
            if (((FloatingSprite) particles.get(a)).isAlive()) {
                particles.remove(a);
            } else {
                a++;
            }
        }
    }

    /**
     * Empty marker type; getDefaultSettings is declared to return it.
     */
    public interface MapSettings {
    }

    /**
     * Each season supplies dawn and dusk hours and a ring of seven color keyframes built on first
     * use.
     */
    public enum Season {
        SUMMER(6, 18) {
            Keyframe createKeyframes() {
                // Hours rise from k1 to k7, and setTime's walk relies on that; k7 links back to k1
                // across midnight.
                Keyframe k1 = new Keyframe(Sky.Season.getNightTint(), 6, (byte) 4);
                Keyframe k2 = new Keyframe(Sky.Season.getDayTint(), 7, (byte) 10);
                Keyframe k3 = new Keyframe(Sky.Season.getDayTint(), 8, (byte) 16);
                Keyframe k4 = new Keyframe(Sky.Season.getDayTint(), 15, (byte) 16);
                Keyframe k5 = new Keyframe(Sky.Season.getDayTint(), 16, (byte) 11);
                Keyframe k6 = new Keyframe(new Color(1.0f, 0.9f, 0.73f, 1), 17, (byte) 7);
                Keyframe k7 = new Keyframe(Sky.Season.getNightTint(), 18, (byte) 4);

                k1.link(k2);
                k2.link(k3);
                k3.link(k4);
                k4.link(k5);
                k5.link(k6);
                k6.link(k7);
                k7.link(k1);
                // The night keyframe is returned as the ring's start, so setTime begins each walk
                // from the evening.
                return k7;
            }
        },
        WINTER(7, 19) {
            Keyframe createKeyframes() {
                Keyframe k1 = new Keyframe(Sky.Season.getNightTint(), 6, (byte) 4);
                Keyframe k2 = new Keyframe(Sky.Season.getDayTint(), 8, (byte) 10);
                Keyframe k3 = new Keyframe(Sky.Season.getDayTint(), 9, (byte) 16);
                Keyframe k4 = new Keyframe(Sky.Season.getDayTint(), 16, (byte) 16);
                Keyframe k5 = new Keyframe(Sky.Season.getDayTint(), 17, (byte) 11);
                Keyframe k6 = new Keyframe(new Color(1.0f, 0.9f, 0.73f, 1), 18, (byte) 7);
                Keyframe k7 = new Keyframe(Sky.Season.getNightTint(), 20, (byte) 4);

                k1.link(k2);
                k2.link(k3);
                k3.link(k4);
                k4.link(k5);
                k5.link(k6);
                k6.link(k7);
                k7.link(k1);
                return k7;
            }
        };

        private static final Color DAY_TINT = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        private static final Color NIGHT_TINT = new Color(0.3f, 0.5f, 0.7f, 1.0f);
        /**
         * Cached ring start, built once per enum constant and shared by every Sky.
         */
        private Keyframe mLastState;
        private int mDawn, mDusk;

        Season(int dawn, int dusk) {
            this.mDawn = dawn;
            this.mDusk = dusk;
        }

        static Color getNightTint() {
            return NIGHT_TINT;
        }

        static Color getDayTint() {
            return DAY_TINT;
        }

        public int getDawn() {
            return mDawn;
        }

        public int getDusk() {
            return mDusk;
        }

        /**
         * Returns the keyframe that createKeyframes returned (the evening night keyframe),
         * building the ring only on the first call.
         */
        public Keyframe getFirstKeyframe() {
            if (mLastState == null) {
                mLastState = createKeyframes();
            }
            return mLastState;
        }

        abstract Keyframe createKeyframes();
    }

    /**
     * Each constant holds its spawn interval in seconds (a negative value turns particles off) and
     * its own particle pool. THUNDER and DYNAMIC also hold mutable state, and every Sky shares it.
     */
    public enum Weather {
        CLEAR(-1) {
            FloatingSprite createParticle() {
                return null;
            }

            float getIntensity() {
                return 0;
            }

            float getCycleLength() {
                return 80.0f;
            }
        }, THUNDER(0.02f) {
            // THUNDER cycles between a 3 to 23 second wait and a 0.5 to 3 second strike;
            // mCurrentThunder marks the strike phase.
            private boolean mCurrentThunder = true;
            private float mThunderTick = 0;
            private float mThunderMax = 0;

            FloatingSprite createParticle() {
                return new CloudSprite();
            }

            void applyTint(Color tint, float prg) {
                // The first 0.2 s of a strike blends toward white by prg. Otherwise the tint is
                // pulled halfway (at prg 1) toward 0.16, 0.4, 0.6, so red 1 becomes 0.16 + 0.84 *
                // 0.5 = 0.58.
                if (mCurrentThunder && mThunderTick < 0.2f) {
                    tint.r = tint.r + (1.0f - tint.r) * prg;
                    tint.g = tint.g + (1.0f - tint.g) * prg;
                    tint.b = tint.b + (1.0f - tint.b) * prg;
                } else {
                    float v = (1.0f - (prg * 0.5f));
                    tint.r = 0.16f + ((tint.r - 0.16f) * v);
                    tint.g = 0.4f + ((tint.g - 0.4f) * v);
                    tint.b = 0.6f + ((tint.b - 0.6f) * v);
                }
            }

            float getIntensity() {
                return 1.0f;
            }

            float getCycleLength() {
                // 60 / 2, which gives settled THUNDER spells of 20 to 50 seconds under DYNAMIC
                // before render scaling.
                return super.getCycleLength() / 2;
            }

            float scaleLight(float prg) {
                return 1.0f - prg;
            }

            float getVolumeScale(float prg) {
                return 1.0f - prg;
            }

            void start(Sky sky, TrafficSettings mapSettings) {
                mCurrentThunder = false;
                mThunderMax = (float) Math.random() * 20 + 3;
            }

            void tick(float delta, float prg, Sky sky) {
                // When the wait ends a strike begins; when the strike ends, start re-arms the wait
                // and the thunder sound plays. The rain sound plays on every tick at strength prg.
                if ((mThunderTick += delta) > mThunderMax) {
                    if (mCurrentThunder) {
                        start(sky, null);
                        SoundManager.getInstance().playEffectAt(SoundManager.thunder, prg);
                    } else {
                        mThunderMax = (float) Math.random() * 2.5f + 0.5f;
                        mCurrentThunder = true;
                    }
                    mThunderTick = 0;
                }
                SoundManager.getInstance().playEffectAt(SoundManager.rain, prg);
            }
        }, RAIN(0.02f) {
            FloatingSprite createParticle() {
                return new CloudSprite();
            }

            void applyTint(Color tint, float prg) {
                float v = (1.0f - (prg * 0.5f));
                tint.r = 0.16f + ((tint.r - 0.16f) * v);
                tint.g = 0.4f + ((tint.g - 0.4f) * v);
                tint.b = 0.6f + ((tint.b - 0.6f) * v);
            }

            float getIntensity() {
                return 1.0f;
            }

            float scaleLight(float prg) {
                return 1.0f - prg;
            }

            float getVolumeScale(float prg) {
                return 1.0f - prg;
            }

            void tick(float delta, float prg, Sky sky) {
                SoundManager.getInstance().playEffectAt(SoundManager.rain, prg);
            }
        }, SNOW(0.07f) {
            FloatingSprite createParticle() {
                return new DebrisSprite();
            }

            void applyTint(Color tint, float prg) {
                float v = (1.0f - (prg * 0.5f));
                tint.r = 0.16f + ((tint.r - 0.16f) * v);
                tint.g = 0.4f + ((tint.g - 0.4f) * v);
                tint.b = 0.6f + ((tint.b - 0.6f) * v);
            }

            float getIntensity() {
                return 1.0f;
            }

            float scaleLight(float prg) {
                return 1.0f - prg;
            }

        }, FOG(-1) {
            // Reused on every draw; only its texture and region are reset.
            TextureRegion mTr = new TextureRegion();

            FloatingSprite createParticle() {
                return null;
            }

            float getIntensity() {
                return 0;
            }

            void renderBackground(Batch batch, float alpha, DrawContext dc, int width, int height, int left, int bottom) {
                // scroll the fog texture with the view offset
                float ulOffsetW = ((left % width) / (float) width);
                ulOffsetW = ulOffsetW < 0 ? 1 + ulOffsetW : ulOffsetW;
                float ulOffsetH = ((bottom % height) / (float) height);
                ulOffsetH = ulOffsetH < 0 ? 1 + ulOffsetH : ulOffsetH;
                mTr.setTexture(GameAssets.getInstance().fogRegion.getTexture());
                float w = (GameAssets.getInstance().fogRegion.getU2() - GameAssets.getInstance().fogRegion.getU());
                float h = (GameAssets.getInstance().fogRegion.getV2() - GameAssets.getInstance().fogRegion.getV());
                w *= ulOffsetW;
                h *= ulOffsetH;
                // The sampled window is moved by that fraction of the fog region's size in U and
                // V, with the U bounds passed in swapped order.
                mTr.setRegion(GameAssets.getInstance().fogRegion.getU2() + w, GameAssets.getInstance().fogRegion.getV() + h, GameAssets.getInstance().fogRegion.getU() + w, GameAssets.getInstance().fogRegion.getV2() + h);
                dc.setScaledRgba(1, 1, 1, alpha);
                batch.draw(mTr, 0, 0, width, height);
            }
        }, DYNAMIC(-1) {
            // mCurrentWeather is the settled weather, and mNextWeather is non-null only while a
            // fade runs. mWeatherTick counts up to mWeatherMax for both the fade and the settled
            // spell. mRain and mRainPercentage hold the weather and strength that currently drive
            // sound, light and intensity.
            private TrafficSettings mMapSettings;
            private Weather mCurrentWeather, mRain;
            private Weather mNextWeather;
            private float mRainPercentage;
            private float mWeatherTick = 0, mWeatherMax = 0;

            FloatingSprite createParticle() {
                return null;
            }

            void applyTint(Color tint, float prg) {
                Weather curWeather;
                float progress;
                // A fade to CLEAR fades the old weather out (progress falls from 1 toward 0), a
                // fade to anything else fades the new one in, and a settled weather applies at
                // full strength.
                if (mNextWeather != null) {
                    if (mNextWeather != CLEAR) {
                        curWeather = mNextWeather;
                        progress = mWeatherTick / mWeatherMax;
                    } else {
                        curWeather = mCurrentWeather;
                        progress = 1.0f - (mWeatherTick / mWeatherMax);
                    }
                } else {
                    curWeather = mCurrentWeather;
                    progress = 1;
                }
                curWeather.applyTint(tint, progress);
            }

            public Weather resolve() {
                return mCurrentWeather;
            }

            public float getIntensity() {
                return mRain.getIntensity() * mRainPercentage;
            }

            float scaleLight(float prg) {
                return mRain.scaleLight(mRainPercentage);
            }

            // The spawn interval moves toward the target's. Fading from CLEAR into RAIN with
            // mWeatherMax 10 starts at 0.02 + 10 / 100 = 0.12 s and reaches 0.02 s at the end;
            // fading out to CLEAR rises from the old interval instead. Negative results (FOG,
            // CLEAR) stop spawning.
            float getDuration() {
                if (mNextWeather != null) {
                    if (mNextWeather == CLEAR) {
                        return mCurrentWeather.getDuration() + (mWeatherTick / 100);
                    }
                    return mNextWeather.getDuration() + ((mWeatherMax - mWeatherTick) / 100);
                }
                return mCurrentWeather.getDuration();
            }

            float getVolumeScale(float prg) {
                return mRain.getVolumeScale(mRainPercentage);
            }

            void renderBackground(Batch batch, float alpha, DrawContext dc, int width, int height, int left, int bottom) {
                if (mNextWeather != null) {
                    float p;
                    Weather w;
                    if (mNextWeather == Weather.CLEAR) {
                        // Clamped to 0..1 so the alpha stays valid; mWeatherMax is always 6 to 12
                        // s during a fade, so the division has no zero.
                        p = Math.max(1.0f - (mWeatherTick / mWeatherMax), 0.0f);
                        w = mCurrentWeather;
                    } else {
                        p = Math.min(mWeatherTick / mWeatherMax, 1.0f);
                        w = mNextWeather;
                    }
                    w.renderBackground(batch, p, dc, width, height, left, bottom);
                } else {
                    mCurrentWeather.renderBackground(batch, alpha, dc, width, height, left, bottom);
                }
            }

            // Every reset begins clear and picks the first target with init set.
            void start(Sky sky, TrafficSettings mapSettings) {
                mMapSettings = mapSettings;
                mCurrentWeather = CLEAR;
                mRain = mCurrentWeather;
                mRainPercentage = 1;
                chooseNextWeather(true, sky);
                mWeatherTick = 0;
            }

            private void chooseNextWeather(boolean init, Sky sky) {
                Weather w;
                if (mMapSettings.getRenderScale() <= 0.001f
                        || (!init || !(Math.random() > 0.65)) && (init || mCurrentWeather != CLEAR)) {
                    w = CLEAR;
                } else if (Sky.getSeason() == Season.WINTER) {
                    w = Weather.SNOW;
                } else {
                    // Around dawn or dusk, r above 0.6 gives FOG, above 0.45 gives THUNDER and
                    // anything else gives RAIN; at other hours fog needs r above 0.98 and thunder
                    // needs r above 0.7.
                    float r = GameMath.nextRandom();
                    if (sky.isNearDusk() || sky.isNearDawn()) {
                        if (r > 0.6f) {
                            w = FOG;
                        } else if (r > 0.45f) {
                            w = THUNDER;
                        } else {
                            w = RAIN;
                        }
                    } else {
                        if (r > 0.98f) {
                            w = FOG;
                        } else if (r > 0.7f) {
                            w = THUNDER;
                        } else {
                            w = RAIN;
                        }
                    }
                }
                mNextWeather = w;
                Sky.getDefaultSettings();
                // Each fade lasts 6 to 12 seconds.
                mWeatherMax = (float) (Math.random() * 6.0 + 6.0);
            }

            FloatingSprite acquireParticle() {
                // Particles come from the incoming weather during a fade-in and from the settled
                // weather otherwise.
                if (mNextWeather != null && mNextWeather != CLEAR) {
                    return mNextWeather.acquireParticle();
                }
                return mCurrentWeather.acquireParticle();
            }

            void tick(float delta, float prg, Sky sky) {
                // Clamped so the fade ratios never exceed 1.
                if ((mWeatherTick += delta) > mWeatherMax) {
                    mWeatherTick = mWeatherMax;
                }
                if (mNextWeather != null) {
                    if (mNextWeather == CLEAR) {
                        mRain = mCurrentWeather;
                        mRainPercentage = 1.0f - (mWeatherTick / mWeatherMax);
                    } else {
                        mRain = mNextWeather;
                        mRainPercentage = mWeatherTick / mWeatherMax;
                    }
                } else {
                    mRain = mCurrentWeather;
                    // A settled weather uses the strength Sky passes, which is 1.
                    mRainPercentage = prg;
                }
                mRain.tick(delta, mRainPercentage, sky);
                // The end of a settled spell starts a fade; the end of a fade commits the new
                // weather and sets how long it lasts.
                if (mWeatherTick >= mWeatherMax) {
                    if (mNextWeather == null) {
                        chooseNextWeather(false, sky);
                    } else {
                        mCurrentWeather = mNextWeather;
                        mNextWeather = null;
                        // Base length is 20 s plus up to the cycle length: RAIN 20 to 80 s,
                        // THUNDER 20 to 50 s, and CLEAR 40 to 200 s after doubling.
                        mWeatherMax = (float) (Math.random() * mCurrentWeather.getCycleLength() + 20.0);
                        if (mCurrentWeather == CLEAR) {
                            mWeatherMax = mWeatherMax * 2;
                        }
                        // Render scale stretches rain and thunder and shortens clear: at 0.5 a 50
                        // s RAIN spell becomes 25 s and a 100 s CLEAR spell becomes 150 s. At the
                        // extremes one side ends on the next tick (0) and the other never ends
                        // (Float.MAX_VALUE). SNOW and FOG are not scaled.
                        if (mMapSettings.getRenderScale() <= 0.01f) {
                            if (mCurrentWeather == Weather.RAIN || mCurrentWeather == Weather.THUNDER) {
                                mWeatherMax = 0;
                            } else if (mCurrentWeather == CLEAR) {
                                mWeatherMax = Float.MAX_VALUE;
                            }
                        } else if (mMapSettings.getRenderScale() >= 1.99f) {
                            if (mCurrentWeather == Weather.RAIN || mCurrentWeather == Weather.THUNDER) {
                                mWeatherMax = Float.MAX_VALUE;
                            } else if (mCurrentWeather == CLEAR) {
                                mWeatherMax = 0;
                            }
                        } else {
                            if (mCurrentWeather == Weather.RAIN || mCurrentWeather == Weather.THUNDER) {
                                mWeatherMax = mWeatherMax * mMapSettings.getRenderScale();
                            } else if (mCurrentWeather == CLEAR) {
                                mWeatherMax = mWeatherMax * (2.0f - mMapSettings.getRenderScale());
                            }
                        }
                    }
                    mWeatherTick = 0;
                }
            }
        };

        /**
         * The pool belongs to the constant, so all Sky instances share it; reset strips in-flight
         * particles from it.
         */
        protected List<FloatingSprite> mPool = new SwapRemoveList();
        /**
         * Index of the last reused pool entry; the next scan starts just after it.
         */
        protected int mPoolP = 0;
        /**
         * Seconds between particle spawns; a negative value turns spawning off.
         */
        protected float mTimeMax;

        Weather(float timeMax) {
            this.mTimeMax = timeMax;
        }

        public void clearPool() {
            mPool.clear();
        }

        void applyTint(Color tint, float prg) {

        }

        public Weather resolve() {
            return this;
        }

        float getCycleLength() {
            return 60.0f;
        }

        float scaleLight(float prg) {
            return prg;
        }

        float getDuration() {
            return mTimeMax;
        }

        float getVolumeScale(float prg) {
            return 1;
        }

        abstract FloatingSprite createParticle();

        void renderBackground(Batch batch, float alpha, DrawContext dc, int width, int height, int left, int bottom) {

        }

        abstract float getIntensity();

        void start(Sky sky, TrafficSettings mapSettings) {
        }

        FloatingSprite acquireParticle() {
            FloatingSprite particle = null;
            // reuse a finished particle from the pool, starting after the last reused one
            for (int a = 1; a < mPool.size() + 1; a++) {
                int index = (mPoolP + a) % mPool.size();
                if (mPool.get(index).isAlive()) {
                    mPoolP = index;
                    particle = mPool.get(index);
                    break;
                }
            }
            if (particle == null) {
                particle = createParticle();
                mPool.add(particle);
            }
            // Both reused and new particles are respawned before they are returned.
            particle.respawn();
            return particle;
        }

        void tick(float delta, float prg, Sky sky) {
        }
    }

    private static class Keyframe {
        private Color color;
        private int hour;
        private byte transition;
        private Keyframe next;
        private int hoursToNext;

        /**
         * Transition is capped at 16.
         */
        public Keyframe(Color color, int hour, byte transition) {
            this.color = color;
            this.hour = hour;
            if (transition > 16) {
                this.transition = 16;
            } else {
                this.transition = transition;
            }
        }

        static Color getColor(Keyframe curKeyframe) {
            return curKeyframe.color;
        }

        static int getHoursToNext(Keyframe curKeyframe) {
            return curKeyframe.hoursToNext;
        }

        static Keyframe getNext(Keyframe curKeyframe) {
            return curKeyframe.next;
        }

        static int getHour(Keyframe curKeyframe) {
            return curKeyframe.hour;
        }

        public void link(Keyframe next) {
            this.next = next;
            // Adds 24 when the next hour is earlier, so SUMMER's 18 to 6 link gives 12 hours and
            // WINTER's 20 to 6 link gives 10.
            this.hoursToNext = (next.hour < hour ? next.hour + 24 : next.hour) - hour;
        }
    }
}
