/*
 * Plays a sound from the bank at most once per cooldown window. Play is ignored until update has
 * added up at least the cooldown time since the last successful play.
 */
package app.audio;

import com.badlogic.gdx.audio.Sound;

public class CooldownSound extends SoundBank {

    private final float volumeScale;
    private final float cooldown;
    private float elapsed;

    public CooldownSound(float cooldown, float scale, String... sounds) {
        super(sounds);
        this.volumeScale = scale;
        this.cooldown = cooldown;
        // Starting at the full cooldown lets the very first play sound at once.
        this.elapsed = cooldown;
    }

    @Override
    protected void play(float volume, int index, float pitch) {
        // cooldown gate
        if (this.elapsed >= this.cooldown) {
            if (volume > 1.0f) {
                volume = 1.0f;
            }
            // stop whatever is playing before restarting
            stopPlaying();
            if (this.sounds != null) {
                Sound sound = this.sounds[index];
                if (sound != null) {
                    // Elapsed resets only after a loaded sound starts, so an empty slot does not
                    // begin a silent cooldown.
                    sound.play(this.volumeScale * volume, pitch, 0.0f);
                    // reset cooldown
                    this.elapsed = 0;
                }
            }
        }
    }

    @Override
    protected void update(float delta) {
        // Example: with a cooldown of 0.5 and deltas of 0.2, elapsed goes 0.2, 0.4, 0.6, so the
        // gate reopens on the third frame; after that it stops growing.
        if (this.elapsed < this.cooldown) {
            this.elapsed += delta;
        }
    }
}
