/*
 * Plays MIDI tracks on a background thread started by the constructor. playTrack and playTrackLoop
 * only set pendingTrack and pendingLoops. Every 100 ms the thread checks them, closes the current
 * player, opens "/<track>.mid", starts it, copies the request into the current fields and clears
 * it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer implements Runnable {
	private Player player = null;
	public int currentTrack = -1;
	public int pendingTrack = -1;
	public Thread thread;
	public int currentLoops = 0;
	public int pendingLoops = 0;

	public MidiPlayer() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void run() {
		while (true) {
			if (this.pendingTrack >= 0) {
				this.stopPlayer();

				try {
					this.player = Manager.createPlayer(this.getClass()
							.getResourceAsStream(
									(new StringBuffer("/"))
											.append(this.pendingTrack)
											.append(".mid").toString()),
							"audio/midi");
					this.player.realize();
					this.player.prefetch();
					this.player.setLoopCount(this.pendingLoops);
					this.player.start();
				} catch (Exception e) {
					try {
						Thread.sleep(100L);
					} catch (Exception e2) {
					}
					// pendingTrack is still set, so the same track is retried after 100 ms.
					continue;
				}

				this.currentTrack = this.pendingTrack;
				this.currentLoops = this.pendingLoops;
				this.pendingTrack = -1;
				this.pendingLoops = 0;
			}

			try {
				Thread.sleep(100L);
			} catch (Exception e) {
			}
		}
	}

	public final void playTrack(int track) {
		if (track >= 0) {
			this.pendingTrack = track;
			// A loop count of -1 makes the media player repeat without end.
			this.pendingLoops = -1;
		}

	}

	public final void playTrackLoop(int track, int loops) {
		if (track >= 0) {
			this.pendingTrack = track;
			this.pendingLoops = loops;
		}
	}

	public final void stopPlayer() {
		if (this.player == null) {
			return;
		}

		try {
			this.player.close();
			this.player = null;
		} catch (Exception e) {
		}

		this.currentTrack = -1;
		this.currentLoops = 0;
	}
}
