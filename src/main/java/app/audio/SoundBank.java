/*
 * Base for groups of sounds: it holds one Sound slot per path, filled later through setSound, and
 * sends the random and indexed play helpers to the subclass's play with a pitch of 1 unless one is
 * given. Subclasses also receive per-frame update calls and may override stopPlaying, while
 * release stops and disposes every loaded slot.
 */
package app.audio;

import com.badlogic.gdx.audio.Sound;

public abstract class SoundBank {

    protected final Sound[] sounds;
    private final String[] soundPaths;

    public SoundBank(String... paths) {
        this.soundPaths = paths;
        this.sounds = new Sound[paths.length];
    }

    /**
     * @param level volume to get played at
     * @param index of sound to get played
     * @param pitch pitch to get played at
     */
    protected abstract void play(float level, int index, float pitch);

    public void release() {
        if (this.sounds != null) {
            // Slots are set to null after dispose, so a second release skips them and subclasses
            // see those slots as unloaded.
            for (int i = 0; i < this.sounds.length; i++) {
                if (this.sounds[i] != null) {
                    this.sounds[i].stop();
                    this.sounds[i].dispose();
                    this.sounds[i] = null;
                }
            }
        }
    }

    protected abstract void update(float delta);

    public String[] getSoundPaths() {
        return this.soundPaths;
    }

    public int randomIndex() {
        // random index into the sound paths
        double rand = Math.random() * this.soundPaths.length;
        return (int) rand;
    }

    protected void playRandom(float level) {
        playIndexed(level, randomIndex());
    }

    protected void playRandomPitched(float level, float pitch) {
        play(level, randomIndex(), pitch);
    }

    protected void playIndexed(float level, int index) {
        play(level, index, 1.0f);
    }

    public void setSound(int index, Sound sound) {
        if (this.sounds != null) {
            this.sounds[index] = sound;
        }
    }

    protected void stopPlaying() {
        if (this.sounds != null) {
            for (int j = 0; j < this.sounds.length; j++) {
                this.sounds[j].stop();
            }
        }
    }
}
