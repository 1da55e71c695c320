/*
 * Takes the game to its title and waits for the MIDI player to start track 0. It then checks that
 * key 0 turns sound off, and that the up and down keys on scene 39 switch it on and off.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** The title's track reaches the host's player; key 0 and the sound screen toggle sound. */
public class SoundTest extends GameHarness
{
    @Test
    public void titleTrackPlaysAndSoundToggles()
    {
        toTitle();
        MidiPlayer midi = (MidiPlayer) field(game, "player");
        // Polls at most 80 times, 25 ms apart, for the track.
        for (int i = 0; i < 80 && midi.currentTrack != 0; i++)
            pause(25);
        assertEquals(0, midi.currentTrack);
        assertEquals(Player.STARTED, ((Player) field(midi, "player")).getState());

        // Turning sound off also leaves no current track (-1).
        tap('0');
        assertEquals(false, field(game, "soundOn"));
        assertEquals(-1, midi.currentTrack);
        for (int i = 0; i < 4; i++)
            tap(LEFT);
        tap(FIRE);
        waitFor(39);
        tap(UP);
        assertEquals(true, field(game, "soundOn"));
        tap(DOWN);
        assertEquals(false, field(game, "soundOn"));
        tap(SOFT_LEFT);
        waitFor(3);
    }
}
