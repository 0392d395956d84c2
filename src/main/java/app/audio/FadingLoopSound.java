/*
 * Keeps a single looping sound whose volume follows the loudest recent play request and then
 * decays. Play only raises a target level, and update applies that level to the running loop,
 * starting the loop when first needed and stopping it once the level has faded to zero.
 */
package app.audio;

public class FadingLoopSound extends SoundBank {

    private final float maxVolume;
    private float loopVolume = 0.0f;
    private float loopPitch = 1.0f;
    private long loopId = -1;

    public FadingLoopSound(float level, String sound) {
        super(sound);
        this.maxVolume = level;
    }

    @Override
    protected void play(float level, int index, float pitch) {
        // The level is clamped to 0..maxVolume, and only a louder request replaces volume and
        // pitch, so the loudest caller in a frame wins.
        if (level < 0.0f) {
            level = 0.0f;
        } else if (level > this.maxVolume) {
            level = this.maxVolume;
        }
        if (level > this.loopVolume) {
            this.loopVolume = level;
            this.loopPitch = pitch;
        }
    }

    @Override
    protected void stopPlaying() {
        super.stopPlaying();
        this.loopVolume = 0.0f;
        this.loopId = -1;
    }

    @Override
    protected void update(float delta) {
        // Volume drops by 0.5 per second after it is applied, so a loop at 1.0 with no further
        // play calls reaches zero after two seconds and is then stopped below.
        if (this.loopVolume > 0) {
            if (this.sounds != null) {
                if (this.loopId != -1) {
                    // update
                    this.sounds[0].setVolume(this.loopId, this.loopVolume);
                    this.sounds[0].setPitch(this.loopId, this.loopPitch);
                } else if (this.loopVolume > 0.0f) {
                    // initial
                    this.loopId = this.sounds[0].loop(this.loopVolume, this.loopPitch, 0.0f);
                }
                // the loop fades out unless play keeps raising the volume
                this.loopVolume -= delta * 0.5;
                return;
            }
        }
        // Reached once the level has faded out; stopPlaying also clears the loop handle, so the
        // next rise starts a fresh loop.
        if (this.loopId != -1) {
            stopPlaying();
        }
    }
}
