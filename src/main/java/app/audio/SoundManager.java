/*
 * Loads every sound effect up front and plays effects and background music through one shared
 * instance created by getInstance. Each CooldownSound and FadingLoopSound bank holds file paths;
 * the constructor queues them all on a libGDX AssetManager, blocks until they load, then gives
 * each bank its Sound objects. Effects play only while sfx is enabled. Music runs as a chain:
 * playRandomMusic loads one random non-looping track, and the completion listener disposes it and
 * asks for the next. Both enable flags are read from and written back to the GameSettings store.
 */
package app.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import se.nornevan.software.trafficbuilder.GameSettings;

public class SoundManager
{
	// Horns
	public static final CooldownSound carHonk = new CooldownSound(0.35f, 1f,
		"sound/sfx/car3_honk.ogg",
		"sound/sfx/car4_honk.ogg",
		"sound/sfx/car7_honk.ogg",
		"sound/sfx/car8_honk.ogg",
		"sound/sfx/car_new_honk_1.ogg",
		"sound/sfx/car9_honk.ogg",
		"sound/sfx/car10_honk.ogg",
		"sound/sfx/car11_honk.ogg",
		"sound/sfx/car12_honk.ogg",
		"sound/sfx/car13_honk.ogg"
		);
	public static final CooldownSound truckHonk = new CooldownSound(0.35f, 1f,
		"sound/sfx/truck1_honk.ogg",
		"sound/sfx/truck2_honk.ogg"
		);
	public static final CooldownSound trainHorn = new CooldownSound(0.35f, 1f,
		"sound/sfx/train1_horn.ogg"
		);

	// Car crashes
	public static final CooldownSound crashHeavy = new CooldownSound(0f, 1f,
		"sound/sfx/crash_heavy.ogg",
		"sound/sfx/crash_heavy_3.ogg",
		"sound/sfx/crash_heavy_short1.ogg",
		"sound/sfx/crash_heavy_short2.ogg"
		);
	public static final CooldownSound crashLight = new CooldownSound(0f, 1f,
		"sound/sfx/crash_light.ogg",
		"sound/sfx/crash_light_2.ogg",
		"sound/sfx/crash_heavy_medium1.ogg"
		);
	public static final CooldownSound thunder = new CooldownSound(0f, 1f,
		"sound/sfx/thunder1.ogg",
		"sound/sfx/thunder2.ogg",
		"sound/sfx/thunder3.ogg",
		"sound/sfx/thunder4.ogg"
		);

	// Score/unscore
	public static final CooldownSound scoreSound = new CooldownSound(0f, 1f,
		"sound/sfx/score.ogg"
		);
	public static final CooldownSound scoreSilent = new CooldownSound(0f, 1f,
		"sound/sfx/score_silent.ogg"
		);
	/**
	 * scoreQuiet is the same object as scoreSilent, so listing scoreQuiet in effects is what loads
	 * that bank.
	 */
	public static final CooldownSound scoreQuiet = scoreSilent;
	public static final CooldownSound unscore = new CooldownSound(0f, 1f,
		"sound/sfx/unscore.ogg"
		);

	// Star sounds
	public static final CooldownSound star1 = new CooldownSound(0, 1f,
		"sound/sfx/star1.ogg"
		);
	public static final CooldownSound star2 = new CooldownSound(0, 1f,
		"sound/sfx/star2.ogg"
		);
	public static final CooldownSound star3 = new CooldownSound(0, 1f,
		"sound/sfx/star3.ogg"
		);

	// UI clicks
	public static final CooldownSound click = new CooldownSound(0f, 1f,
		"sound/sfx/click.ogg"
		);

	public static final CooldownSound plop = new CooldownSound(0f, 1f,
		"sound/sfx/plop.ogg"
		);

	public static final CooldownSound unplop = new CooldownSound(0f, 1f,
		"sound/sfx/unplop.ogg"
		);

	public static final FadingLoopSound siren = new FadingLoopSound(1f,
		"sound/sfx/siren.ogg"
		);

	public static final FadingLoopSound trainCrossing = new FadingLoopSound(1f,
		"sound/sfx/train_crossing.ogg"
	);

	public static final FadingLoopSound trainPass = new FadingLoopSound(1f,
		"sound/sfx/train.ogg"
		);

	public static final FadingLoopSound traffic = new FadingLoopSound(1f,
		"sound/sfx/traffic.ogg"
		);

	public static final FadingLoopSound rain = new FadingLoopSound(1f,
		"sound/sfx/rain.ogg"
	);

	/**
	 * Every bank must be listed here: the constructor fills only these entries with Sounds, and
	 * stopEffects, updateEffects and dispose2 reach banks only through this array. All twenty
	 * declared banks appear once each.
	 */
	private static final SoundBank[] effects = {
		carHonk,
		truckHonk,
		crashHeavy,
		crashLight,
		scoreSound,
		scoreQuiet,
		star1,
		star2,
		star3,
		siren,
		trainPass,
		traffic,
		click,
		plop,
		unplop,
		trainCrossing,
		thunder,
		rain,
		unscore,
		trainHorn,
		};

	/**
	 * The five FadingLoopSound banks; pauseLooping stops these while it pauses the music.
	 */
	private static final FadingLoopSound[] loopingEffects = {
		siren,
		trainPass,
		traffic,
		trainCrossing,
		rain
		};

	private static final String[] musicTracks = new String[] {
		"sound/music/airport_lounge.ogg",
		"sound/music/awesome_call.ogg",
		"sound/music/dispersion_relation.ogg",
		"sound/music/george_street_shuffle.ogg",
		"sound/music/hep_cats.ogg",
		"sound/music/intractable.ogg",
		"sound/music/local_forecast.ogg",
		"sound/music/long_stroll.ogg",
		"sound/music/mining_by_moonlight.ogg",
		"sound/music/no_good_layabout.ogg",
		"sound/music/opportunity_walks.ogg",
		"sound/music/shades_of_spring.ogg",
		"sound/music/sidewalk_shade.ogg",
	};

	/**
	 * currentMusic is null whenever no track is loaded. currentMusicPath keeps the last path even
	 * after its unload, so the next random pick can avoid it.
	 */
	private Music currentMusic;
	private String currentMusicPath;

	private boolean sfxEnabled = true;
	private boolean musicEnabled = true;
	/**
	 * Set by every run of the playRandomMusic body and never cleared, so setMusicEnabled(true)
	 * starts music only once the game has asked for it.
	 */
	private boolean musicPending = false;

	private float volume = 1f;

	private final AssetManager assets = new AssetManager();

	/** Singleton instance */
	private static SoundManager instance;

	private SoundManager()
	{
		// Both flags default to true when the settings store has no entry yet.
		this.sfxEnabled = GameSettings.getInstance().getStore().getBoolean("sound", true);
		this.musicEnabled = GameSettings.getInstance().getStore().getBoolean("music", true);

		// Load all sounds
		for (int i = 0; i < effects.length; i++)
		{
			String[] fileNames = effects[i].getSoundPaths();
			for (int j = 0; j < fileNames.length; j++)
			{
				assets.load(fileNames[j], Sound.class);
			}
		}

		// finishLoading blocks until every queued sound is loaded, so the first getInstance call
		// stalls for the whole load, and the assets.get calls below always find their asset.
		assets.finishLoading();

		// Store the Sound instances in the SoundBank's
		for (int i = 0; i < effects.length; i++)
		{
			String[] fileNames = effects[i].getSoundPaths();
			for (int j = 0; j < fileNames.length; j++)
			{
				// Slot j receives the Sound for the bank's j-th path, so a bank's slot order
				// follows getSoundPaths.
				effects[i].setSound(j, assets.get(fileNames[j], Sound.class));
			}
		}
	}

	public static SoundManager getInstance()
	{
		// Created on first call; every later call returns the same manager until dispose2 clears
		// it.
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}

	public void dispose2()
	{
		// Clearing instance first means the next getInstance builds a new manager and reloads all
		// sounds.
		instance = null;

		if (currentMusic != null)
		{
			currentMusic.stop();
			currentMusic.dispose();
			currentMusic = null;
		}
		// Unloads everything in the asset manager before the banks drop their Sounds; the manager
		// is disposed afterwards and can't be used again.
		assets.clear();

		for (int i = 0; i < effects.length; i++)
		{
			effects[i].release();
		}

		assets.dispose();
	}

	public boolean isSfxEnabled()
	{
		return this.sfxEnabled;
	}

	public boolean isMusicEnabled()
	{
		return this.musicEnabled;
	}

	public void pauseLooping()
	{
		if (currentMusic != null) currentMusic.pause();

		for (int i = 0; i < loopingEffects.length; i++) loopingEffects[i].stopPlaying();
	}

	public void playEffectAt(SoundBank effect, float pan)
	{
		if (this.sfxEnabled)
		{
			// Uses the manager-wide volume from setVolume, while playEffect uses the caller's gain
			// instead.
			effect.playRandomPitched(pan, volume);
		}
	}

	public void playRandomMusic()
	{
		// postRunnable runs the body on the render thread before the next frame, so this call
		// returns before any track is chosen or loaded.
		Gdx.app.postRunnable(new Runnable() {
			@Override public void run() {

				// Set even while music is off, so a later setMusicEnabled(true) still starts
				// playback.
				musicPending = true;

				if (musicEnabled == true)
				{
					if (currentMusic == null)
					{
						String next;

						do
						{
							// Math.random() * 13 truncates to an index from 0 to 12. The loop
							// rejects the previous path so two tracks in a row always differ; on
							// the first pick currentMusicPath is null and any track is accepted.
							next = musicTracks[(int) (Math.random() * musicTracks.length)];
						}
						while (next.equals(currentMusicPath));

						currentMusicPath = next;

						assets.load(currentMusicPath, Music.class);
						// Blocks until this one track has loaded.
						assets.finishLoading();

						currentMusic = assets.get(currentMusicPath, Music.class);

						// Without looping the track ends, and the listener then chains the next
						// one.
						currentMusic.setLooping(false);
						currentMusic.setOnCompletionListener(completionListener);
					}

					// A track that is still loaded but paused resumes here, with no new pick.
					currentMusic.play();
				}
			}
		});
	}

	public void playEffect(SoundBank effect, float gain)
	{
		if (this.sfxEnabled && effect != null)
		{
			effect.playRandom(gain);
		}
	}

	public void playDefaultEffect(CooldownSound effect)
	{
		playEffect(effect, 1f);
	}

	/**
	 * When a track ends it is stopped, disposed and unloaded, then playRandomMusic picks another;
	 * currentMusicPath still names the finished track, so the new pick differs from it.
	 */
	private Music.OnCompletionListener completionListener = new Music.OnCompletionListener()
	{
		@Override
		public void onCompletion(Music music)
		{
			currentMusic.stop();
			currentMusic.dispose();
			currentMusic = null;

			assets.unload(currentMusicPath);

			playRandomMusic();
		}
	};

	public void resumeMusic()
	{
		// Only resumes a track that is already loaded; it never loads a new one.
		if (currentMusic != null && musicEnabled == true)
		{
			currentMusic.pause();
			currentMusic.play();
		}
	}

	public void setSfxEnabled(boolean flag)
	{
		this.sfxEnabled = flag;
		// Disabling stops every effect at once; enabling restarts nothing.
		if (flag == false) this.stopEffects();

		GameSettings.getInstance().getStore().putBoolean("sound", this.sfxEnabled);
		GameSettings.getInstance().save();
	}

	public void setMusicEnabled(boolean flag)
	{
		this.musicEnabled = flag;
		if (flag == false)
		{
			// Pausing keeps the track loaded, so re-enabling resumes it through playRandomMusic at
			// the same point.
			if (currentMusic != null) currentMusic.pause();
		}
		else if (musicPending == true)
		{
			playRandomMusic();
		}

		GameSettings.getInstance().getStore().putBoolean("music", this.musicEnabled);
		GameSettings.getInstance().save();
	}

	public void setVolume(float volume)
	{
		// Not clamped. Only playEffectAt reads it.
		this.volume = volume;
	}

	public void stopEffects()
	{
		for (int i = 0; i < effects.length; i++)
		{
			effects[i].stopPlaying();
		}
	}

	public void updateEffects(float deltaSeconds)
	{
		// While sfx is off, no bank receives elapsed time.
		if (this.sfxEnabled)
		{
			for (int i = 0; i < effects.length; i++)
			{
				effects[i].update(deltaSeconds);
			}
		}
	}
}
