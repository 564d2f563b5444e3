// Stand-in for libGDX's Android backend class com.badlogic.gdx.backends.android.AndroidApplication
// (not served by any registry here). There is no OpenGL here, so the engine cannot start: the
// listener is kept but never run; initializeForView hands back a plain SurfaceView and sets the
// Gdx fields the player reads: Gdx.files, whose internal files are the app's assets, and
// Gdx.audio, whose music plays nothing.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

public class AndroidApplication extends Activity {
	protected AndroidGraphics graphics;
	protected ApplicationListener listener;

	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		graphics = new AndroidGraphics();
		Gdx.files = new AssetFiles(getAssets(), getFilesDir().getAbsolutePath() + "/");
		Gdx.audio = new SilentAudio();
		return new SurfaceView(this);
	}

	public Context getContext() {
		return this;
	}

	/** Internal files are read from the app's assets; the other kinds are plain files. */
	static class AssetFiles implements Files {
		private final AssetManager assets;
		private final String localPath;

		AssetFiles(AssetManager assets, String localPath) {
			this.assets = assets;
			this.localPath = localPath;
		}

		@Override
		public FileHandle getFileHandle(final String path, FileType type) {
			if (type != FileType.Internal)
				return new FileHandle(path, type) {};
			return new FileHandle(path, type) {
				@Override
				public InputStream read() {
					try {
						return assets.open(path);
					} catch (IOException e) {
						throw new GdxRuntimeException("Error reading asset: " + path, e);
					}
				}

				@Override
				public boolean exists() {
					try {
						read().close();
						return true;
					} catch (Exception e) {
						return false;
					}
				}
			};
		}

		@Override
		public FileHandle classpath(String path) {
			return getFileHandle(path, FileType.Classpath);
		}

		@Override
		public FileHandle internal(String path) {
			return getFileHandle(path, FileType.Internal);
		}

		@Override
		public FileHandle external(String path) {
			return getFileHandle(path, FileType.External);
		}

		@Override
		public FileHandle absolute(String path) {
			return getFileHandle(path, FileType.Absolute);
		}

		@Override
		public FileHandle local(String path) {
			return getFileHandle(path, FileType.Local);
		}

		@Override
		public String getExternalStoragePath() {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}

		@Override
		public boolean isExternalStorageAvailable() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}

		@Override
		public String getLocalStoragePath() {
			return localPath;
		}

		@Override
		public boolean isLocalStorageAvailable() {
			return true;
		}
	}

	/** Music is opened from its file (a missing one fails as in libGDX) but plays nothing. */
	static class SilentAudio implements Audio {
		@Override
		public Music newMusic(FileHandle file) {
			try {
				file.read().close();
			} catch (Exception e) {
				throw new GdxRuntimeException("Error loading audio file: " + file, e);
			}
			return new SilentMusic();
		}

		@Override
		public Sound newSound(FileHandle file) {
			// libGDX's Android backend loads a playable Sound here. This one always throws.
			throw new GdxRuntimeException("No sound in this stand-in: " + file);
		}

		@Override
		public AudioDevice newAudioDevice(int samplingRate, boolean isMono) {
			throw new GdxRuntimeException("No audio device in this stand-in");
		}

		@Override
		public AudioRecorder newAudioRecorder(int samplingRate, boolean isMono) {
			throw new GdxRuntimeException("No audio recorder in this stand-in");
		}
	}

	/** Keeps the state a Music reports, without sound. */
	static class SilentMusic implements Music {
		private boolean playing, looping;
		private float volume = 1, position;

		@Override
		public void play() {
			playing = true;
		}

		@Override
		public void pause() {
			playing = false;
		}

		@Override
		public void stop() {
			playing = false;
			position = 0;
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public void setLooping(boolean isLooping) {
			looping = isLooping;
		}

		@Override
		public boolean isLooping() {
			return looping;
		}

		@Override
		public void setVolume(float volume) {
			this.volume = volume;
		}

		@Override
		public float getVolume() {
			return volume;
		}

		@Override
		public void setPan(float pan, float volume) {
			// Pan is dropped and only the volume is kept, whereas libGDX also applies the pan.
			this.volume = volume;
		}

		@Override
		public void setPosition(float position) {
			this.position = position;
		}

		@Override
		public float getPosition() {
			return position;
		}

		@Override
		public void dispose() {
			playing = false;
		}

		@Override
		public void setOnCompletionListener(OnCompletionListener listener) {
			// Nothing plays, so nothing ever completes.
		}
	}
}
